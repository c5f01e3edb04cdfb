package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the StartApp ad SDK's ad object, which is not served here: only the members that
 * Splash calls. It reaches no ad server, so no ad loads or shows and no listener is called.
 */
public class StartAppAd {
	public StartAppAd(Context context) {
	}

	public static void showSplash(Activity activity, Bundle savedInstanceState) {
	}

	public static void showSlider(Activity activity) {
	}

	public void showAd() {
	}

	public void loadAd(AdEventListener listener) {
	}

	public void onResume() {
	}

	public void onBackPressed() {
	}
}
