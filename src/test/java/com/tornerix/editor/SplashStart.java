package com.tornerix.editor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the launcher activity under Robolectric, the app's host here, and prints the words of
 * the buttons that its screen shows. Run with: mvn -q test -Dtest=SplashStart
 */
@RunWith(RobolectricTestRunner.class)
public class SplashStart {

	@Test
	public void start() {
		Splash splash = Robolectric.buildActivity(Splash.class).create().start().resume().visible().get();
		System.out.println(splash.getTitle() + " shows:");
		print(splash.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view instanceof Button && view.isShown()) {
			System.out.println("  [" + ((Button) view).getText() + "]");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
