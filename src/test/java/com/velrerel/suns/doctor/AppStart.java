/*
 * Walks the app screen by screen from its launcher activity and prints each activity's simple name
 * with the texts of its visible views. run builds each activity through its full lifecycle, prints
 * its view tree with printTexts, and then asks nextStarted for the intent the activity fires by
 * itself. That intent becomes the next screen, and the walk ends at the first screen that starts
 * nothing within 5 s.
 */
package com.velrerel.suns.doctor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: starts the backend stand-in and the app from the manifest's launcher under
 * Robolectric, and prints each screen it comes to with the texts it shows (README: start).
 */
public class AppStart extends AppTest {

	@Test
	public void run() {
		BackendServer.start();
		Context app = RuntimeEnvironment.getApplication();
		// Null when the manifest declares no launcher activity, in which case the loop never runs
		// and nothing is printed.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		while (intent != null) {
			Class<? extends Activity> type = activityClass(intent);
			// setup() takes the activity through create, start and resume and makes it visible, so
			// the views have been laid out before their texts are read.
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			System.out.println("== " + type.getSimpleName());
			printTexts(activity.getWindow().getDecorView());
			intent = nextStarted(activity);
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The screen the activity opens on its own within 5 s, or null */
	private static Intent nextStarted(Activity activity) {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			// Idling runs what has been posted to the main looper, such as request callbacks that
			// lead to the next start; the sleep below gives background threads time to post them.
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return null;
			}
		}
		return null;
	}

	private static void printTexts(View view) {
		// A hidden view is skipped with all its children, and so is any view with no area on
		// screen.
		if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Empty text falls back to the hint, so blank input fields still print their
			// placeholder; a view with neither prints nothing.
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				System.out.println("   " + shown);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
