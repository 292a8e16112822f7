/*
 * Tests the doctor sign-up path: the type screen with its registered counts, the sign-up form with
 * its SMS code, password rules and server refusals, and the agreement screen. The form is opened
 * with type_id 1, the value the type screen passes for doctors. A successful sign-up hands the new
 * account to the profile screen as UserInfo, and results are checked against the doctor records in
 * the store.
 */
package com.velrerel.suns.doctor.regist;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velrerel.suns.doctor.AppTest;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.entity.UserInfo;
import com.velrerel.suns.doctor.regist.activity.RegistActivity;
import com.velrerel.suns.doctor.regist.activity.RegistSelectTypeActivity;
import com.velrerel.suns.doctor.regist.activity.RegistSetInfoActivity;
import com.velrerel.suns.doctor.regist.activity.RegistStatementActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DoctorSignUpTest extends AppTest {

	private RegistActivity openSignUp() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegistActivity.class);
		intent.putExtra("type_id", "1");
		return start(RegistActivity.class, intent);
	}

	/**
	 * Sets all four fields together. Later steps call it again with new values instead of clearing
	 * the fields.
	 */
	private static void fill(RegistActivity regist, String phone, String code, String pwd, String confirm) {
		setText(regist, R.id.et_regist_phone, phone);
		setText(regist, R.id.et_regist_validate, code);
		setText(regist, R.id.et_regist_pass, pwd);
		setText(regist, R.id.et_regist_confirm, confirm);
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void typeScreenShowsTheCountsAndOnlyDoctorsSignUp() {
		// Counts stored doctors by type, using the type as an array index. Type 1 feeds the doctor
		// count with a fixed 316 added, types 2 and 3 together give the institution count, and
		// type 4 gives the student count; for example, three type 1 doctors make the doctor figure
		// 319.
		int[] counts = new int[10];
		for (JsonElement doctor : store.list("doctors")) {
			counts[Integer.parseInt(doctor.getAsJsonObject().get("type").getAsString())]++;
		}
		String expected = "已注册" + (316 + counts[1]) + "位专业医师，" + (counts[2] + counts[3]) + "家专业机构，"
				+ counts[4] + "位医学生";
		RegistSelectTypeActivity types = start(RegistSelectTypeActivity.class);
		// The counts arrive from a request, so the test polls until the label shows the expected
		// text.
		waitFor(() -> expected.equals(text(types, R.id.tv_regist_count)));
		click(types, R.id.tv_regist_student);
		waitForToast("暂未不支持此功能！");
		click(types, R.id.tv_regist_doctor);
		Intent next = waitForStart(types);
		assertEquals(RegistActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("type_id"));
	}

	@Test
	public void signUpSendsACodeCreatesTheAccountAndOpensTheProfile() {
		RegistActivity regist = openSignUp();
		setText(regist, R.id.et_regist_phone, "13900000101");
		click(regist, R.id.tv_regist_validate);
		// The countdown text shows the request went out. The store only holds the code once the
		// request is handled, hence the second wait.
		waitFor(() -> "60s后可重新获取".equals(text(regist, R.id.tv_regist_validate)));
		waitFor(() -> store.smsCode("13900000101") != null);
		fill(regist, "13900000101", store.smsCode("13900000101"), "abc123", "abc123");
		// With the two passwords equal the register button is clickable; the bad-input test checks
		// that it is not clickable when they differ.
		assertTrue(regist.findViewById(R.id.btn_regist_regist).isClickable());
		click(regist, R.id.btn_regist_regist);
		Intent next = waitForStart(regist);
		assertEquals(RegistSetInfoActivity.class.getName(), next.getComponent().getClassName());
		JsonObject doctor = store.doctor("13900000101");
		UserInfo info = (UserInfo) next.getSerializableExtra("userInfo");
		assertEquals(doctor.get("id").getAsString(), info.getId());
		assertEquals("13900000101", info.getTelphone());
		assertEquals("abc123", doctor.get("password").getAsString());
		assertEquals("1", doctor.get("type").getAsString());
		assertEquals("0", doctor.get("status").getAsString());
	}

	@Test
	public void badInputAndServerRefusalsShowTheirMessages() {
		RegistActivity regist = openSignUp();
		setText(regist, R.id.et_regist_phone, "1380000");
		click(regist, R.id.tv_regist_validate);
		waitForToast("请输入正确的手机号码");
		// a registered number gets no code, and the link counts down from the failure
		setText(regist, R.id.et_regist_phone, "13800000001");
		click(regist, R.id.tv_regist_validate);
		waitForToast("该手机号码已注册！");
		waitFor(() -> text(regist, R.id.tv_regist_validate).startsWith("获取失败("));
		// the register button stays off while the passwords differ
		fill(regist, "13900000102", "123456", "abc123", "abc124");
		assertFalse(regist.findViewById(R.id.btn_regist_regist).isClickable());
		// ab_12 is too short and contains an underscore, so it breaks the password rule.
		fill(regist, "13900000102", "123456", "ab_12", "ab_12");
		click(regist, R.id.btn_regist_regist);
		waitForToast("密码为6-12位，由字母或数字组成！");
		// no code was sent to this number
		fill(regist, "13900000102", "123456", "abc123", "abc123");
		click(regist, R.id.btn_regist_regist);
		waitForToast("验证码错误！");
		// A number that already has an account is refused. At the end no doctor exists for the
		// number used in the failed attempts.
		fill(regist, "13800000001", "123456", "abc123", "abc123");
		click(regist, R.id.btn_regist_regist);
		waitForToast("此号码已注册！");
		assertEquals(null, store.doctor("13900000102"));
	}

	@Test
	public void agreementShowsItsText() {
		RegistActivity regist = openSignUp();
		click(regist, R.id.tv_regist_protocol);
		Intent next = waitForStart(regist);
		assertEquals(RegistStatementActivity.class.getName(), next.getComponent().getClassName());
		RegistStatementActivity statement = start(RegistStatementActivity.class, next);
		assertTrue(text(statement, R.id.tv_protocol).startsWith("用户注册协议"));
	}
}
