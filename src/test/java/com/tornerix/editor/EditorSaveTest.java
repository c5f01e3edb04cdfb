/*
 * Drives the editor's save, exit and Back handling under Robolectric. Save opens a result screen
 * with a half-size preview of the layers. That screen's Save writes a PNG into the PhotoEditor
 * folder on external storage and has the media scanner index it, while its Cancel returns with
 * nothing written. Join mode, draw mode, the exit dialog that clears the cache, and the order in
 * which Back closes screens are checked through views, toasts, dialogs and a private flag.
 */
package com.tornerix.editor;

import static com.tornerix.editor.TestSupport.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EditorSaveTest extends EditorTestBase {
	/**
	 * The colour at the middle of the built-in gallery picture, as the preview checks show.
	 * Written files are compared with it within a tolerance.
	 */
	private static final int BLUE = Color.rgb(0x15, 0x65, 0xC0);

	private final View layersPopup = field(editor, "mPopupLayersView");

	private Bitmap result() {
		return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.ivResult)).getDrawable()).getBitmap();
	}

	private static File[] saved() {
		// listFiles returns null while the folder does not exist, which counts as nothing saved.
		File[] files = new File(Environment.getExternalStorageDirectory(), "PhotoEditor").listFiles();
		return files == null ? new File[0] : files;
	}

	@Test
	public void saveShowsAHalfSizePreviewThatSaveWritesAndHasIndexed() throws Exception {
		TestSupport.playMediaStore(null);
		addFromGallery(R.id.ivMyGal);
		View pictures = editor.findViewById(R.id.flPictures);
		click(R.id.ivSave);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.incl_result).getVisibility());
		assertEquals(View.GONE, editor.findViewById(R.id.root).getVisibility());
		Bitmap preview = result();
		// The preview is half the flPictures frame in each dimension, by integer division.
		assertEquals(pictures.getWidth() / 2, preview.getWidth());
		assertEquals(pictures.getHeight() / 2, preview.getHeight());
		assertEquals(BLUE, preview.getPixel(preview.getWidth() / 2, preview.getHeight() / 2));

		click(R.id.ivCancelRes);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.root).getVisibility());
		assertEquals(0, saved().length);

		click(R.id.ivSave);
		click(R.id.ivSaveRes);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.root).getVisibility());
		// Only the result screen's Save writes, producing exactly one PNG as wide as the preview.
		File[] files = saved();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().endsWith(".png"));
		Bitmap written = BitmapFactory.decodeFile(files[0].getPath());
		assertEquals(preview.getWidth(), written.getWidth());
		int middle = written.getPixel(written.getWidth() / 2, written.getHeight() / 2);
		assertTrue(Math.abs(Color.blue(middle) - Color.blue(BLUE)) < 8 && Math.abs(Color.red(middle) - Color.red(BLUE)) < 8);
		// The scanner indexes the file on its own thread.
		for (int wait = 0; wait < 100 && TestSupport.MediaStoreProvider.scanned == null; wait++) {
			Thread.sleep(20);
		}
		// The scanner must have reported this exact path within the two seconds the loop allows,
		// 100 waits of 20 ms.
		assertEquals(files[0].getPath(), TestSupport.MediaStoreProvider.scanned);
	}

	@Test
	public void joinModeSavesOnlyTheJoinedLayersAlsoAfterASlotIsReused() {
		// Two copies of the blue picture are added, then the second is trashed so that slot 2 is
		// free for the frame.
		addFromGallery(R.id.ivMyGal);
		addFromGallery(R.id.ivMyGal);
		click(R.id.ivTrash);
		answer(DialogInterface.BUTTON_POSITIVE);
		// The orange frame refills slot 2; its middle is see-through, the blue picture is under it.
		addFromGallery(R.id.ivFrameGallery);
		layersPopup.findViewById(R.id.ivMergeLayers).performClick();
		click(R.id.ivSave);

		Bitmap preview = result();
		// In join mode the middle is transparent, so the blue layer under the frame's hole is left
		// out of the preview.
		assertEquals(Color.TRANSPARENT, preview.getPixel(preview.getWidth() / 2, preview.getHeight() / 2));
		// Saving from join mode ends it and leaves layer 1 visible.
		assertEquals(View.VISIBLE, TestSupport.layerView(editor, 0).getVisibility());
		assertFalse((Boolean) field(editor, "mMergeMode"));

		click(R.id.ivCancelRes);
		click(R.id.ivSave);
		// Outside join mode the same save includes the blue layer, which shows through the frame's
		// hole.
		assertEquals(BLUE, result().getPixel(preview.getWidth() / 2, preview.getHeight() / 2));
	}

	@Test
	public void saveIsRefusedInDrawMode() {
		click(R.id.ivDraw);
		click(R.id.ivSave);
		// Draw mode blocks Save with a toast, and the editing screen stays.
		assertEquals(editor.getString(R.string.turnOffdrawmode_save), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, editor.findViewById(R.id.root).getVisibility());
	}

	@Test
	public void exitAsksAndYesFinishesAndClearsTheCache() throws Exception {
		File cache = editor.getCacheDir();
		// A leftover file makes the cache folder non-empty, so Yes must remove the folder together
		// with its contents.
		assertTrue(new File(cache, "left.tmp").createNewFile());
		click(R.id.ivExit);
		// No leaves the activity running.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(editor.isFinishing());

		click(R.id.ivExit);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(editor.isFinishing());
		assertFalse(cache.exists());
	}

	@Test
	public void backLeavesTheResultTheGallerySelectionAndTheGalleryThenAsksToExit() {
		addFromGallery(R.id.ivMyGal);
		click(R.id.ivSave);
		// Back from the result screen returns to editing.
		editor.onBackPressed();
		assertEquals(View.VISIBLE, editor.findViewById(R.id.root).getVisibility());
		assertEquals(View.GONE, editor.findViewById(R.id.incl_result).getVisibility());

		click(R.id.ivGallery);
		editor.onBackPressed();
		assertEquals(View.GONE, editor.findViewById(R.id.incl_gallery_selection).getVisibility());
		click(R.id.ivGallery);
		click(R.id.ivFrameGallery);
		editor.onBackPressed();
		assertEquals(View.GONE, editor.findViewById(R.id.incl_gallery).getVisibility());
		assertEquals(View.VISIBLE, editor.findViewById(R.id.root).getVisibility());

		// reset() clears any earlier dialog, so the one found after Back is the exit prompt, shown
		// without a toast.
		ShadowAlertDialog.reset();
		editor.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(exit);
		assertTrue(exit.isShowing());
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
