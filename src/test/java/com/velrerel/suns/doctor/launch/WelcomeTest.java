/*
 * Drives the first-launch guide through every page, taps the enter button on the last page, and
 * checks that the splash screen comes next. It then starts the blank launch screen and checks that
 * it also goes straight to splash, so finishing the guide is remembered for later starts.
 */
package com.velrerel.suns.doctor.launch;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.velrerel.suns.doctor.AppTest;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.launch.activity.BlankActivity;
import com.velrerel.suns.doctor.launch.activity.SplashActivity;
import com.velrerel.suns.doctor.launch.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class WelcomeTest extends AppTest {

	@Test
	public void lastPageEntersSplashAndTheNextStartSkipsTheGuide() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class);
		intent.putExtra("EnterVersionCode", "1.0");
		WelcomeActivity welcome = start(WelcomeActivity.class, intent);
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.vp_welcome_container);
		// Starts at 1 because the pager opens on page 0. Passing false to setCurrentItem switches
		// pages at once, with no scroll animation to wait out.
		for (int page = 1; page < pager.getAdapter().getCount(); page++) {
			pager.setCurrentItem(page, false);
		}
		// The enter button belongs to the last page, so the test waits until that view can be
		// found before clicking it.
		waitFor(() -> welcome.findViewById(R.id.ib_welcome4_enter) != null);
		click(welcome, R.id.ib_welcome4_enter);
		assertEquals(SplashActivity.class.getName(), waitForStart(welcome).getComponent().getClassName());

		BlankActivity blank = start(BlankActivity.class);
		assertEquals(SplashActivity.class.getName(), waitForStart(blank).getComponent().getClassName());
	}
}
