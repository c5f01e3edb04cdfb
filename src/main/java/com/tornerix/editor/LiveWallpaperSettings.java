/*
 * Builds its preference screen from the lwp_settings XML resource in onCreate, after the
 * superclass onCreate has run, through the activity-level call.
 */
package com.tornerix.editor;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen opened from the splash screen.
 */
public class LiveWallpaperSettings extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.lwp_settings);
	}
}
