/*
 * Checks the first screen's choice between the guide and the splash. On a first run the blank
 * screen opens the welcome guide, copies the bundled database, saves its version and fetches the
 * request key. Once an entry version is saved, it opens the splash instead.
 */
package com.velrerel.suns.doctor.launch;

import android.content.Intent;

import com.velrerel.suns.doctor.AppTest;
import com.velrerel.suns.doctor.launch.activity.BlankActivity;
import com.velrerel.suns.doctor.launch.activity.SplashActivity;
import com.velrerel.suns.doctor.launch.activity.WelcomeActivity;
import com.velrerel.suns.doctor.utils.SPUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

	@Test
	public void firstRunShowsTheGuideFetchesTheKeyAndCopiesTheDatabase() {
		android.content.Context app = RuntimeEnvironment.getApplication();
		// These two steps undo the setup in AppTest, which saved the key and copied the database,
		// so this is a real first run.
		SPUtils.put(app, "ydzl_suns_doctor_key", "");
		app.getDatabasePath("suns.db").delete();
		BlankActivity blank = start(BlankActivity.class);
		Intent next = waitForStart(blank);
		assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1.0", next.getStringExtra("EnterVersionCode"));
		assertTrue(app.getDatabasePath("suns.db").length() > 0);
		assertEquals(1.0f, SPUtils.getFloatValue(app, "DbVersionCode"), 0);
		// The key comes back from a background request and may arrive after the guide has started,
		// so it is waited for on its own.
		waitFor(() -> BackendServer.md5(store.keyValue()).equals(SPUtils.get(app, "ydzl_suns_doctor_key", "")));
	}

	@Test
	public void laterRunGoesToSplash() {
		SPUtils.setFloatValue(RuntimeEnvironment.getApplication(), "EnterVersionCode", 1.0f);
		BlankActivity blank = start(BlankActivity.class);
		assertEquals(SplashActivity.class.getName(), waitForStart(blank).getComponent().getClassName());
	}
}
