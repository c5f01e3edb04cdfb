package com.startapp.android.publish;

/**
 * Stand-in for the StartApp ad SDK's load call-back, which is not served here.
 */
public interface AdEventListener {
	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad);
}
