/*
 * Completes an organisation user's profile screen for a user record placed directly in the fake
 * store. It checks the refusals in order: first with the text fields alone, then with the birthday
 * and gender set but no avatar. The avatar arrives through a gallery pick followed by a crop step.
 * Success is judged by the success dialog and by the fields and avatar file written back to the
 * same store record.
 */
package com.velrerel.suns.doctor.regist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.google.gson.JsonObject;
import com.velrerel.suns.doctor.AppTest;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.model.AccountInfo;
import com.velrerel.suns.doctor.regist.activity.RegistOrgUserActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The organisation user's profile: name, department, ID card, gender and avatar */
public class RegistOrgUserTest extends AppTest {

	@Test
	public void anOrganisationUserCompletesTheProfile() throws Exception {
		// This object is added to the store's list itself, so the fields the screen saves can be
		// read from it at the end.
		JsonObject user = new JsonObject();
		String id = store.nextId("doctors");
		user.addProperty("id", id);
		user.addProperty("type", "2");
		user.addProperty("telphone", "13700000201");
		store.list("doctors").add(user);
		RegistOrgUserActivity screen = start(RegistOrgUserActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RegistOrgUserActivity.class).putExtra("userInfo",
						new AccountInfo(id, "2")));
		assertEquals("基本信息", RegistChainTest.text(screen, R.id.title_tv));
		setText(screen, R.id.username_input, "王主任");
		setText(screen, R.id.department, "医务处");
		setText(screen, R.id.id_card, "110101199001011234");
		// The three text fields alone are not enough; saving must still be refused.
		click(screen, R.id.confirm_btn);
		waitForToast("请完善您的信息");

		// The profession row opens the birthday date dialog, whose default date is accepted as it
		// stands.
		click(screen, R.id.input_profession);
		AlertDialog birthday = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("出生日期", shadowOf(birthday).getTitle().toString());
		birthday.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> !birthday.isShowing());

		click(screen, R.id.photo_anchor_layout);
		// Choosing female here is what later makes the saved gender "2".
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.female).performClick();
		click(screen, R.id.confirm_btn);
		waitForToast("请选择头像");

		click(screen, R.id.avatar);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.select_from_gallery).performClick();
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(RegistChainTest.picture())));
		// The crop step returns an empty intent, so the cropped picture is put in place as
		// small.jpg under external storage before that result arrives.
		File cropped = new File(Environment.getExternalStorageDirectory(), "small.jpg");
		cropped.getParentFile().mkdirs();
		Files.copy(RegistChainTest.picture().toPath(), cropped.toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
		click(screen, R.id.confirm_btn);
		// Waits for the success dialog with the pending-review message, since saving and uploading
		// finish asynchronously.
		waitFor(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog.isShowing() && "注册成功，请等待审核！".equals(shadowOf(dialog).getMessage().toString());
		});
		assertEquals("王主任", user.get("user_name").getAsString());
		assertEquals("医务处", user.get("department").getAsString());
		assertEquals("110101199001011234", user.get("id_card").getAsString());
		assertEquals("2", user.get("gender").getAsString());
		assertTrue(store.files.containsKey("avatar_" + id + ".jpg"));
	}
}
