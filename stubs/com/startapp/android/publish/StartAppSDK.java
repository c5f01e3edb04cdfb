package com.startapp.android.publish;

import android.app.Activity;

/**
 * Stand-in for the StartApp ad SDK, which is not served here: only the member that Splash calls.
 */
public class StartAppSDK {
	public static void init(Activity activity, String devId, String appId) {
	}
}
