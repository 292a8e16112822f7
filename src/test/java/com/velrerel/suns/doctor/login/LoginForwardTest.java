/*
 * Checks the screen shown before login in three cases. With no saved account it reveals a
 * four-page guide and the sign-up buttons. With a saved account it signs in on its own and opens
 * the main screen. Against a newer release on the server it offers an update. The release checks
 * add an entry to the store's app_versions list only while the screen starts and its dialog
 * appears, so other tests keep the default list. Dialogs are read through Robolectric's
 * ShadowAlertDialog, which tracks the latest one shown.
 */
package com.velrerel.suns.doctor.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velrerel.suns.doctor.AppTest;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.SunsApplication;
import com.velrerel.suns.doctor.helper.UserHelper;
import com.velrerel.suns.doctor.login.activity.LoginForwardActivity;
import com.velrerel.suns.doctor.main.activity.MainActivity;
import com.velrerel.suns.doctor.regist.activity.RegistSelectTypeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginForwardTest extends AppTest {

	/**
	 * Waits until the content layout is visible, then requires the loading view to be gone, so
	 * buttons are only checked once loading has ended.
	 */
	private static void waitForButtons(LoginForwardActivity forward) {
		waitFor(() -> forward.findViewById(R.id.contentLayout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, forward.findViewById(R.id.loadingView).getVisibility());
	}

	/** Runs the check with another latest release on the server */
	private LoginForwardActivity checkAgainst(String versionName, String minVersion) {
		// The fields the release check reads. The download URL points at a file on the local host,
		// so the update test has a real file to fetch.
		JsonObject release = new JsonObject();
		release.addProperty("versionName", versionName);
		release.addProperty("minVersion", minVersion);
		release.addProperty("description", "修复已知问题");
		release.addProperty("md5", "0");
		release.addProperty("downloadUrl", "http://127.0.0.1:18765/uploads/picture.png");
		store.list("app_versions").add(release);
		try {
			LoginForwardActivity forward = start(LoginForwardActivity.class);
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			return forward;
		} finally {
			// Runs even when starting the screen or waiting throws, so the extra release never
			// leaks into later tests.
			store.list("app_versions").remove(release);
		}
	}

	@Test
	public void withoutASavedAccountItShowsTheGuideAndTheButtons() {
		LoginForwardActivity forward = start(LoginForwardActivity.class);
		waitForButtons(forward);
		ViewPager pager = (ViewPager) forward.findViewById(R.id.guidePager);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals("您需要的都在这里", ((TextView) forward.findViewById(R.id.guide_text)).getText().toString());
		LinearLayout dots = (LinearLayout) forward.findViewById(R.id.indicatorLayout);
		// Tapping the third dot moves the pager to index 2 and swaps the dot icons. The checks
		// compare the resource each drawable was created from, since a drawable carries no id of
		// its own.
		dots.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(R.drawable.ico_hollowcircles_selected,
				shadowOf(((ImageButton) dots.getChildAt(2)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.ico_hollowcircles,
				shadowOf(((ImageButton) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
		click(forward, R.id.registButton);
		assertEquals(RegistSelectTypeActivity.class.getName(), waitForStart(forward).getComponent().getClassName());
	}

	@Test
	public void aSavedAccountSignsInAndOpensMain() {
		SunsApplication.getInstance().setUserName("13800000001");
		SunsApplication.getInstance().setPassword("abc123");
		LoginForwardActivity forward = start(LoginForwardActivity.class);
		// A one-element array lets the lambda keep the started intent, because a lambda may only
		// capture effectively final locals.
		final Intent[] next = new Intent[1];
		// the screen stays at least 3 s
		waitFor(() -> {
			// Each poll advances the main looper's clock by one second, so the delayed move to the
			// main screen fires without real waiting.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return (next[0] = shadowOf(forward).getNextStartedActivity()) != null;
		});
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals("1", UserHelper.getUserInfo(forward).getId());
	}

	@Test
	public void aRefusedSavedAccountShowsTheButtons() {
		SunsApplication.getInstance().setUserName("13800000001");
		// A wrong saved password makes the automatic login fail, and the screen falls back to
		// showing the buttons.
		SunsApplication.getInstance().setPassword("wrong1");
		waitForButtons(start(LoginForwardActivity.class));
	}

	@Test
	public void aNewerReleaseIsOfferedAndUpdatedOnline() {
		// With a minimum of 1.0 the offer comes as a standard dialog whose title the shadow
		// reports. With the higher minimum in the next test it comes as a custom layout with its
		// own title view and button text.
		LoginForwardActivity forward = checkAgainst("1.1", "1.0");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本  - 1.1", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button fetches the file and asks the system to view it. The test checks the
		// saved file's name, that it is not empty, and that the screen is finishing.
		Intent install = waitForStart(forward);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		File apk = new File(install.getData().getPath());
		assertEquals("suns_doc.apk", apk.getName());
		assertTrue(apk.length() > 0);
		assertTrue(forward.isFinishing());
	}

	@Test
	public void aReleaseAboveTheMinimumVersionMustBeInstalled() {
		checkAgainst("1.2", "1.1");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本:1.2", ((TextView) dialog.findViewById(R.id.title_dialog)).getText().toString());
		assertEquals("立即升级", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}
}
