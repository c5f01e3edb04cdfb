/*
 * Receives the bitmap picked from a tapped pager page.
 */
package com.tornerix.editor;

import android.graphics.Bitmap;

public interface OnSetImage {
	public void setImage(Bitmap bmp);
}
