/*
 * Runs the start screen of a photo editor. onCreate starts several ad SDKs and shows their splash,
 * slider and sticker ads, then wires three buttons: take a photo, open EditorActivity directly, or
 * finish. For a photo, the camera app writes to photoeditor/temp.jpg on external storage, and
 * onActivityResult hands that path to EditorActivity. The fields myDir and mFile carry that
 * location between selectImage, the state callbacks and onActivityResult.
 */
package com.tornerix.editor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import com.appflood.AppFlood;
import com.chartboost.sdk.Chartboost;
import com.ironsource.mobilcore.MobileCore;
import com.ironsource.mobilcore.OnReadyListener;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.io.File;
import java.util.Random;

public class Splash extends Activity implements View.OnClickListener {
    private Button mBtnPhoto;
    private Button mBtnEditor;
    private Button mBtnExit;
    /**
     * Built when the field is initialised, with this activity as context, so it already exists
     * when onResume, onBackPressed and ShowInterstital use it.
     */
    private StartAppAd startAppAd = new StartAppAd(this);
    private Chartboost cb;
	/**
	 * Set by selectImage or onRestoreInstanceState and read by onActivityResult; both go back to
	 * null once a photo has been handed on.
	 */
	File myDir = null, mFile = null;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        MobileCore.init(this, getResources().getString(R.string.MobileCoreDevHash), MobileCore.LOG_TYPE.DEBUG, MobileCore.AD_UNITS.ALL_UNITS);
		StartAppSDK.init(this, getResources().getString(R.string.StartAppDevId), getResources().getString(R.string.StartAppAdId));
		// The SDK must be initialised on the line above before its splash can be shown.
		StartAppAd.showSplash(this, savedInstanceState);   
		
		 /*initialize the AppFlood */
        AppFlood.initialize(this, getResources().getString(R.string.AppfloodAppKey), getResources().getString(R.string.AppfloodSecretKey), 255);
        
        //Initialize the Chartboost SDK
        
		cb = Chartboost.sharedChartboost();
		String appId = getResources().getString(R.string.ChartboostAppID);
		String appSignature = getResources().getString(R.string.ChartboostAppSig);
		// Registers this activity with the shared instance before cacheMoreApps prefetches the
		// page that ShowMoreApps later shows.
		cb.onCreate(this,  appId, appSignature, null);
		cb.cacheMoreApps();
        
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.splash);

        StartAppAd.showSlider(this);
        
		MobileCore.setStickeezReadyListener(new OnReadyListener() {
			@Override
			public void onReady(MobileCore.AD_UNITS adUnit) {
				// Checking when a particular ad unit is ready 
				if (adUnit.equals(MobileCore.AD_UNITS.STICKEEZ)) {
					MobileCore.showStickee(Splash.this);
				}
		
			}
		});
		
        mBtnPhoto = (Button) findViewById(R.id.btnPhotoMain);
        mBtnPhoto.setOnClickListener(this);
        
        mBtnEditor = (Button) findViewById(R.id.btnEditorMain);
        mBtnEditor.setOnClickListener(this);
        
        mBtnExit = (Button) findViewById(R.id.btnExitMain);
        mBtnExit.setOnClickListener(this);
        
    }

    /**
     * Handle the button clicks here
     */
    @Override
    public void onClick(View v) {
        Class<?> clazz = null;
        
        // Only the editor button sets clazz; the photo button starts the camera for a result and
        // the exit button finishes, so neither reaches the startActivity block.
        switch (v.getId()) {
            case R.id.btnPhotoMain:
            	selectImage();
                break;
                
            case R.id.btnEditorMain:
                clazz = EditorActivity.class;
                cb.clearCache();
                break;
                
            case R.id.btnExitMain:
            	finish();
                break;
        }
 
        if (clazz != null) {
            Intent in1 = new Intent(this, clazz);
            startActivity(in1);
        }
    }
    
    @Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
    	super.onSaveInstanceState(savedInstanceState);
    	// Always stores the fixed photoeditor path rather than myDir, so a recreated activity can
    	// rebuild the camera target even if myDir was never set.
    	String name = Environment.getExternalStorageDirectory().toString();
		savedInstanceState.putString("mydir", name + "/photoeditor");
	}
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	if(savedInstanceState != null && savedInstanceState.getString("mydir") != null) {
    		// Lets onActivityResult find the photo when the activity was recreated while the
    		// camera app was in front.
    		myDir = new File(savedInstanceState.getString("mydir"));
    		myDir.mkdirs();
    		mFile = new File(myDir, "temp.jpg");
    	}
    }
    
    private void selectImage() {
		Intent in1 = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		String name = Environment.getExternalStorageDirectory().toString();
		myDir = new File(name + "/photoeditor");
		myDir.mkdirs();
		mFile = new File(myDir, "temp.jpg");

		in1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// With EXTRA_OUTPUT the camera writes the full-size picture to temp.jpg, replacing any
		// earlier one, instead of returning a thumbnail.
		in1.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFile));

		startActivityForResult(in1, 1);

	}
    
    @Override
    @SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any other result, such as a cancel, starts nothing and leaves myDir and mFile as they
		// are.
		if (resultCode == Activity.RESULT_OK) {	
			mFile = new File(myDir.toString()+"/"+"temp.jpg");
			Intent in1 = new Intent(this, EditorActivity.class);
			in1.putExtra("photo", mFile.getPath());
			startActivity(in1);
			cb.clearCache();
			mFile = null;
			myDir = null;

		}
	}
    
    public static Bitmap RotateBitmap(Bitmap source, float angle)
    {
          Matrix matrix = new Matrix();
          matrix.postRotate(angle);
          // The matrix rotates about the origin and createBitmap sizes the result to the rotated
          // bounds, so a 400x300 source turned by 90 becomes 300x400; filtering smooths the
          // resampled pixels.
          return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
    
    /**
     * Expects options from a bounds-only decode so that outHeight and outWidth are filled in;
     * returns 1 when the image already fits.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
    // Raw height and width of image
    final int height = options.outHeight;
    final int width = options.outWidth;
    
    int inSampleSize = 1;

    if (height > reqHeight || width > reqWidth) {

        // Calculate ratios of height and width to requested height and width
        final int heightRatio = Math.round((float) height / reqHeight);
        final int widthRatio = Math.round((float) width / reqWidth);

        // Choose the smallest ratio as inSampleSize value.
        if (heightRatio < widthRatio)
        {
        	inSampleSize = heightRatio;
        }
        else
        {
        	inSampleSize = widthRatio;
        }
    }
    return inSampleSize;
}
    
    /** Shows an interstitial from a randomly picked ad network **/
    public void ShowInterstital()
    {
        Random rand = new Random();
 	    // prc is uniform over 1 to 100, so the first network gets 50 values and each other one 25;
 	    // the ranges do not overlap, so exactly one branch runs.
 	    int prc = rand.nextInt(100) + 1;
 	    if (prc >= 1 && prc <= 50)
         {
         	MobileCore.showOfferWall(this, null); 
         }
                 
         if (prc >= 51 && prc <= 75)
         {
             startAppAd.showAd();
             // Preloads the next ad after showing one; if loading fails the method runs again,
             // draws a new number and may pick another network.
             startAppAd.loadAd(new AdEventListener() {
     			
     			@Override
     			public void onReceiveAd(Ad ad) {
     			}
     			
     			@Override
     			public void onFailedToReceiveAd(Ad ad) {
     				ShowInterstital();
     			}
     		});
         }
         if (prc >= 76 && prc <= 100)
         {
             cb.showInterstitial();
         }
    }
    
    public void ShowMoreApps()
    {
    	cb.showMoreApps();
    }
    
    public void OpenSettings(View v)
    {
    	
    	ShowMoreApps();
    	ShowInterstital();
    	Intent openLiveSettings = new Intent(this, LiveWallpaperSettings.class);
    	startActivity(openLiveSettings);
    }
    
    public void OpenDeveloperAppsPage(View v)
    {
       String developerId = "Sample+Studio";
       ShowInterstital();
       Intent intent = new Intent(Intent.ACTION_VIEW);
       intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id="+developerId));
       startActivity(intent);
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		startAppAd.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		cb.onStop(this);
	}
	
	@Override
	public void onBackPressed()
	{
	// If an interstitial is on screen, close it.
	   if (cb.onBackPressed())
	      return;
	   else
	   {
	    	startAppAd.onBackPressed();
	      // Handle the back button as normal
	      super.onBackPressed();
	   }
	}
	
	@Override
	protected void onDestroy() {
		cb.onDestroy(this);
	   super.onDestroy();
	}	
	

}
