package com.appflood;

import android.content.Context;

/**
 * Stand-in for the AppFlood ad SDK, which is not served here: only the member that Splash calls.
 */
public class AppFlood {
	public static void initialize(Context context, String appKey, String secretKey, int adTypes) {
	}
}
