package com.velrerel.suns.doctor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.velrerel.suns.doctor.utils.SPUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import server.BackendServer;
import server.Store;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the screen tests: the backend stand-in runs, the request key is saved as the app saves
 * it, and helpers wait for the background requests that come back on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected Store store;

	/** The state after the app's first start: the request key saved and the database copied */
	@Before
	public void startServer() throws IOException {
		store = BackendServer.start().store();
		Application app = RuntimeEnvironment.getApplication();
		SPUtils.put(app, "ydzl_suns_doctor_key", BackendServer.md5(store.keyValue()));
		File db = app.getDatabasePath("suns.db");
		db.getParentFile().mkdirs();
		try (InputStream in = app.getResources().openRawResource(R.raw.suns)) {
			Files.copy(in, db.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/** Runs the main looper until the condition holds, for up to 10 s of real time */
	protected static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		fail("timed out");
	}

	protected static void waitForToast(final String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits until the activity starts another one and returns that intent */
	protected static Intent waitForStart(final Activity activity) {
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	protected static void setText(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
