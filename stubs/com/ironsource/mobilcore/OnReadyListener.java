package com.ironsource.mobilcore;

/**
 * Stand-in for the MobileCore ad SDK's ready call-back, which is not served here.
 */
public interface OnReadyListener {
	void onReady(MobileCore.AD_UNITS adUnit);
}
