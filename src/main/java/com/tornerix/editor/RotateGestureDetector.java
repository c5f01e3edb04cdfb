package com.tornerix.editor;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Follows the angle of the line through the first two fingers. Each move while two fingers are
 * down reports the change since the last event to the listener.
 */
public class RotateGestureDetector {
	private SimpleOnRotateGestureListener mListener = null;
	private boolean mInProgress = false;
	private float mPrevAngle = 0;
	private float mDelta = 0;

	public RotateGestureDetector(Context context, SimpleOnRotateGestureListener listener) {
		mListener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
			mPrevAngle = fingersAngle(event);
			mInProgress = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mInProgress && event.getPointerCount() > 1) {
				float angle = fingersAngle(event);
				mDelta = mPrevAngle - angle;
				// Crossing the -180/180 seam is a small turn, not a full one.
				if (mDelta > 180)
					mDelta -= 360;
				else if (mDelta < -180)
					mDelta += 360;
				mListener.onRotate(this);
				mPrevAngle = angle;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Lifting any finger ends the gesture; the next second finger starts a new one.
			mInProgress = false;
			break;
		}
		return true;
	}

	/**
	 * Degrees, in screen coordinates (y down), so a clockwise turn of the fingers increases it.
	 */
	private static float fingersAngle(MotionEvent event) {
		return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
	}

	/**
	 * The change of the fingers' angle since the last event: negative for a clockwise turn on
	 * screen, so that subtracting it turns the picture with the fingers.
	 */
	public float getRotationDegreesDelta() {
		return mDelta;
	}

	public static class SimpleOnRotateGestureListener {
		public boolean onRotate(RotateGestureDetector detector) {
			return false;
		}
	}
}
