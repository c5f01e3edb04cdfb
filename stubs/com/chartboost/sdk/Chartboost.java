package com.chartboost.sdk;

import android.app.Activity;

/**
 * Stand-in for the Chartboost ad SDK, which is not served here: only the members that Splash
 * calls. It reaches no ad server, so nothing is cached or shown, and Back is never taken by an ad.
 */
public class Chartboost {
	private static final Chartboost INSTANCE = new Chartboost();

	public static Chartboost sharedChartboost() {
		return INSTANCE;
	}

	public void onCreate(Activity activity, String appId, String appSignature, Object delegate) {
	}

	public void cacheMoreApps() {
	}

	public void clearCache() {
	}

	public void showInterstitial() {
	}

	public void showMoreApps() {
	}

	/** No interstitial is ever on screen, so Back is never taken here. */
	public boolean onBackPressed() {
		return false;
	}

	public void onStop(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}
}
