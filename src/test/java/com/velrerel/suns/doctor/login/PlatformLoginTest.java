/*
 * Covers the screen shown when a third-party platform account has no linked doctor yet; it is
 * opened with a platform id and a platform value as extras. A ViewPager holds a login page and a
 * registration page. Logging in with an existing account and registering a new one both end with
 * the platform value linked to a doctor in the store's platform_accounts list. Form errors appear
 * in a message line on the page holding the tapped button, which messageBeside reads, while other
 * problems appear as toasts. Each test uses its own platform value, so a link made by one test
 * does not affect another.
 */
package com.velrerel.suns.doctor.login;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velrerel.suns.doctor.AppTest;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.SunsApplication;
import com.velrerel.suns.doctor.bean.BannerInfo;
import com.velrerel.suns.doctor.login.activity.PlatformLoginUnbindActivity;
import com.velrerel.suns.doctor.main.activity.MainActivity;
import com.velrerel.suns.doctor.main.activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

public class PlatformLoginTest extends AppTest {

	/**
	 * Every test uses platform id 1. The value given is the key later looked up in
	 * platform_accounts.
	 */
	private PlatformLoginUnbindActivity open(String platformValue) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlatformLoginUnbindActivity.class);
		intent.putExtra("platform_id", "1");
		intent.putExtra("platform_value", platformValue);
		return start(PlatformLoginUnbindActivity.class, intent);
	}

	/** The message line of the page that holds the view */
	private static String messageBeside(PlatformLoginUnbindActivity act, int id) {
		// Searches only inside the parent of the given view, since each page has its own
		// loginStateText and a search from the activity would return the first match.
		View page = (View) act.findViewById(id).getParent();
		return ((TextView) page.findViewById(R.id.loginStateText)).getText().toString();
	}

	private static void chooseIdentity(PlatformLoginUnbindActivity act, int option) {
		click(act, R.id.identity_selector);
		// The identity picker is a dialog, taken as the latest one Robolectric saw. An option is
		// tapped first and only then confirmed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(option).performClick();
		dialog.findViewById(R.id.identity_confirm).performClick();
	}

	private static void sendCode(PlatformLoginUnbindActivity act, String phone) {
		setText(act, R.id.phone_input, phone);
		click(act, R.id.send_sms_code);
	}

	@Test
	public void bindingAnExistingAccountSignsInAndOpensMain() {
		PlatformLoginUnbindActivity act = open("qq-1");
		assertEquals("欢迎使用QQ账号登录【晨星医联-医生端】",
				((TextView) act.findViewById(R.id.welcome_text)).getText().toString());
		setText(act, R.id.account_input_tiptext, "13800000001");
		setText(act, R.id.password_input_tiptext, "abc123");
		click(act, R.id.login_button);
		assertEquals(MainActivity.class.getName(), waitForStart(act).getComponent().getClassName());
		assertEquals("13800000001", SunsApplication.getInstance().getUserName());
		assertEquals("1", store.find("platform_accounts", "platform_value", "qq-1").get("doctor_id").getAsString());
	}

	@Test
	public void registeringANewAccountBindsItToThePlatform() throws Exception {
		PlatformLoginUnbindActivity act = open("qq-2");
		click(act, R.id.regist_tab);
		sendCode(act, "13900000021");
		// The code is issued in the background, so the test waits until the store holds one for
		// this number before typing it.
		waitFor(() -> store.smsCode("13900000021") != null);
		setText(act, R.id.sms_input, store.smsCode("13900000021"));
		setText(act, R.id.password_input, "abc123");
		chooseIdentity(act, R.id.identity_option_doctor);
		assertEquals("专业医师", ((TextView) act.findViewById(R.id.identity_selected)).getText().toString());
		click(act, R.id.regist_start);
		// Success appears as text on the registration page rather than as a new screen, so the
		// test polls that line.
		waitFor(() -> "注册成功".equals(messageBeside(act, R.id.regist_start)));
		JsonObject doctor = store.doctor("13900000021");
		assertEquals("1", doctor.get("type").getAsString());
		// Compares the JSON elements directly, so the doctor's id and the linked doctor_id must
		// match as JSON values.
		assertEquals(doctor.get("id"), store.find("platform_accounts", "platform_value", "qq-2").get("doctor_id"));

		// the service terms open in the web page screen, served by the stand-in
		click(act, R.id.service_terms);
		Intent terms = waitForStart(act);
		assertEquals(WebViewActivity.class.getName(), terms.getComponent().getClassName());
		BannerInfo info = (BannerInfo) terms.getSerializableExtra("advertInfo");
		assertEquals("服务条款", info.getTitle());
		// Fetches the terms URL to check that it serves the terms text. The \A delimiter makes
		// Scanner return the whole stream as a single token.
		try (InputStream in = new URL(info.getUrl()).openStream()) {
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("服务条款"));
		}
		WebViewActivity page = start(WebViewActivity.class, terms);
		assertEquals("服务条款", ((TextView) page.findViewById(R.id.tv_title_title)).getText().toString());
	}

	@Test
	public void eachTabShowsItsPage() {
		PlatformLoginUnbindActivity act = open("qq-3");
		ViewPager pager = (ViewPager) act.findViewById(R.id.view_pager);
		// ViewPager gives focus only to the views of the page it shows
		assertTrue(act.findViewById(R.id.login_tab).isSelected());
		assertTrue(pager.getFocusables(View.FOCUS_FORWARD).contains(act.findViewById(R.id.account_input_tiptext)));
		click(act, R.id.regist_tab);
		assertTrue(act.findViewById(R.id.regist_tab).isSelected());
		assertFalse(act.findViewById(R.id.login_tab).isSelected());
		assertTrue(pager.getFocusables(View.FOCUS_FORWARD).contains(act.findViewById(R.id.phone_input)));
	}

	@Test
	public void refusalsShowTheirMessages() {
		PlatformLoginUnbindActivity act = open("qq-4");
		click(act, R.id.login_button);
		assertEquals("用户名不能为空！", messageBeside(act, R.id.login_button));
		setText(act, R.id.account_input_tiptext, "13800000001");
		click(act, R.id.login_button);
		assertEquals("密码不能为空！", messageBeside(act, R.id.login_button));
		setText(act, R.id.password_input_tiptext, "abc999");
		click(act, R.id.login_button);
		waitFor(() -> "用户名或密码错误！".equals(messageBeside(act, R.id.login_button)));

		sendCode(act, "12345");
		waitForToast("请输入正确的手机号码");
		// a registered phone gets no code and the button is free again
		sendCode(act, "13800000001");
		waitForToast("该手机号已注册");
		assertEquals("获取验证码", ((TextView) act.findViewById(R.id.send_sms_code)).getText().toString());

		click(act, R.id.identity_selector);
		// The student option is refused at once with a toast and leaves no identity chosen, so
		// confirming straight after gives the choose-identity toast.
		ShadowDialog.getLatestDialog().findViewById(R.id.identity_option_student).performClick();
		waitForToast("暂不支持选择该身份，请选择\"专业医师或者医疗科研机构\"");
		ShadowDialog.getLatestDialog().findViewById(R.id.identity_confirm).performClick();
		waitForToast("请选择身份");

		// A code is requested for a fresh number so the form's own checks can be reached in turn:
		// a short password, then a missing identity, then a code that does not match.
		sendCode(act, "13900000022");
		waitFor(() -> store.smsCode("13900000022") != null);
		setText(act, R.id.password_input, "abc");
		click(act, R.id.regist_start);
		assertEquals("密码格式不正确！", messageBeside(act, R.id.regist_start));
		setText(act, R.id.password_input, "abc123");
		click(act, R.id.regist_start);
		assertEquals("请选择您的身份！", messageBeside(act, R.id.regist_start));
		chooseIdentity(act, R.id.identity_option_hospital);
		// a code other than the one sent
		setText(act, R.id.sms_input, store.smsCode("13900000022").equals("1234") ? "4321" : "1234");
		click(act, R.id.regist_start);
		// The code mismatch is only known once the request returns, so this message is polled,
		// unlike the two local checks above, which are read at once.
		waitFor(() -> "验证码错误".equals(messageBeside(act, R.id.regist_start)));
	}
}
