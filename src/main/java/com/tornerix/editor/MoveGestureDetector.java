package com.tornerix.editor;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Follows the mean point of the fingers on the view. Each move reports how far it went since the
 * last event; a finger going down or up moves the mean without reporting a move.
 */
public class MoveGestureDetector {
	private SimpleOnMoveGestureListener mListener = null;
	private PointF mPrevFocus = new PointF();
	private PointF mFocusDelta = new PointF();

	public MoveGestureDetector(Context context, SimpleOnMoveGestureListener listener) {
		mListener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			mPrevFocus = focus(event, -1);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The lifted finger still counts in this event, so it is left out of the new mean.
			mPrevFocus = focus(event, event.getActionIndex());
			break;
		case MotionEvent.ACTION_MOVE:
			PointF focus = focus(event, -1);
			mFocusDelta = new PointF(focus.x - mPrevFocus.x, focus.y - mPrevFocus.y);
			mListener.onMove(this);
			mPrevFocus = focus;
			break;
		}
		return true;
	}

	private static PointF focus(MotionEvent event, int skipIndex) {
		float x = 0, y = 0;
		int count = 0;
		for (int i = 0; i < event.getPointerCount(); i++) {
			if (i != skipIndex) {
				x += event.getX(i);
				y += event.getY(i);
				count++;
			}
		}
		return new PointF(x / count, y / count);
	}

	public PointF getFocusDelta() {
		return mFocusDelta;
	}

	public static class SimpleOnMoveGestureListener {
		public boolean onMove(MoveGestureDetector detector) {
			return false;
		}
	}
}
