/*
 * Drives the editor activity under Robolectric through its layer features. These are pictures
 * added from the built-in gallery, from frames and from the phone's picker, the five-layer limit
 * with slot reuse, and finger moves, turns and pinches on the selected layer. Also covered are
 * selecting layers and dragging the layers popup, join mode and the Trash button. Each test clicks
 * views and answers dialogs through helpers inherited from EditorTestBase, then reads image
 * matrices, visibilities and a few private fields of the editor. A layer's ImageView sits in a
 * parent frame, which holds any added text as its second child; hiding that parent is how a
 * removed layer shows.
 */
package com.tornerix.editor;

import static com.tornerix.editor.TestSupport.field;
import static com.tornerix.editor.TestSupport.layerBitmap;
import static com.tornerix.editor.TestSupport.layerView;
import static com.tornerix.editor.TestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EditorLayersTest extends EditorTestBase {

	/**
	 * Field initializers run after the EditorTestBase constructor, so the editor must already be
	 * set when that constructor finishes for this lookup to find the popup.
	 */
	private final View layersPopup = field(editor, "mPopupLayersView");

	/**
	 * Counts the slots in flPictures, hidden ones included. After five adds, a removal and another
	 * add it is still 5, because the freed slot is refilled rather than a sixth child being added.
	 */
	private int layers() {
		return ((FrameLayout) editor.findViewById(R.id.flPictures)).getChildCount();
	}

	/**
	 * Copies the nine matrix entries, indexed below by Matrix.MTRANS_X and the other constants.
	 * Move, turn and zoom checks compare such copies taken before and after touches.
	 */
	private static float[] values(ImageView view) {
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		return values;
	}

	/**
	 * Trash opens a confirmation dialog, and the given DialogInterface button decides whether the
	 * selected layer goes.
	 */
	private void answerTrash(int button) {
		click(R.id.ivTrash);
		answer(button);
	}

	@Test
	public void myGalleryAndFramesShowAPagerWhosePagePreviewsAndSelectAddsALayer() {
		click(R.id.ivGallery);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.incl_gallery_selection).getVisibility());
		assertEquals(View.GONE, editor.findViewById(R.id.root).getVisibility());
		click(R.id.ivMyGal);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.incl_gallery).getVisibility());

		// The pager is reached through its container, which takes its first inflated child as the
		// pager.
		ViewPager pager = ((PagerContainer) editor.findViewById(R.id.pager_container)).getViewPager();
		assertEquals(2, pager.getAdapter().getCount());
		ImageView preview = (ImageView) editor.findViewById(R.id.ivPic);
		// The pager's second child stands for the second page. A click on it puts that very bitmap
		// object into the ivPic preview, as assertSame checks.
		ImageView secondPage = (ImageView) pager.getChildAt(1);
		Bitmap second = ((BitmapDrawable) secondPage.getDrawable()).getBitmap();
		secondPage.performClick();
		assertSame(second, ((BitmapDrawable) preview.getDrawable()).getBitmap());

		// Select returns to the editing screen and adds the previewed bitmap as layer 1, whose
		// button then shows in the layers popup.
		click(R.id.ivSelectGal);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.root).getVisibility());
		assertEquals(View.GONE, editor.findViewById(R.id.incl_gallery).getVisibility());
		assertEquals(1, layers());
		assertSame(second, layerBitmap(editor, 0));
		assertEquals(View.VISIBLE, layersPopup.findViewById(R.id.ivLayer1).getVisibility());

		// Frames: an orange border, the folder's first picture; Cancel adds nothing.
		click(R.id.ivGallery);
		click(R.id.ivFrameGallery);
		Bitmap frame = ((BitmapDrawable) preview.getDrawable()).getBitmap();
		assertEquals(Color.rgb(0xEF, 0x6C, 0x00), frame.getPixel(0, 0));
		click(R.id.ivCancelGal);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.root).getVisibility());
		assertEquals(1, layers());
	}

	@Test
	public void phoneGalleryPicksAFileThatBecomesALayer() throws Exception {
		// A 30 by 20 all-green JPEG in the app's files folder. The layer below comes out 30 wide
		// and green, so the MediaStore URI handed back resolves to this file.
		File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.jpg");
		TestSupport.writeJpeg(picked, 30, 20, Color.GREEN, Color.GREEN);
		TestSupport.playMediaStore(picked);

		click(R.id.ivGallery);
		click(R.id.ivPhoneGallery);
		// The phone gallery is a pick request started for a result, and receiveResult hands
		// RESULT_OK with an image URI back to the editor as the picker would.
		ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, request.intent.getAction());
		shadowOf(editor).receiveResult(request.intent, EditorActivity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
		idle();

		assertEquals(1, layers());
		Bitmap layer = layerBitmap(editor, 0);
		assertEquals(30, layer.getWidth());
		// JPEG is lossy, so green is checked as above 200 rather than as an exact value.
		assertTrue(Color.green(layer.getPixel(15, 10)) > 200);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.root).getVisibility());
	}

	@Test
	public void fiveLayersAreTheLimitAndARemovedSlotIsReused() {
		// Each addFromGallery fills the next free slot, so five fill them all.
		for (int i = 0; i < 5; i++) {
			addFromGallery(R.id.ivMyGal);
		}
		assertEquals(5, layers());
		// A sixth Gallery click is turned away with a toast, and the editing screen stays, so the
		// selection screen never opens.
		click(R.id.ivGallery);
		assertEquals(editor.getString(R.string.reached_layers_limit), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, editor.findViewById(R.id.root).getVisibility());

		// Layer 5 is selected: Trash, Yes hides it and frees its slot for the next picture.
		answerTrash(DialogInterface.BUTTON_POSITIVE);
		assertEquals(View.GONE, ((View) layerView(editor, 4).getParent()).getVisibility());
		assertEquals(View.GONE, layersPopup.findViewById(R.id.ivLayer5).getVisibility());
		// The frame picture goes into slot index 4, the one just freed. The count stays 5, the
		// slot and its popup button show again, and the slot's corner pixel is orange.
		addFromGallery(R.id.ivFrameGallery);
		assertEquals(5, layers());
		assertEquals(View.VISIBLE, ((View) layerView(editor, 4).getParent()).getVisibility());
		assertEquals(View.VISIBLE, layersPopup.findViewById(R.id.ivLayer5).getVisibility());
		assertEquals(Color.rgb(0xEF, 0x6C, 0x00), layerBitmap(editor, 4).getPixel(0, 0));
	}

	@Test
	public void fingersMoveZoomAndTurnTheSelectedLayer() {
		addFromGallery(R.id.ivMyGal);
		ImageView layer = layerView(editor, 0);
		float[] start = values(layer);

		// One finger from (100,100) to (130,120) shifts the translation by exactly (+30,+20).
		touch(layer, MotionEvent.ACTION_DOWN, 100, 100);
		touch(layer, MotionEvent.ACTION_MOVE, 130, 120);
		float[] moved = values(layer);
		assertEquals(start[Matrix.MTRANS_X] + 30, moved[Matrix.MTRANS_X], 0.01);
		assertEquals(start[Matrix.MTRANS_Y] + 20, moved[Matrix.MTRANS_Y], 0.01);
		touch(layer, MotionEvent.ACTION_UP, 130, 120);

		// Two fingers 200 apart turned 30 degrees clockwise about their middle: the layer turns the
		// same way, at the same size.
		TestSupport.turn(layer, 160, 200, 100, 30);
		// Turn is read back as atan2(skewY, scaleX) and size as hypot(scaleX, skewY), which holds
		// for a matrix that only scales evenly and turns.
		float[] turned = values(layer);
		assertEquals(30, Math.toDegrees(Math.atan2(turned[Matrix.MSKEW_Y], turned[Matrix.MSCALE_X])), 0.5);
		float scale = (float) Math.hypot(turned[Matrix.MSCALE_X], turned[Matrix.MSKEW_Y]);
		assertEquals(Math.hypot(start[Matrix.MSCALE_X], start[Matrix.MSKEW_Y]), scale, 0.02);
		// Lifting one finger does not jump the layer: the one left moves it by its own move.
		touch(layer, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 73, 150, 247, 250);
		touch(layer, MotionEvent.ACTION_MOVE, 83, 150);
		assertEquals(turned[Matrix.MTRANS_X] + 10, values(layer)[Matrix.MTRANS_X], 0.01);
		assertEquals(turned[Matrix.MTRANS_Y], values(layer)[Matrix.MTRANS_Y], 0.01);
		touch(layer, MotionEvent.ACTION_UP, 83, 150);

		// A pinch from 100 to 300 apart zooms in, and zooming stays within 10 times.
		for (int pinch = 0; pinch < 4; pinch++) {
			// Each pinch puts the fingers 100 apart around x = 160 and spreads them to 120, 180,
			// 240 and 300 with their middle fixed, so the spread triples with no shift.
			touch(layer, MotionEvent.ACTION_DOWN, 110, 300);
			touch(layer, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 110, 300, 210, 300);
			for (int spread = 60; spread <= 150; spread += 30) {
				touch(layer, MotionEvent.ACTION_MOVE, 160 - spread, 300, 160 + spread, 300);
			}
			touch(layer, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 300, 310, 300);
			touch(layer, MotionEvent.ACTION_UP, 10, 300);
			float[] zoomed = values(layer);
			float zoom = (float) Math.hypot(zoomed[Matrix.MSCALE_X], zoomed[Matrix.MSKEW_Y]);
			// Each pinch must enlarge the scale until it reaches the cap of exactly 10, which it
			// then keeps. The final check shows that four pinches reach it.
			assertTrue(zoom > scale || zoom == 10f);
			scale = zoom;
		}
		assertEquals(10, scale, 0.01);
	}

	@Test
	public void aLayerButtonSelectsItsLayerAndTheLayersPopupDrags() {
		addFromGallery(R.id.ivMyGal);
		addFromGallery(R.id.ivFrameGallery);
		ImageView first = layerView(editor, 0);
		float[] before = values(first);
		// Layer 2 is selected: layer 1 takes no touches.
		touch(first, MotionEvent.ACTION_DOWN, 100, 100);
		touch(first, MotionEvent.ACTION_MOVE, 150, 100);
		assertEquals(before[Matrix.MTRANS_X], values(first)[Matrix.MTRANS_X], 0.01);

		// Picking Layer 1 in the popup moves the selection to it, so the same 50-pixel drag now
		// shifts it.
		layersPopup.findViewById(R.id.ivLayer1).performClick();
		touch(first, MotionEvent.ACTION_DOWN, 100, 100);
		touch(first, MotionEvent.ACTION_MOVE, 150, 100);
		assertEquals(before[Matrix.MTRANS_X] + 50, values(first)[Matrix.MTRANS_X], 0.01);

		PopupWindow window = field(editor, "mPopupLayersWindow");
		// The popup's position is read from its root view's window layout parameters. Dragging on
		// the popup by (-50,+60) moves the window by that amount, and it stays shown.
		WindowManager.LayoutParams at = (WindowManager.LayoutParams) layersPopup.getRootView().getLayoutParams();
		int x = at.x, y = at.y;
		touch(layersPopup, MotionEvent.ACTION_DOWN, 300, 100);
		touch(layersPopup, MotionEvent.ACTION_MOVE, 250, 160);
		at = (WindowManager.LayoutParams) layersPopup.getRootView().getLayoutParams();
		assertTrue(window.isShowing());
		assertEquals(x - 50, at.x);
		assertEquals(y + 60, at.y);
	}

	@Test
	public void selectingAnotherLayerLeavesTheOldLayersTextStill() {
		addFromGallery(R.id.ivMyGal);
		click(R.id.ivText);
		// OK in the text dialog adds a text view to layer 1, taken below as the second child of
		// the layer's parent frame.
		answer(DialogInterface.BUTTON_POSITIVE);
		View text = ((FrameLayout) layerView(editor, 0).getParent()).getChildAt(1);
		addFromGallery(R.id.ivFrameGallery);
		layersPopup.findViewById(R.id.ivLayer1).performClick();
		// Going to layer 1 and then to layer 2 leaves layer 1 unselected, so its text no longer
		// follows a drag and its left margin stays 0.
		layersPopup.findViewById(R.id.ivLayer2).performClick();

		touch(text, MotionEvent.ACTION_DOWN, 50, 50);
		touch(text, MotionEvent.ACTION_MOVE, 90, 80);
		assertEquals(0, ((FrameLayout.LayoutParams) text.getLayoutParams()).leftMargin);
	}

	@Test
	public void joinedLayersMoveTogether() {
		addFromGallery(R.id.ivMyGal);
		// The join button shows only once there are two layers.
		assertEquals(View.GONE, layersPopup.findViewById(R.id.ivMergeLayers).getVisibility());
		addFromGallery(R.id.ivFrameGallery);
		assertEquals(View.VISIBLE, layersPopup.findViewById(R.id.ivMergeLayers).getVisibility());

		layersPopup.findViewById(R.id.ivMergeLayers).performClick();
		layersPopup.findViewById(R.id.ivLayer1).performClick();
		float[] first = values(layerView(editor, 0)), second = values(layerView(editor, 1));
		ImageView selected = layerView(editor, 1);
		// In join mode, a drag of (+40,-30) on layer 2's view moves both joined layers by that
		// amount, even though Layer 1 was the last one picked.
		touch(selected, MotionEvent.ACTION_DOWN, 100, 100);
		touch(selected, MotionEvent.ACTION_MOVE, 140, 70);
		assertEquals(first[Matrix.MTRANS_X] + 40, values(layerView(editor, 0))[Matrix.MTRANS_X], 0.01);
		assertEquals(second[Matrix.MTRANS_Y] - 30, values(layerView(editor, 1))[Matrix.MTRANS_Y], 0.01);
		// Each joined layer's model keeps the values of the matrix it was given.
		PictureModel model = TestSupport.<java.util.List<PictureModel>>field(editor, "mPictureModelList").get(0);
		assertEquals(values(layerView(editor, 0))[Matrix.MTRANS_X], model.getMatrixValues()[Matrix.MTRANS_X], 0.01);
	}

	@Test
	public void trashAsksAndIsRefusedWhileAModeIsOn() {
		addFromGallery(R.id.ivMyGal);
		// No keeps the layer, so its parent frame stays visible.
		answerTrash(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(View.VISIBLE, ((View) layerView(editor, 0).getParent()).getVisibility());

		int[][] modes = { { R.id.ivOpacity, R.string.remove_picture_opacity_alert },
				{ R.id.ivBrightness, R.string.remove_picture_brightness_alert },
				{ R.id.ivEraser, R.string.remove_picture_eraser_alert }, { R.id.ivDraw, R.string.remove_picture_paint_alert } };
		// Opacity, brightness, eraser and draw are each turned on, Trash is tried, and a second
		// click turns the mode off. reset() clears the last dialog first, so null afterwards shows
		// that Trash opened none and only the mode's toast appeared.
		for (int[] mode : modes) {
			click(mode[0]);
			ShadowAlertDialog.reset();
			click(R.id.ivTrash);
			assertEquals(editor.getString(mode[1]), ShadowToast.getTextOfLatestToast());
			assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
			click(mode[0]);
		}
		// Draw made a second layer, the drawing layer, which stays selected: join mode is offered.
		layersPopup.findViewById(R.id.ivMergeLayers).performClick();
		click(R.id.ivTrash);
		assertEquals(editor.getString(R.string.remove_picture_merge_alert), ShadowToast.getTextOfLatestToast());
		layersPopup.findViewById(R.id.ivMergeLayers).performClick();

		// Yes removes the selected drawing layer at index 1, and with one layer left the join
		// button is no longer shown.
		answerTrash(DialogInterface.BUTTON_POSITIVE);
		assertEquals(View.GONE, ((View) layerView(editor, 1).getParent()).getVisibility());
		assertFalse(layersPopup.findViewById(R.id.ivMergeLayers).isShown());

		// With the last layer removed nothing is selected: text asks for a picture, the eraser and
		// Trash do nothing.
		answerTrash(DialogInterface.BUTTON_POSITIVE);
		click(R.id.ivText);
		assertEquals(editor.getString(R.string.add_picture), ShadowToast.getTextOfLatestToast());
		click(R.id.ivEraser);
		// The eraser click is ignored, so the private mEraserPicMode flag stays false.
		assertFalse((Boolean) field(editor, "mEraserPicMode"));
		ShadowAlertDialog.reset();
		click(R.id.ivTrash);
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}
}
