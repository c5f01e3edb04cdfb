package com.tornerix.editor;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame of the gallery screen that holds its ViewPager, the first child in the layout. It does not
 * clip its children, so the pages beside the centred one show.
 */
public class PagerContainer extends FrameLayout {
	private ViewPager mPager = null;

	public PagerContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClipChildren(false);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mPager = (ViewPager) getChildAt(0);
	}

	public ViewPager getViewPager() {
		return mPager;
	}
}
