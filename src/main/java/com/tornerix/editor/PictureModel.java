/*
 * Holds a bitmap's on-screen transform and updates it from touch gestures.
 * movingAndZoomGestPicture feeds each MotionEvent to scale, rotate and move detectors, whose
 * listeners change mScaleFactorX, mRotationDegrees and mFocusX/Y, and then rebuilds mMatrix from
 * those values. setMatrixScaling and setScaleFactorX instead add to the existing matrix, while
 * setMatrix and setMatrixValues copy it and cache its translation and scale in the global and
 * scale fields. setBitmap must be called before the gesture or scaling methods, which read the
 * bitmap's size.
 */
package com.tornerix.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PictureModel
{
	private boolean mIsDrawing = false;
	private Bitmap mBitmap = null;
	private ImageView mImgView = null;
	private Matrix mMatrix = new Matrix();
	private Matrix mSaveMatrix = new Matrix();
	private float mGlobalX = 0;
	private float mGlobalY = 0;
	/**
	 * Stays 1.5 until setMatrixValues copies the real scale from the matrix.
	 */
	private float mScaleX = 1.5f;
	private float mScaleY = 1.5f;
	private float[] mMatrixValues = null;
	private float mBrushPosX = 0;
	private float mBrushPosY = 0;
	private double mStartAngle = 0;
	private float mScaleFactorX = 1.f;
    private float mScaleFactorY = 1.f;
    private float mRotationDegrees = 0.f;
    private float mFocusX = 4.0f;
    private float mFocusY = 4.0f;
	private Context mContext = null;
	private ScaleGestureDetector mScaleDetector;
	
	private RotateGestureDetector mRotateDetector;
	
	private MoveGestureDetector mMoveDetector;
	
	public PictureModel(Context context)
	{
		mContext = context;
		// Detectors get the application context, so they do not hold the activity passed in.
		mScaleDetector = new ScaleGestureDetector(mContext.getApplicationContext(), new ScaleListener());
		mRotateDetector = new RotateGestureDetector(mContext.getApplicationContext(), new RotateListener());
		mMoveDetector = new MoveGestureDetector(mContext.getApplicationContext(), new MoveListener());
	}

	public boolean getIsDrawing() 
	{
		return mIsDrawing;
	}

	public void setIsDrawing(boolean isDrawing) 
	{
		mIsDrawing = isDrawing;
	}

	public  void setMatrixScaling(Bitmap bmp, int widthScreen, int heightScreen, float scalingPlus)
	{
		// For a 1080x1920 screen the focus is (540, 768), slightly above the vertical middle.
		mFocusX = widthScreen / 2f;
		mFocusY = heightScreen / 2.5f;
		mScaleFactorX += scalingPlus;
		mScaleFactorY += scalingPlus;
	
		
		// Both axes use mScaleFactorX, so scaling is always uniform.
		final float scaledImageCenterX = (mBitmap.getWidth()*mScaleFactorX) / 2;
		final float scaledImageCenterY = (mBitmap.getHeight()*mScaleFactorX) / 2;
		
		// postScale adds to whatever the matrix already holds, so repeated calls compound unless
		// resetMatrix runs first.
		mMatrix.postScale(mScaleFactorX, mScaleFactorX);

		// Center the image
		mMatrix.postTranslate( mFocusX - scaledImageCenterX, mFocusY - scaledImageCenterY );		}

	
	
	public ScaleGestureDetector getScaleDetector() {
		return mScaleDetector;
	}

	public void setScaleDetector(ScaleGestureDetector mScaleDetector) {
		this.mScaleDetector = mScaleDetector;
	}

	public RotateGestureDetector getRotateDetector() {
		return mRotateDetector;
	}

	public void setRotateDetector(RotateGestureDetector mRotateDetector) {
		this.mRotateDetector = mRotateDetector;
	}

	

	public MoveGestureDetector getMoveDetector() {
		return mMoveDetector;
	}

	public void setMoveDetector(MoveGestureDetector mMoveDetector) {
		this.mMoveDetector = mMoveDetector;
	}

	public float getScaleFactorX() {
		return mScaleFactorX;
	}

	public void setScaleFactorX(float mScaleFactorX) {
		this.mScaleFactorX = mScaleFactorX;
		// Added to the current matrix, so a factor of 2 over an existing scale of 1.5 gives 3 in
		// the matrix.
		mMatrix.postScale(mScaleFactorX, mScaleFactorX);
	}

	public float getScaleFactorY() {
		return mScaleFactorY;
	}

	public void setScaleFactorY(float mScaleFactorY) {
		this.mScaleFactorY = mScaleFactorY;
	}

	public float getRotationDegrees() {
		return mRotationDegrees;
	}

	public void setRotationDegrees(float mRotationDegrees) {
		this.mRotationDegrees = mRotationDegrees;
	}

	public float getFocusX() {
		return mFocusX;
	}

	public void setFocusX(float mFocusX) {
		this.mFocusX = mFocusX;
	}

	public float getFocusY() {
		return mFocusY;
	}

	public void setFocusY(float mFocusY) {
		this.mFocusY = mFocusY;
	}

	public double getStartAngle() {
		return mStartAngle;
	}

	public void setStartAngle(double startAngle) {
		this.mStartAngle = startAngle;
	}

	public float getBrushPosX()
	{
		return this.mBrushPosX;
	}

	public void setBrushPosX(float brushPosX) 
	{
		this.mBrushPosX = brushPosX;
	}

	public float getBrushPosY() 
	{
		return mBrushPosY;
	}

	public void setBrushPosY(float brushPosY) 
	{
		this.mBrushPosY = brushPosY;
	}

	public Matrix getSaveMatrix()
	{
		return mSaveMatrix;
	}

	public void setSaveMatrix(Matrix saveMatrix)
	{
		// Copies the values, so later changes to the argument do not affect the saved matrix.
		this.mSaveMatrix.set(saveMatrix);
	}
	
	public void resetMatrix()
	{
		mMatrix.reset();
	}
	
	public void resetSavedMatrix()
	{
		mSaveMatrix.reset();
	}	

	public Matrix getMatrix() 
	{
		return mMatrix;
	}
	
	public void setMatrix(Matrix matrix)
	{
		this.mMatrix.set(matrix);
		// A fresh array is filled from the new matrix so the cached position and scale match it.
		setMatrixValues(new float[9]);
	}	
	
	public float[] getMatrixValues() 
	{
		return mMatrixValues;
	}
	
	public void setMatrixValues(float[] matrixValues)
	{
		// The caller's array is filled and kept as mMatrixValues, so changing it later changes the
		// cache too.
		this.mMatrix.getValues(matrixValues);
		this.mMatrixValues = matrixValues;
		float globalX = matrixValues[Matrix.MTRANS_X];
		float globalY = matrixValues[Matrix.MTRANS_Y];
		float scaleX = matrixValues[Matrix.MSCALE_X];
		float scaleY = matrixValues[Matrix.MSCALE_Y];
		setGlobalX(globalX);
		setGlobalY(globalY);
		setScaleX(scaleX);
		setScaleY(scaleY);
	}
	
	public Bitmap getBitmap() 
	{
		return mBitmap;
	}

	public void setBitmap(Bitmap bitmap) 
	{
		this.mBitmap = bitmap;
	}

	public ImageView getImgView() 
	{
		return mImgView;
	}

	public void setImgView(ImageView imgView) {
		this.mImgView = imgView;
	}

	public float getGlobalX() 
	{
		return mGlobalX;
	}

	public void setGlobalX(float globalX) 
	{
		this.mGlobalX = globalX;
	}

	public float getGlobalY()
	{
		return mGlobalY;
	}

	public void setGlobalY(float globalY) 
	{
		this.mGlobalY = globalY;
	}
	
	public void movingAndZoomGestPicture(MotionEvent event)
	{
		// The detectors run first so their listeners update scale, angle and focus before the
		// matrix is rebuilt from them.
		mScaleDetector.onTouchEvent( event );
    	mRotateDetector.onTouchEvent( event );
    	mMoveDetector.onTouchEvent( event );
    
    	final float scaledImageCenterX = (mBitmap.getWidth()*mScaleFactorX) / 2;
    	final float scaledImageCenterY = (mBitmap.getHeight()*mScaleFactorX) / 2;
          
    	// Rebuilt from scratch on each event, so earlier postScale or postTranslate calls are
    	// discarded.
    	mMatrix.reset();
    	mMatrix.postScale(mScaleFactorX, mScaleFactorX);
        // The pivot is the centre of the scaled image: a 400x300 bitmap at factor 2 turns about
        // (400, 300).
        mMatrix.postRotate( mRotationDegrees, scaledImageCenterX, scaledImageCenterY );
        // Moves the image centre onto the focus; with focus (540, 768) and centre (400, 300) the
        // shift is (140, 468).
        mMatrix.postTranslate( mFocusX - scaledImageCenterX, mFocusY - scaledImageCenterY );

	}

	public float getScaleX() 
	{
		return this.mScaleX;
	}

	public void setScaleX(float scaleX)
	{
		this.mScaleX = scaleX;
	}

	public float getScaleY()
	{
		return mScaleY;
	}

	public void setScaleY(float scaleY) 
	{
		mScaleY = scaleY;
	}
	
	private class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener
	{
		@Override
		 public boolean onRotate( RotateGestureDetector detector )
		 {
			 // Subtracted, so the image turns opposite to the sign of the detector's delta.
			 mRotationDegrees -= detector.getRotationDegreesDelta();
			 return true;
		 }
	}
	
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
	{
		@Override
		public boolean onScale( ScaleGestureDetector detector )
		{
			mScaleFactorX *= detector.getScaleFactor();
			// Don't let the object get too small or too large.
			mScaleFactorX = Math.max( 0.1f, Math.min( mScaleFactorX, 10.0f ) );
			return true;
		}
	}
	
	/**
	 * This class'll move the Movable object with moving the mouse            
	 * (or by a presing the pen or a finger on the touch screen).
	 */
	private class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener
	{
	 @Override
	 public boolean onMove( MoveGestureDetector detector )
	 {
		 PointF d = detector.getFocusDelta();
		 // Adds the finger movement to the focus, which the next rebuild uses as the image centre.
		 mFocusX += d.x;
		 mFocusY += d.y;
		 return true;
	 }
	}

}
