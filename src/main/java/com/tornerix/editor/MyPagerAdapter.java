/*
 * Shows a list of bitmaps as pages, one clickable ImageView per page, and passes the tapped page's
 * bitmap to an OnSetImage callback. The pager asks getCount and instantiateItem for pages, matches
 * them by identity in isViewFromObject, and destroyItem removes the view that was added.
 * setOnSetImage must be called before any page is tapped, since onClick uses the callback
 * directly.
 */
package com.tornerix.editor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class MyPagerAdapter extends PagerAdapter implements View.OnClickListener
{
	private Activity mActivity = null;
	private List<Bitmap> mListBitmap = null;
	private OnSetImage mOnSetImage = null;
	
	public MyPagerAdapter(Activity activity, List<Bitmap> listBitmap)
	{
		mActivity = activity;
		mListBitmap = listBitmap;		
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) 
	{
		ImageView img = new ImageView( mActivity );
		img.setImageBitmap(mListBitmap.get(position));
		img.setOnClickListener(this);
		container.addView(img);
		
	    return img;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) 
	{
	    container.removeView((View)object);
	}
	 
	@Override
	public int getCount() 
	{
		return mListBitmap.size();
	}
	 
	@Override
	public boolean isViewFromObject(View view, Object object) 
	{
	    return view == object;
	}

	public OnSetImage getSetImage() 
	{
		return this.mOnSetImage;
	}

	public void setOnSetImage(OnSetImage onSetImage) 
	{
		this.mOnSetImage=onSetImage;
	}

	@Override
	public void onClick(View v) 
	{	
		//Get the current background from the clicked image
		ImageView i = (ImageView) v;
		// The cast holds because instantiateItem set the image with setImageBitmap.
		Bitmap bmp = ((BitmapDrawable) i.getDrawable()).getBitmap();
		
		//Change the image background
		mOnSetImage.setImage(bmp);
		
	}
}
