package com.tornerix.editor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The editor opened with no photo, and what a user does on it, for the editor's tests. */
abstract class EditorTestBase {
	final EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void click(int id) {
		editor.findViewById(id).performClick();
		idle();
	}

	/** Gallery, then My gallery or Frames, then Select: the pager's first picture becomes a layer. */
	void addFromGallery(int gallery) {
		click(R.id.ivGallery);
		click(gallery);
		click(R.id.ivSelectGal);
	}

	/** Dialog buttons reach their listeners through the main looper. */
	static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}
}
