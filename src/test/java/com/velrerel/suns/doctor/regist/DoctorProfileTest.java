/*
 * Tests the profile screen that a newly signed-up doctor fills in before review. Before each test,
 * openProfile adds a fresh doctor to the store and opens the screen with a matching UserInfo. Each
 * field row starts a picker for a result. The helpers take that request from the profile's shadow,
 * start the picker from it, drive it, and feed the picker's result code and intent back into the
 * profile, since Robolectric does not pass results between activities itself. The first test
 * checks what the store holds after saving, and the second checks the refusals for a profile with
 * parts missing.
 */
package com.velrerel.suns.doctor.regist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velrerel.suns.doctor.AppTest;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.entity.UserInfo;
import com.velrerel.suns.doctor.login.activity.LoginActivity;
import com.velrerel.suns.doctor.regist.activity.RegistEditInfoActivity;
import com.velrerel.suns.doctor.regist.activity.RegistSelectInfoActivity;
import com.velrerel.suns.doctor.regist.activity.RegistSetInfoActivity;
import com.velrerel.suns.doctor.regist.entity.CommonInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DoctorProfileTest extends AppTest {

	private RegistSetInfoActivity profile;
	/**
	 * Id of the doctor added in openProfile, used to build its phone number and to find its stored
	 * record after saving.
	 */
	private String id;

	/** A doctor just signed up, as RegistActivity hands it on */
	@Before
	public void openProfile() {
		JsonObject doctor = new JsonObject();
		// Taking the next id and adding the doctor happen under the store's lock, so other code
		// locking the store cannot see or take that id in between.
		synchronized (store) {
			id = store.nextId("doctors");
			doctor.addProperty("id", id);
			doctor.addProperty("type", "1");
			// The phone number is 139000002 followed by the id; for example, id 12 gives
			// 13900000212, so each run gets its own number.
			doctor.addProperty("telphone", "139000002" + id);
			doctor.addProperty("status", "0");
			doctor.add("advs", new JsonArray());
			store.list("doctors").add(doctor);
		}
		UserInfo info = new UserInfo();
		info.setId(id);
		info.setTelphone("139000002" + id);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegistSetInfoActivity.class);
		intent.putExtra("userInfo", info);
		profile = start(RegistSetInfoActivity.class, intent);
	}

	/** Taps the row, runs the picker it opens through the given steps and hands back its result */
	private Activity openPicker(int row) {
		click(profile, row);
		// peek leaves the request queued, so returnResult can later take the same request with
		// getNextStartedActivityForResult.
		Intent request = shadowOf(profile).peekNextStartedActivityForResult().intent;
		// The class name decides which screen to start: a name ending in EditInfoActivity is the
		// text editor, and any other is the list picker.
		Class<? extends Activity> type = request.getComponent().getClassName().endsWith("EditInfoActivity")
				? RegistEditInfoActivity.class : RegistSelectInfoActivity.class;
		return start(type, request);
	}

	private void returnResult(Activity picker) {
		assertTrue(picker.isFinishing());
		// Takes the request the profile made and delivers the picker's result code and intent to
		// it, as the system would once the picker finishes.
		Intent request = shadowOf(profile).getNextStartedActivityForResult().intent;
		shadowOf(profile).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private void edit(int row, String text) {
		Activity edit = openPicker(row);
		setText(edit, R.id.et_single_content, text);
		click(edit, R.id.tv_save_content);
		returnResult(edit);
	}

	/** Taps the rows named, one list after another, returns the picker's result and the titles seen */
	private String pick(int row, String... names) {
		RegistSelectInfoActivity select = (RegistSelectInfoActivity) openPicker(row);
		ListView list = (ListView) select.findViewById(R.id.lv_content);
		// Builds a space-separated list of the page titles seen before each tap. For the hospital
		// this gives one title per level, as the first test checks.
		String titles = "";
		for (String name : names) {
			titles += ((TextView) select.findViewById(R.id.tv_title_title)).getText() + " ";
			int position = 0;
			// Scans the adapter from the top until an item's name equals the wanted one. The tap
			// may then load the next level into the same list.
			while (!((CommonInfo) list.getAdapter().getItem(position)).getName().equals(name)) {
				position++;
			}
			// A null view is passed, and the item listener receives the position as both position
			// and id.
			list.performItemClick(null, position, position);
		}
		returnResult(select);
		return titles.trim();
	}

	private String text(int id) {
		return ((TextView) profile.findViewById(id)).getText().toString();
	}

	private void chooseAvatar() {
		// The avatar takes two requests in turn: a gallery pick, whose content URI result leads to
		// a crop request, whose result carries an 8 by 8 bitmap in its data extra.
		click(profile, R.id.iv_info_header);
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.photo_pick_photo).performClick();
		Intent gallery = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap cropped = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
	}

	@Test
	public void pickedProfileAndAvatarAreSavedAndLoginFollows() {
		edit(R.id.ll_info_name, "王医生");
		assertEquals("选择省份 选择城市 选择医院", pick(R.id.ll_info_hospital, "北京市", "东城区", "北京协和医院"));
		pick(R.id.ll_info_department, "肿瘤科");
		edit(R.id.ll_info_departcall, "01069156000");
		pick(R.id.ll_info_position, "主治医师");
		chooseAvatar();
		assertEquals("王医生", text(R.id.tv_info_name));
		assertEquals("北京协和医院", text(R.id.tv_info_hospital));
		assertEquals("主治医师", text(R.id.tv_info_position));
		click(profile, R.id.ll_title_right_btn);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("审核中,请耐心等待...", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so that anything the button posted has run before the started
		// screen is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
		JsonObject doctor = store.find("doctors", "id", id);
		assertEquals("王医生", doctor.get("user_name").getAsString());
		// The store keeps ids for the picked names, so province, city, hospital, department and
		// position are checked as ids, not names.
		assertEquals("1", doctor.get("province").getAsString());
		assertEquals("101", doctor.get("city").getAsString());
		assertEquals("1001", doctor.get("hospital_add").getAsString());
		assertEquals("3", doctor.get("department").getAsString());
		assertEquals("01069156000", doctor.get("department_phone").getAsString());
		assertEquals("3", doctor.get("staff_name").getAsString());
		assertTrue(store.files.get("avatar_" + id + ".jpg").length > 0);
		assertTrue(doctor.get("d_user_img").getAsString().endsWith("/uploads/avatar_" + id + ".jpg"));
	}

	@Test
	public void incompleteProfileIsRefused() {
		// The department needs a hospital first, so tapping it now gives a toast instead of
		// opening a picker.
		click(profile, R.id.ll_info_department);
		waitForToast("请先选择您所在的医院");
		Activity edit = openPicker(R.id.ll_info_name);
		// Saving an empty edit only gives a toast, and this editor's result is never fed back to
		// the profile.
		click(edit, R.id.tv_save_content);
		waitForToast("请输入内容！");
		click(profile, R.id.ll_title_right_btn);
		waitForToast("信息不完整");
		edit(R.id.ll_info_name, "王医生");
		pick(R.id.ll_info_hospital, "广东省", "深圳市", "深圳市人民医院");
		pick(R.id.ll_info_department, "儿科");
		edit(R.id.ll_info_departcall, "075583366388");
		pick(R.id.ll_info_position, "住院医师");
		click(profile, R.id.ll_title_right_btn);
		// With everything but the avatar filled in, saving is still refused, and the stored
		// doctor's user_name stays unset.
		waitForToast("请选择头像");
		assertEquals(null, store.find("doctors", "id", id).get("user_name"));
	}
}
