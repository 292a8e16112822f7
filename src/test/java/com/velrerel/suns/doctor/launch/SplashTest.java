/*
 * Checks where the splash screen goes, depending on the account saved on the application object.
 * With no account or with refused credentials it goes to login. Accepted credentials sign in,
 * store the user's info and lead to the main screen. nextScreen starts the splash and runs the
 * looper until it starts another activity.
 */
package com.velrerel.suns.doctor.launch;

import com.velrerel.suns.doctor.AppTest;
import com.velrerel.suns.doctor.application.SunsApplication;
import com.velrerel.suns.doctor.helper.UserHelper;
import com.velrerel.suns.doctor.launch.activity.SplashActivity;
import com.velrerel.suns.doctor.login.activity.LoginActivity;
import com.velrerel.suns.doctor.main.activity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class SplashTest extends AppTest {

	private String nextScreen() {
		// waitForStart allows up to 10 s, which covers the sign-in request the splash makes before
		// moving on.
		return waitForStart(start(SplashActivity.class)).getComponent().getClassName();
	}

	@Test
	public void noSavedAccountGoesToLogin() {
		assertEquals(LoginActivity.class.getName(), nextScreen());
		assertNull(UserHelper.getUserInfo(SunsApplication.getInstance()));
	}

	@Test
	public void acceptedAccountSignsInAndGoesToMain() {
		SunsApplication.getInstance().setUserName("13800000001");
		SunsApplication.getInstance().setPassword("abc123");
		assertEquals(MainActivity.class.getName(), nextScreen());
		// The id "1" comes from the server's answer to the accepted sign-in.
		assertEquals("1", UserHelper.getUserInfo(SunsApplication.getInstance()).getId());
	}

	@Test
	public void refusedAccountGoesToLogin() {
		SunsApplication.getInstance().setUserName("13800000001");
		SunsApplication.getInstance().setPassword("wrong1");
		assertEquals(LoginActivity.class.getName(), nextScreen());
	}
}
