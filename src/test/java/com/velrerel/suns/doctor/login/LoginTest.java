/*
 * Exercises the login screen in four ways. A correct password opens the main screen and keeps the
 * account in the application and in UserHelper. Each kind of refusal shows its own toast. Accounts
 * not yet approved either wait or go on to finish their profile. The two links open registration
 * and password recovery. Every test starts from a fresh login screen opened in openLogin, and
 * signIn fills both fields before tapping the button.
 */
package com.velrerel.suns.doctor.login;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.velrerel.suns.doctor.AppTest;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.SunsApplication;
import com.velrerel.suns.doctor.entity.UserInfo;
import com.velrerel.suns.doctor.helper.UserHelper;
import com.velrerel.suns.doctor.login.activity.LoginActivity;
import com.velrerel.suns.doctor.login.activity.LoginForgetPassActivity;
import com.velrerel.suns.doctor.main.activity.MainActivity;
import com.velrerel.suns.doctor.regist.activity.RegistSelectTypeActivity;
import com.velrerel.suns.doctor.regist.activity.RegistSetInfoActivity;
import com.velrerel.suns.doctor.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

	private LoginActivity login;

	@Before
	public void openLogin() {
		login = start(LoginActivity.class);
	}

	private void signIn(String phone, String password) {
		setText(login, R.id.phone_number_et_login, phone);
		setText(login, R.id.pwd_et_login, password);
		click(login, R.id.login_page_btn_login);
	}

	@Test
	public void rightPasswordOpensMainAndKeepsTheAccount() {
		signIn("13800000001", "abc123");
		assertEquals(MainActivity.class.getName(), waitForStart(login).getComponent().getClassName());
		assertEquals("13800000001", SunsApplication.getInstance().getUserName());
		assertEquals("abc123", SunsApplication.getInstance().getPassword());
		assertEquals("13800000001", UserHelper.getUserInfo(login).getTelphone());
	}

	@Test
	public void refusalsShowTheirMessages() {
		// The refusals run one after another on the same screen, and each signIn overwrites both
		// fields before it taps.
		signIn("", "abc123");
		waitForToast("用户名不能为空！");
		signIn("13800000001", "");
		waitForToast("密码不能为空！");
		signIn("13900000009", "abc123");
		waitForToast("不存在该用户！");
		signIn("12345", "abc123");
		waitForToast("手机号码错误！");
		signIn("13800000001", "abc999");
		waitForToast("用户名或密码错误！");
		// a stale request key: the server answers another code
		SPUtils.put(login, "ydzl_suns_doctor_key", "stale");
		signIn("13800000001", "abc123");
		waitForToast("登录失败！");
		// no network: no reply to read
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network comes last, because every request after it in this test
		// would fail the same way.
		shadowOf(cm).setActiveNetworkInfo(null);
		signIn("13800000001", "abc123");
		waitForToast("访问服务器失败！");
	}

	@Test
	public void unapprovedAccountWaitsOrCompletesItsProfile() {
		// Account 2 only gets a waiting toast. Account 3 is sent to the profile screen carrying
		// its UserInfo, whose id 3 is checked.
		signIn("13800000002", "abc123");
		waitForToast("尚未通过审核，请耐心等待！");
		signIn("13800000003", "abc123");
		Intent next = waitForStart(login);
		assertEquals(RegistSetInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("3", ((UserInfo) next.getSerializableExtra("userInfo")).getId());
	}

	@Test
	public void linksOpenRegistrationAndForgottenPassword() {
		// Both links are tapped on the same screen, and each check reads the screen started by the
		// tap just before it.
		click(login, R.id.login_page_tv_regist);
		assertEquals(RegistSelectTypeActivity.class.getName(), waitForStart(login).getComponent().getClassName());
		click(login, R.id.login_page_tv_forgot_pwd);
		assertEquals(LoginForgetPassActivity.class.getName(), waitForStart(login).getComponent().getClassName());
	}
}
