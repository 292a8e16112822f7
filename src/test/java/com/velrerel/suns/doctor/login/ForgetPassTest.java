/*
 * Walks the forgotten-password flow from end to end: the phone check on the code request, a wrong
 * SMS code and then the right one, the password rules on the reset screen, and finally a login
 * with the new password. The code that was sent is read back from the store inherited from
 * AppTest. Each later screen is started from the intent the previous screen produced, so extras
 * such as the phone number travel as they do in the app.
 */
package com.velrerel.suns.doctor.login;

import android.content.Intent;
import android.widget.TextView;

import com.velrerel.suns.doctor.AppTest;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.login.activity.LoginActivity;
import com.velrerel.suns.doctor.login.activity.LoginForgetPassActivity;
import com.velrerel.suns.doctor.login.activity.LoginResetPassActivity;
import com.velrerel.suns.doctor.main.activity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ForgetPassTest extends AppTest {

	/**
	 * Account used through the first test. The second test asks for a code for it, then switches
	 * to another number before verifying.
	 */
	private static final String PHONE = "13800000004";

	@Test
	public void aSentCodeLetsTheUserSetANewPassword() {
		LoginForgetPassActivity forget = start(LoginForgetPassActivity.class);
		setText(forget, R.id.forget_pwd_page_et_number, "1380000");
		click(forget, R.id.get_code_tv_forget_pwd);
		waitForToast("请输入正确的手机号码");

		// The code held before the request, so the wait below can tell when a new one has been
		// issued.
		String earlier = store.smsCode(PHONE);
		setText(forget, R.id.forget_pwd_page_et_number, PHONE);
		click(forget, R.id.get_code_tv_forget_pwd);
		waitFor(() -> store.smsCode(PHONE) != null && store.smsCode(PHONE) != earlier);
		String code = store.smsCode(PHONE);

		// Picks a code that differs from the one sent: if the sent code is 111111 it types 222222,
		// otherwise 111111, so verification must fail.
		setText(forget, R.id.forget_pwd_page_et_code, code.equals("111111") ? "222222" : "111111");
		click(forget, R.id.find_pwd_page_btn_next);
		waitForToast("验证失败");

		setText(forget, R.id.forget_pwd_page_et_code, code);
		click(forget, R.id.find_pwd_page_btn_next);
		Intent next = waitForStart(forget);
		assertEquals(LoginResetPassActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(PHONE, next.getStringExtra("telNo"));

		// Starts the reset screen from the exact intent the forget screen produced, so it receives
		// the telNo extra checked above.
		LoginResetPassActivity reset = start(LoginResetPassActivity.class, next);
		setText(reset, R.id.new_pwd_et_reset, "newpass1");
		setText(reset, R.id.agin_pwd_et_reset, "newpass2");
		click(reset, R.id.reset_pwd_page_btn_save);
		waitForToast("两次输入密码不一致");
		// Matching three-character passwords get past the mismatch check and reach the length rule
		// instead.
		setText(reset, R.id.new_pwd_et_reset, "new");
		setText(reset, R.id.agin_pwd_et_reset, "new");
		click(reset, R.id.reset_pwd_page_btn_save);
		waitForToast("密码是由6-12位字母和数字组成");
		setText(reset, R.id.new_pwd_et_reset, "newpass1");
		setText(reset, R.id.agin_pwd_et_reset, "newpass1");
		click(reset, R.id.reset_pwd_page_btn_save);
		assertEquals(LoginActivity.class.getName(), waitForStart(reset).getComponent().getClassName());

		LoginActivity login = start(LoginActivity.class);
		setText(login, R.id.phone_number_et_login, PHONE);
		setText(login, R.id.pwd_et_login, "newpass1");
		click(login, R.id.login_page_btn_login);
		assertEquals(MainActivity.class.getName(), waitForStart(login).getComponent().getClassName());
	}

	@Test
	public void anUnknownPhoneIsRefusedAndTheCodeButtonComesBack() {
		LoginForgetPassActivity forget = start(LoginForgetPassActivity.class);
		setText(forget, R.id.forget_pwd_page_et_number, PHONE);
		// A code is requested for a known number, then the number is replaced by one with no
		// account before verifying, so the refusal comes from the verify step.
		click(forget, R.id.get_code_tv_forget_pwd);
		setText(forget, R.id.forget_pwd_page_et_number, "13900000009");
		setText(forget, R.id.forget_pwd_page_et_code, "123456");
		click(forget, R.id.find_pwd_page_btn_next);
		waitForToast("该手机号不存在");
		// After the refusal the code link shows its starting label again, so the user can ask for
		// another code.
		assertEquals("点击获取验证码", ((TextView) forget.findViewById(R.id.get_code_tv_forget_pwd)).getText().toString());
	}
}
