/*
 * Drives the launcher screen under Robolectric and checks where each of its buttons leads, mostly
 * by reading the intent the activity starts next. Each test gets a fresh splash, built and resumed
 * through a controller that is kept so its state can be saved. The camera test plays the media
 * store, answers the capture request with a written JPEG and then opens the editor with the intent
 * it received. Static bitmap helpers on Splash and EditorActivity are checked against the same
 * expected numbers.
 */
package com.tornerix.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	/**
	 * setup() takes the activity through create, start, resume and visible, so its buttons can be
	 * clicked at once.
	 */
	private final ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class).setup();
	private final Splash splash = controller.get();

	/**
	 * getNextStartedActivity removes the intent it returns, so each click reads only what that
	 * click started, or null if it started nothing.
	 */
	private Intent click(int id) {
		splash.findViewById(id).performClick();
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void startShowsItsButtons() {
		assertEquals(splash.getString(R.string.photo), ((Button) splash.findViewById(R.id.btnPhotoMain)).getText());
		assertEquals(splash.getString(R.string.editor), ((Button) splash.findViewById(R.id.btnEditorMain)).getText());
		assertEquals(splash.getString(R.string.exit), ((Button) splash.findViewById(R.id.btnExitMain)).getText());
	}

	@Test
	public void photoAsksTheCameraThenOpensTheEditorWithThePhoto() throws Exception {
		// Both photo tests expect this one fixed path under external storage, whichever splash
		// instance handles the result.
		File photo = new File(Environment.getExternalStorageDirectory(), "photoeditor/temp.jpg");
		TestSupport.playMediaStore(photo);
		splash.findViewById(R.id.btnPhotoMain).performClick();
		ShadowActivity.IntentForResult request = shadowOf(splash).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
		// The platform hands the camera the media store's Uri for the file: the scan request names it.
		assertEquals(photo.getPath(), TestSupport.MediaStoreProvider.scanned);

		TestSupport.writeJpeg(photo, 40, 20, Color.RED, Color.BLUE);
		// The JPEG must be written before the result arrives, because the editor it opens decodes
		// that file.
		shadowOf(splash).receiveResult(request.intent, Activity.RESULT_OK, new Intent());

		Intent editor = shadowOf(splash).getNextStartedActivity();
		assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals(photo.getPath(), editor.getStringExtra("photo"));
		EditorActivity opened = Robolectric.buildActivity(EditorActivity.class, editor).setup().get();
		// A bitmap in layer slot 0 shows the editor read the file named by the "photo" extra.
		assertNotNull(TestSupport.layerBitmap(opened, 0));
	}

	@Test
	public void aRecreatedSplashStillFindsTheCapturedPhoto() {
		Bundle saved = new Bundle();
		controller.saveInstanceState(saved);
		// The new splash never sent the camera request, so only what it saved and restored can
		// lead it back to the photo.
		Splash recreated = Robolectric.buildActivity(Splash.class).create(saved).start().restoreInstanceState(saved).resume().get();

		shadowOf(recreated).callOnActivityResult(1, Activity.RESULT_OK, new Intent());

		Intent editor = shadowOf(recreated).getNextStartedActivity();
		File photo = new File(Environment.getExternalStorageDirectory(), "photoeditor/temp.jpg");
		assertEquals(photo.getPath(), editor.getStringExtra("photo"));
		// The photo's folder must exist after the result, even though no file was written in this
		// test.
		assertTrue(photo.getParentFile().isDirectory());
	}

	@Test
	public void editorOpensTheEditorWithNoPhotoAndExitFinishes() {
		Intent editor = click(R.id.btnEditorMain);
		assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
		assertNull(editor.getStringExtra("photo"));

		click(R.id.btnExitMain);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void settingsOpensTheSettingsScreen() {
		Intent settings = clickButtonWithWord(R.string.settingsbtn);
		assertEquals(LiveWallpaperSettings.class.getName(), settings.getComponent().getClassName());
		LiveWallpaperSettings screen = Robolectric.buildActivity(LiveWallpaperSettings.class, settings).setup().get();
		// The settings screen must inflate both its preferences and the list view that shows them.
		assertNotNull(screen.getPreferenceScreen());
		assertTrue(screen.findViewById(android.R.id.list) instanceof ListView);
	}

	@Test
	public void moreAppsViewsTheDeveloperPage() {
		Intent page = clickButtonWithWord(R.string.moreapps);
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("https://play.google.com/store/apps/developer?id=Sample+Studio", page.getDataString());
	}

	@Test
	public void backWithNoAdOnScreenFinishes() {
		// No ad is on screen to take Back, so the splash itself finishes.
		splash.onBackPressed();
		assertTrue(splash.isFinishing());
	}

	@Test
	public void helpersTurnBitmapsAndWorkOutSampleSizes() {
		Bitmap source = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		source.eraseColor(Color.BLUE);
		source.setPixel(0, 0, Color.RED);
		// A 40 by 20 bitmap turned 90 degrees comes back 20 by 40, and its red pixel at (0, 0)
		// lands at (19, 0).
		for (Bitmap turned : new Bitmap[] { Splash.RotateBitmap(source, 90), EditorActivity.RotateBitmap(source, 90) }) {
			assertEquals(20, turned.getWidth());
			assertEquals(40, turned.getHeight());
			// Turned clockwise, the top left corner goes to the top right.
			assertEquals(Color.RED, turned.getPixel(19, 0));
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = 3000;
		options.outHeight = 2000;
		// At a sample size of 4 a 3000 by 2000 image decodes to 750 by 500, still at least 500
		// each way; asking for the full size gives 1.
		assertEquals(4, Splash.calculateInSampleSize(options, 500, 500));
		assertEquals(4, EditorActivity.calculateInSampleSize(options, 500, 500));
		assertEquals(1, Splash.calculateInSampleSize(options, 3000, 2000));
		assertEquals(1, EditorActivity.calculateInSampleSize(options, 3000, 2000));
	}

	/** Clicks the button showing the given word: the ones bound with android:onClick have no id. */
	private Intent clickButtonWithWord(int word) {
		ArrayList<View> found = new ArrayList<View>();
		// The text match takes the first view found, so an empty list throws and fails the test.
		splash.getWindow().getDecorView().findViewsWithText(found, splash.getString(word), View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		return shadowOf(splash).getNextStartedActivity();
	}
}
