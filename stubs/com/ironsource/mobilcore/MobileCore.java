package com.ironsource.mobilcore;

import android.app.Activity;

/**
 * Stand-in for the MobileCore ad SDK, which is not served here: only the members that Splash
 * calls. It reaches no ad server, so no ad unit is ever ready and nothing is shown.
 */
public class MobileCore {
	public enum LOG_TYPE { DEBUG }

	public enum AD_UNITS { ALL_UNITS, STICKEEZ }

	public static void init(Activity activity, String devHash, LOG_TYPE logType, AD_UNITS adUnits) {
	}

	/** The listener is kept but never called: no ad unit becomes ready. */
	public static void setStickeezReadyListener(OnReadyListener listener) {
	}

	public static void showStickee(Activity activity) {
	}

	public static void showOfferWall(Activity activity, Object callback) {
	}
}
