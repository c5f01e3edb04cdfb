/*
 * Drives the editor's drawing, eraser, opacity, brightness and text features under Robolectric. A
 * stroke is faked as one down, one move and one up event. Results are read back through
 * pixelUnder, which maps a view point through the inverse of the layer's image matrix to the
 * bitmap pixel beneath it, so checks hold however the layer has been moved, turned or zoomed.
 * Popups are reached through private fields of the editor, and colours are picked by their string
 * tag.
 */
package com.tornerix.editor;

import static com.tornerix.editor.TestSupport.field;
import static com.tornerix.editor.TestSupport.layerBitmap;
import static com.tornerix.editor.TestSupport.layerView;
import static com.tornerix.editor.TestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditorPaintTest extends EditorTestBase {
	/**
	 * Opaque red, the same string as the swatch tag picked below, so strokes and text can be
	 * compared with it exactly.
	 */
	private static final int RED = Color.parseColor("#FFF44336");


	/** A finger's stroke over the layer's view from one point to another. */
	private static void stroke(ImageView layer, float x1, float y1, float x2, float y2) {
		touch(layer, MotionEvent.ACTION_DOWN, x1, y1);
		touch(layer, MotionEvent.ACTION_MOVE, x2, y2);
		touch(layer, MotionEvent.ACTION_UP, x2, y2);
	}

	/** The layer bitmap's pixel under a point of its view. */
	private static int pixelUnder(ImageView layer, float x, float y) {
		// Inverting the image matrix turns view coordinates into bitmap ones. The point is rounded
		// to the nearest pixel, and getPixel throws if it falls outside the bitmap.
		Matrix inverse = new Matrix();
		layer.getImageMatrix().invert(inverse);
		float[] point = { x, y };
		inverse.mapPoints(point);
		Bitmap bmp = ((android.graphics.drawable.BitmapDrawable) layer.getDrawable()).getBitmap();
		return bmp.getPixel(Math.round(point[0]), Math.round(point[1]));
	}

	private void pickBrush(int row) {
		View brushes = field(editor, "mPopupBrushesView");
		brushes.findViewById(row).performClick();
	}

	/**
	 * Swatches in the colours popup are found by a tag equal to the colour string, so the string
	 * must match exactly, alpha included.
	 */
	private void pickColour(String colour) {
		View colours = field(editor, "mPopupColorsView");
		colours.findViewWithTag(colour).performClick();
	}

	@Test
	public void drawMakesOneDrawingLayerAndStrokesLandUnderTheFinger() {
		// With no picture added, Draw still makes a drawing layer in slot 0 and shows the colour
		// and brush popups, and that layer's bitmap starts transparent.
		click(R.id.ivDraw);
		assertTrue(((PopupWindow) field(editor, "mPopupColorsWindow")).isShowing());
		assertTrue(((PopupWindow) field(editor, "mPopupBrushesWindow")).isShowing());
		ImageView layer = layerView(editor, 0);
		assertEquals(Color.TRANSPARENT, pixelUnder(layer, 150, 150));

		pickColour("#FFF44336");
		stroke(layer, 100, 150, 200, 150);
		// The stroke along y = 150 paints its path red, while a point 70 pixels below stays
		// transparent.
		assertEquals(RED, pixelUnder(layer, 150, 150));
		assertEquals(Color.TRANSPARENT, pixelUnder(layer, 150, 220));

		// Off, turn and zoom the drawing layer, on again: the same layer, and strokes still land
		// under the finger.
		click(R.id.ivDraw);
		TestSupport.turn(layer, 160, 200, 130, 40);
		// Pointer index 1 is lifted and then the other finger, which ends the turn before draw is
		// switched back on.
		touch(layer, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 120, 260, 280);
		touch(layer, MotionEvent.ACTION_UP, 60, 120);
		click(R.id.ivDraw);
		// Turning draw on again reuses the drawing layer rather than adding a slot.
		assertEquals(1, ((FrameLayout) editor.findViewById(R.id.flPictures)).getChildCount());

		stroke(layer, 120, 300, 200, 300);
		// The stroke's middle at x = 160 still maps to a red bitmap pixel through the turned and
		// zoomed matrix.
		assertEquals(RED, pixelUnder(layer, 160, 300));
	}

	@Test
	public void brushSizesSetTheStrokeWidthAndBackUndoesUpToFiveStrokes() {
		click(R.id.ivDraw);
		ImageView layer = layerView(editor, 0);
		// The drawing layer is shown twice its size: a large brush is 30 bitmap pixels wide.
		pickBrush(R.id.llLarge_brush);
		stroke(layer, 40, 100, 280, 100);
		// Half of 30 bitmap pixels is 15, which is 30 on screen, so a point 24 below the stroke's
		// line falls inside the large brush.
		assertTrue(Color.alpha(pixelUnder(layer, 160, 124)) > 0);
		pickBrush(R.id.small_brush);
		stroke(layer, 40, 200, 280, 200);
		// Nothing shows 12 screen pixels below the small stroke, so the small brush is under 12
		// bitmap pixels wide.
		assertEquals(0, Color.alpha(pixelUnder(layer, 160, 212)));
		assertTrue(Color.alpha(pixelUnder(layer, 160, 200)) > 0);

		// Strokes at 240, 280, 320, 360 and 400 make seven, counting those at 100 and 200.
		for (int y = 240; y <= 400; y += 40) {
			stroke(layer, 40, y, 280, y);
		}
		// Seven strokes, five kept: five Backs take off the last five, the first two stay.
		for (int back = 0; back < 5; back++) {
			editor.onBackPressed();
		}
		assertTrue(Color.alpha(pixelUnder(layer, 160, 200)) > 0);
		assertEquals(0, Color.alpha(pixelUnder(layer, 160, 240)));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// With all five undo steps used, a sixth Back has nothing left to undo and opens a dialog
		// instead.
		editor.onBackPressed();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void eraserClearsPixelsAndBackBringsThemBack() {
		addFromGallery(R.id.ivMyGal);
		ImageView layer = layerView(editor, 0);
		// The picture is fully opaque under (160,180) before erasing, so zero alpha afterwards can
		// only come from the eraser.
		int before = pixelUnder(layer, 160, 180);
		assertEquals(255, Color.alpha(before));

		click(R.id.ivEraser);
		TextView title = ((View) field(editor, "mPopupBrushesView")).findViewById(R.id.tvBrush);
		assertEquals(editor.getString(R.string.erasersize), title.getText());
		stroke(layer, 120, 180, 200, 180);
		assertEquals(0, Color.alpha(pixelUnder(layer, 160, 180)));

		// One Back undoes the eraser stroke and restores the exact earlier colour.
		editor.onBackPressed();
		assertEquals(before, pixelUnder(layer, 160, 180));
	}

	@Test
	public void opacityAndBrightnessSeekBarsChangeTheSelectedLayer() {
		addFromGallery(R.id.ivMyGal);
		ImageView layer = layerView(editor, 0);
		int stored = layerBitmap(editor, 0).getPixel(10, 10);

		click(R.id.ivOpacity);
		View opacity = field(editor, "mPopupOpacityView");
		((SeekBar) opacity.findViewById(R.id.sbOpacity)).setProgress(100);
		// Progress maps straight onto the layer's image alpha, so 100 becomes 100.
		assertEquals(100, layer.getImageAlpha());

		click(R.id.ivBrightness);
		SeekBar brightness = ((View) field(editor, "mPopupBrightnessView")).findViewById(R.id.sbBrightness);
		// Progress 305 lightens each channel by 50 and 205 darkens each by 50, with every channel
		// kept within 0..255.
		brightness.setProgress(305);
		assertEquals(Color.rgb(Color.red(stored) + 50, Color.green(stored) + 50, Math.min(255, Color.blue(stored) + 50)),
				layerBitmap(editor, 0).getPixel(10, 10));
		// Each move starts again from the stored picture.
		brightness.setProgress(205);
		assertEquals(Color.rgb(Math.max(0, Color.red(stored) - 50), Color.green(stored) - 50, Color.blue(stored) - 50),
				layerBitmap(editor, 0).getPixel(10, 10));
	}

	/** At xhdpi a text's size in pixels is twice its size in sp, as on most phones. */
	@Test
	@Config(qualifiers = "xhdpi")
	public void textDialogPutsStyledTextOnTheLayerThatDragsAndReloads() {
		// Text needs a picture, so with no layer yet the button only shows a toast.
		click(R.id.ivText);
		assertEquals(editor.getString(R.string.add_picture), ShadowToast.getTextOfLatestToast());

		addFromGallery(R.id.ivMyGal);
		click(R.id.ivText);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Spinner typefaces = (Spinner) dialog.findViewById(R.id.spTypeface);
		assertEquals(2, typefaces.getCount());
		typefaces.setSelection(1);
		((Spinner) dialog.findViewById(R.id.spStyle)).setSelection(2);
		((Spinner) dialog.findViewById(R.id.spSize)).setSelection(2);
		idle();
		dialog.findViewById(R.id.ivColorText).performClick();
		pickColour("#FFF44336");
		// A colour picked in the shared colours popup becomes the background of the dialog's
		// colour button.
		assertEquals(RED, ((ColorDrawable) dialog.findViewById(R.id.ivColorText).getBackground()).getColor());
		// Typed last, the text reaches the layer only through OK.
		((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText("Hello");
		answer(DialogInterface.BUTTON_POSITIVE);

		TextView text = (TextView) ((FrameLayout) layerView(editor, 0).getParent()).getChildAt(1);
		assertEquals("Hello", text.getText().toString());
		assertEquals(RED, text.getCurrentTextColor());
		// Style index 2 shows as bold, and size index 2 as 60 pixels, which is 30 sp at the xhdpi
		// density of 2.
		assertEquals(Typeface.BOLD, text.getTypeface().getStyle());
		assertEquals(60, text.getTextSize(), 0.01);

		touch(text, MotionEvent.ACTION_DOWN, 50, 50);
		// Dragging the text from (50,50) to (90,80) sets its margins to the finger's (+40,+30).
		touch(text, MotionEvent.ACTION_MOVE, 90, 80);
		FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) text.getLayoutParams();
		assertEquals(40, at.leftMargin);
		assertEquals(30, at.topMargin);

		((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText("");
		click(R.id.ivText);
		assertEquals("Hello", ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).getText().toString());
		assertEquals(2, ((Spinner) dialog.findViewById(R.id.spStyle)).getSelectedItemPosition());
		// The reopened text keeps its size, and Cancel leaves it so.
		idle();
		assertEquals(2, ((Spinner) dialog.findViewById(R.id.spSize)).getSelectedItemPosition());
		// Cancel applies nothing, so the text keeps its 60-pixel size.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(60, text.getTextSize(), 0.01);
	}
}
