/*
 * Drives the second sign-up chain screen by screen against the fake store, reading SMS codes and
 * saved doctors back from it. Each step waits for the screen's next started intent and hands it to
 * the following screen by hand. For chooser screens, the pick and edit helpers start the child
 * screen themselves and deliver its result to the parent. The other tests check each screen's
 * refusals: a bad or taken number, a wrong code, the name and password rules, the department-phone
 * field and the identity fields. sendCertificates fills all seven image slots and waits for the
 * review notice, and picture supplies the local image file used as every upload.
 */
package com.velrerel.suns.doctor.regist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velrerel.suns.doctor.AppTest;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.entity.UserInfo;
import com.velrerel.suns.doctor.login.activity.LoginActivity;
import com.velrerel.suns.doctor.regist.activity.EditInfoActivity;
import com.velrerel.suns.doctor.regist.activity.RegistAuthPerfectActivity;
import com.velrerel.suns.doctor.regist.activity.RegistAuthenticationActivity;
import com.velrerel.suns.doctor.regist.activity.RegistAuthenticationFinishActivity;
import com.velrerel.suns.doctor.regist.activity.RegistDetailActivity;
import com.velrerel.suns.doctor.regist.activity.RegistInfoPerfectActivity;
import com.velrerel.suns.doctor.regist.activity.RegistSimpleActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The other sign-up chain: phone and code, name and password, the full profile, the certificates */
public class RegistChainTest extends AppTest {

	/**
	 * The seven certificate slots, which sendCertificates clicks in this order; each one filled
	 * becomes one entry in the doctor's "certificates" array, hence the count of 7 asserted after
	 * sending.
	 */
	private static final int[] SLOTS = { R.id.iv_item_work, R.id.iv_item_position, R.id.iv_item_practice,
			R.id.iv_item_identity, R.id.iv_item_identity1, R.id.iv_item_degree, R.id.iv_item_hospital };

	@Test
	public void aNewDoctorGivesTheFullProfileAndSendsTheCertificates() throws Exception {
		// This number must not be registered yet, or asking for a code fails as in
		// aTakenNumberOrAWrongCodeIsRefused.
		String phone = "13700000101";
		RegistSimpleActivity simple = start(RegistSimpleActivity.class);
		setText(simple, R.id.regist_phonenumber_et, phone);
		click(simple, R.id.tv_Obtaincode);
		// The code exists only once the screen's request reaches the fake store, so the test polls
		// for it and then types the same code back.
		waitFor(() -> store.smsCode(phone) != null);
		setText(simple, R.id.tv_inputcode, store.smsCode(phone));
		click(simple, R.id.regis_phone_btn_next);
		// The next screen is not launched by the test environment, so its intent is taken here and
		// passed to start by hand.
		Intent toDetail = waitForStart(simple);

		RegistDetailActivity detail = start(RegistDetailActivity.class, toDetail);
		setText(detail, R.id.et_regist_name, "赵明");
		setText(detail, R.id.set_pwd_et_regist, "abc123");
		setText(detail, R.id.sure_pwd_et_regist, "abc123");
		click(detail, R.id.regis_name_btn_next);
		Intent toProfile = waitForStart(detail);
		// The JsonObject is the store's own record, so fields the later screens save can be
		// asserted on it afterwards.
		JsonObject doctor = store.doctor(phone);
		assertEquals("abc123", doctor.get("password").getAsString());

		RegistInfoPerfectActivity profile = start(RegistInfoPerfectActivity.class, toProfile);
		assertEquals("赵明", text(profile, R.id.tv_info_name));
		// Saving with nothing chosen must be refused with the incomplete-information toast.
		click(profile, R.id.ll_save);
		waitForToast("信息不完整");
		click(profile, R.id.ll_info_hospital);
		// A nested choice: row 0 of the first list opens a second list, row 1 there opens a third,
		// and row 0 of that list is the final choice. The saved province, city and hospital fields
		// checked below come from this path.
		pick(profile, 0, 1, 0);
		click(profile, R.id.ll_info_department);
		pick(profile, 2);
		click(profile, R.id.ll_info_position);
		pick(profile, 2);
		click(profile, R.id.ll_info_years);
		// Row 29 is the thirtieth entry; it is shown as the thirty-years-and-over label and saved
		// as "30".
		pick(profile, 29);
		click(profile, R.id.ll_info_begoodat);
		edit(profile, R.id.et_multi_content, "肿瘤疼痛的规范化治疗");
		assertEquals("北京大学第三医院", text(profile, R.id.tv_info_hospital));
		assertEquals("30年以上", text(profile, R.id.tv_info_years));
		click(profile, R.id.ll_save);
		// Every field is now filled, so the only refusal left is the missing avatar.
		waitForToast("请选择头像");
		click(profile, R.id.ll_info_name);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.photo_pick_photo).performClick();
		// The two results must arrive in this order, because each one answers the next started
		// activity. First the gallery returns the local picture's URI, then the crop step returns
		// an 8 by 8 bitmap in the "data" extra.
		shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture())));
		shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		click(profile, R.id.ll_save);
		Intent toCertificates = waitForStart(profile);
		// Each pair is a store field and the value the picks and edits above must have saved.
		for (String[] field : new String[][] { { "user_name", "赵明" }, { "province", "1" }, { "city", "102" },
				{ "hospital_add", "1002" }, { "department", "3" }, { "staff_name", "3" },
				{ "practitioners_year", "30" }, { "introduction", "肿瘤疼痛的规范化治疗" } }) {
			assertEquals(field[1], doctor.get(field[0]).getAsString());
		}
		// The uploaded avatar is stored under a name built from the doctor's id.
		assertTrue(store.files.containsKey("avatar_" + doctor.get("id").getAsString() + ".jpg"));
		// The profile screen passes the chosen hospital, department and position names on to the
		// certificate screen in a UserInfo extra.
		UserInfo saved = (UserInfo) toCertificates.getSerializableExtra("userInfo");
		assertEquals("北京大学第三医院", saved.getHospitalInfo().getName());
		assertEquals("肿瘤科", saved.getDepartmentInfo().getName());
		assertEquals("主治医师", saved.getPositionInfo().getName());

		RegistAuthPerfectActivity certificates = start(RegistAuthPerfectActivity.class, toCertificates);
		click(certificates, R.id.btn_info_save);
		// Saving with empty slots must be refused before anything is sent.
		waitForToast("请将所需证件上传完整");
		sendCertificates(certificates);
		assertEquals(7, doctor.getAsJsonArray("certificates").size());
		// Accepting the review notice must lead to the login screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(LoginActivity.class.getName(), waitForStart(certificates).getComponent().getClassName());
	}

	@Test
	public void aTakenNumberOrAWrongCodeIsRefused() {
		RegistSimpleActivity simple = start(RegistSimpleActivity.class);
		setText(simple, R.id.regist_phonenumber_et, "1370000");
		click(simple, R.id.tv_Obtaincode);
		waitForToast("请输入正确的手机号码");
		setText(simple, R.id.regist_phonenumber_et, "13800000001");
		click(simple, R.id.tv_Obtaincode);
		waitFor(() -> text(simple, R.id.tv_Obtaincode).startsWith("获取失败"));
		setText(simple, R.id.tv_inputcode, "123456");
		click(simple, R.id.regis_phone_btn_next);
		waitForToast("该手机号码已注册");
		setText(simple, R.id.regist_phonenumber_et, "13700000102");
		click(simple, R.id.regis_phone_btn_next);
		waitForToast("验证失败");
	}

	@Test
	public void theNameAndPasswordAreCheckedBeforeSigningUp() {
		RegistDetailActivity detail = start(RegistDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RegistDetailActivity.class).putExtra("telNo",
						"13700000103"));
		setText(detail, R.id.et_regist_name, "赵明1");
		setText(detail, R.id.set_pwd_et_regist, "abc123");
		setText(detail, R.id.sure_pwd_et_regist, "abc123");
		click(detail, R.id.regis_name_btn_next);
		waitForToast("姓名是不能包含除了汉字和字母之外的字符");
		setText(detail, R.id.et_regist_name, "赵明");
		setText(detail, R.id.set_pwd_et_regist, "abc");
		setText(detail, R.id.sure_pwd_et_regist, "abc");
		click(detail, R.id.regis_name_btn_next);
		waitForToast("密码是由6-12位字母和数字组成");
	}

	@Test
	public void theDepartmentPhoneMustBeAMobileNumber() {
		EditInfoActivity edit = start(EditInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), EditInfoActivity.class).putExtra("requestCode", "23"));
		assertEquals("科室电话", text(edit, R.id.tv_title));
		setText(edit, R.id.et_single_content, "010-6915");
		assertFalse(edit.findViewById(R.id.tv_save_content).isClickable());
		setText(edit, R.id.et_single_content, "13812345678");
		assertTrue(edit.findViewById(R.id.tv_save_content).isClickable());
	}

	@Test
	public void theIdentityStepChecksItsFieldsAndLeadsToTheCertificates() throws Exception {
		RegistAuthenticationActivity identity = start(RegistAuthenticationActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RegistAuthenticationActivity.class).putExtra("id",
						"2"));
		// Submitting with every field empty gives the incomplete-information toast.
		click(identity, R.id.regis_authentication_btn_next);
		waitForToast("信息不完整！");
		// Each row breaks exactly one field, the name, the ID number or the phone, and names the
		// toast that field must raise.
		for (String[] entry : new String[][] { { "Zhao", "110101199001011234", "13812345678", "姓名应为汉字！" },
				{ "赵明", "1101011990", "13812345678", "请按正确格式输入身份证号码！" },
				{ "赵明", "110101199001011234", "17812345678", "请输入正确的手机号码！" } }) {
			setText(identity, R.id.name_et_auth, entry[0]);
			setText(identity, R.id.person_prove_et_auth, entry[1]);
			setText(identity, R.id.tellphone_et_auth, entry[2]);
			click(identity, R.id.regis_authentication_btn_next);
			waitForToast(entry[3]);
		}
		// The loop leaves a valid name and ID number with a bad phone, so fixing the phone alone
		// is enough to pass.
		setText(identity, R.id.tellphone_et_auth, "13812345678");
		click(identity, R.id.regis_authentication_btn_next);
		RegistAuthPerfectActivity certificates = start(RegistAuthPerfectActivity.class, waitForStart(identity));
		sendCertificates(certificates);
		// The certificates are stored on the record whose id came in the "id" extra.
		assertEquals(7, store.find("doctors", "id", "2").getAsJsonArray("certificates").size());

		RegistAuthenticationFinishActivity finish = start(RegistAuthenticationFinishActivity.class);
		click(finish, R.id.regis_anthentication_finish_btn_next);
		// The finish screen's button must show a dialog.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Fills the seven slots from the gallery, saves, and waits for the review notice */
	private void sendCertificates(RegistAuthPerfectActivity certificates) throws Exception {
		// Each slot opens a popup whose choice button starts a picker. The picker's result, the
		// local picture, is delivered before the next slot is clicked.
		for (int slot : SLOTS) {
			click(certificates, slot);
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.popup_view_choice_btn).performClick();
			shadowOf(certificates).receiveResult(shadowOf(certificates).getNextStartedActivity(), Activity.RESULT_OK,
					new Intent().setData(Uri.fromFile(picture())));
		}
		click(certificates, R.id.btn_info_save);
		// The dialog can be null or an older one until the uploads finish, so this waits for a
		// showing dialog with the review message.
		waitFor(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && dialog.isShowing()
					&& "审核中,请耐心等待...".equals(shadowOf(dialog).getMessage().toString());
		});
	}

	/**
	 * Opens the list the parent started for a result, taps the row, and hands the answer back; a
	 * list whose tap opens a further list gets the next row there first.
	 */
	private static void pick(Activity parent, int... rows) throws Exception {
		// The child screen's class is read from the intent the parent started and loaded by
		// reflection, so one helper serves every list screen.
		Intent request = shadowOf(parent).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Activity list = start((Class<Activity>) Class.forName(request.getComponent().getClassName()), request);
		ListView listView = (ListView) list.findViewById(R.id.lv_content);
		// The list fills asynchronously, so this waits until there are more rows than the index
		// about to be tapped.
		waitFor(() -> listView.getAdapter().getCount() > rows[0]);
		listView.performItemClick(null, rows[0], 0);
		// The inner list's result is delivered to this list before this list's own result is read,
		// so nested choices complete from the innermost outward.
		if (rows.length > 1) {
			pick(list, Arrays.copyOfRange(rows, 1, rows.length));
		}
		// The list's result code and intent are whatever its tap set, and they go back to the
		// parent as the answer to the original request.
		shadowOf(parent).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}

	/** Enters the text in the edit screen the parent started and hands it back */
	private static void edit(Activity parent, int field, String value) {
		// The edit screen is started with the parent's own request so it opens as the field that
		// request asked for.
		Intent request = shadowOf(parent).getNextStartedActivity();
		EditInfoActivity edit = start(EditInfoActivity.class, request);
		setText(edit, field, value);
		click(edit, R.id.tv_save_content);
		shadowOf(parent).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
	}

	/**
	 * Copies the test resource into the app cache on every call, overwriting the previous copy;
	 * RegistOrgUserTest and GalleryScanTest use it too.
	 */
	static File picture() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "local.png");
		Files.copy(RegistChainTest.class.getResourceAsStream("/local.png"), file.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		return file;
	}

	/**
	 * Shared with RegistOrgUserTest; the view must be a TextView.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
