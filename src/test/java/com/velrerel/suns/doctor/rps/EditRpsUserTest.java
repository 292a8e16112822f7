/*
 * Drives the add-and-edit plan screen against the fake store's patients and plans. add opens the
 * screen in add mode and waits until the day's sixteen slot items are loaded and the loading
 * dialog is gone; every add-mode test starts from that state. The add tests check the first free
 * time offered, the patient lookup by phone, a new patient's registration and the saved plan
 * fields. The other tests check that the time wheels set the time, that each validation toast
 * appears, and that editing keeps the plan's time while changing its counts. planOf reads the
 * saved plan back, and submitExpecting clears old toasts before each save.
 */
package com.velrerel.suns.doctor.rps;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.common.DateUtils;
import com.velrerel.suns.doctor.utils.SPUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class EditRpsUserTest extends RpsTest {

	/** The screen as the queue's add button opens it, with the group's slots loaded */
	private EditRpsUserActivity add() {
		EditRpsUserActivity screen = start(EditRpsUserActivity.class,
				intent(EditRpsUserActivity.class).putExtra("type", "add"));
		// loadingDialog is checked for null first, because it only exists once loading has
		// started.
		waitFor(() -> screen.cycleItems.size() == 16 && screen.loadingDialog != null && !screen.loadingDialog.isShowing());
		return screen;
	}

	private static String text(EditRpsUserActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The group's plan of a patient, or null */
	private JsonObject planOf(String group, String patientId) {
		// A linear scan that returns the first plan matching both the group and the patient id.
		for (com.google.gson.JsonElement item : store.list("rps_plans")) {
			JsonObject plan = item.getAsJsonObject();
			if (plan.get("groupNum").getAsString().equals(group) && plan.get("patientId").getAsString().equals(patientId)) {
				return plan;
			}
		}
		return null;
	}

	@Test
	public void addsAKnownPatientsPlan() {
		// The group is read from preferences, so setting it before the screen opens decides the
		// group in which free slots are looked for.
		SPUtils.put(app, "group_num", "B组");
		EditRpsUserActivity screen = add();
		String today = DateUtils.getToday();
		assertEquals("添加患者-治疗计划", text(screen, R.id.common_title_text));
		// nothing taken in B组: 08:00 and ten minutes, today
		assertEquals(today + " 08:10", text(screen, R.id.treatment_plan_time));

		setText(screen, R.id.treatment_plan_patient_phone, "13900000001");
		// A phone number already in the store fills in the patient's details, so no name or ID
		// card is asked for.
		waitFor(() -> screen.detailLayout.getVisibility() == View.VISIBLE);
		assertEquals("王芳", text(screen, R.id.rpsuser_fragemnt_username_text));
		assertEquals("女", text(screen, R.id.rpsuser_fragment_usersex_text));
		click(screen, R.id.treatment_plan_add_button);
		waitForToast("添加成功");
		assertTrue(screen.isFinishing());
		JsonObject plan = planOf("B组", "1");
		// The store keeps the time in seconds while parseTime gives milliseconds, so it is divided
		// by 1000.
		assertEquals(DateUtils.parseTime(today + " 08:10", "yyyy-MM-dd HH:mm") / 1000, plan.get("time").getAsLong());
		assertEquals("90", plan.get("totalCount").getAsString());
		assertEquals("90", plan.get("buyCount").getAsString());
		assertEquals("30", plan.get("courseCount").getAsString());
		assertEquals("0", plan.get("intervalDays").getAsString());
		assertEquals("2", plan.get("planName").getAsString());
	}

	@Test
	public void addsANewPatientAndThePlan() {
		EditRpsUserActivity screen = add();
		String today = DateUtils.getToday();
		// the last taken slot in A组 is at 10 o'clock
		assertEquals(today + " 10:50", text(screen, R.id.treatment_plan_time));
		setText(screen, R.id.treatment_plan_patient_phone, "13600000009");
		// An unknown number shows the new-patient toast and opens the name and ID fields.
		waitForToast("新患者，请填写姓名和身份证号");
		assertEquals(View.VISIBLE, screen.editLayout.getVisibility());
		setText(screen, R.id.treatment_plan_patient_name, "吴静");
		setText(screen, R.id.treatment_plan_patient_id, "110105198501010071");
		click(screen, R.id.treatment_plan_add_button);
		waitForToast("添加成功");
		JsonObject patient = store.find("rps_patients", "idCard", "110105198501010071");
		assertEquals("吴静", patient.get("name").getAsString());
		assertEquals("男", patient.get("sex").getAsString());
		assertEquals("13600000009", patient.get("phone").getAsString());
		JsonObject plan = planOf("A组", patient.get("id").getAsString());
		assertEquals(DateUtils.parseTime(today + " 10:50", "yyyy-MM-dd HH:mm") / 1000, plan.get("time").getAsLong());
		assertEquals("2", plan.get("status").getAsString());
	}

	/** Drags a wheel up by a little more than one item and lets it settle */
	private static void turn(RpsPickView wheel) {
		// With a height of 500 the step is 100 px while items sit about 83 px apart, so the wheel
		// moves by one item once it settles.
		float step = wheel.getHeight() / 5f; // the items are height / 5 / 1.2 apart
		wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
		wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 100 - step, 0));
		wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 100 - step, 0));
		// scrollTask is cleared when the settling scroll ends, so the selection is final only
		// after this.
		waitFor(() -> wheel.scrollTask == null);
	}

	@Test
	public void theWheelsSetTheTime() {
		EditRpsUserActivity screen = add();
		turn(screen.dayPicker);
		turn(screen.hourPicker);
		turn(screen.minutePicker);
		// Each wheel moves one step forward, so today 10:50 becomes tomorrow 11:51.
		assertEquals(DateUtils.getDate(1) + " 11:51", text(screen, R.id.treatment_plan_time));
	}

	private void submitExpecting(EditRpsUserActivity screen, String message) {
		// Clears earlier toasts so that a toast left by the previous attempt cannot satisfy the
		// wait.
		ShadowToast.reset();
		click(screen, R.id.treatment_plan_add_button);
		waitForToast(message);
	}

	@Test
	public void aNewPatientIsCheckedBeforeTheScreenSendsIt() {
		EditRpsUserActivity screen = add();
		// The fields for a new patient are shown directly, so the name check runs without a phone
		// lookup first.
		screen.editLayout.setVisibility(View.VISIBLE);
		submitExpecting(screen, "用户姓名为空，请检查填写！");
		setText(screen, R.id.treatment_plan_patient_name, "吴静");
		setText(screen, R.id.treatment_plan_patient_phone, "1360000");
		setText(screen, R.id.treatment_plan_patient_id, "110105198501010071");
		submitExpecting(screen, "电话错误");
		setText(screen, R.id.treatment_plan_patient_phone, "13600000009");
		waitForToast("新患者，请填写姓名和身份证号");
		setText(screen, R.id.treatment_plan_patient_id, "110105198501010070");
		submitExpecting(screen, "身份证校验码无效");
		// 王芳 is treated at 08:30
		setText(screen, R.id.treatment_plan_patient_id, "110105198501010071");
		// Hour index 1 with minute 30 selects a time already taken by another patient's plan, so
		// the slot check must refuse it.
		screen.hourPicker.setSelected(1);
		screen.minutePicker.setSelected(30);
		submitExpecting(screen, "这个时段已经被占用");
		screen.minutePicker.setSelected(31);
		// This ID number belongs to a patient already in the store.
		setText(screen, R.id.treatment_plan_patient_id, "110105196503120021");
		submitExpecting(screen, "该身份证已被注册");
		// Every attempt was refused, so the store still has its five patients and five plans.
		assertEquals(5, store.list("rps_patients").size());
		assertEquals(5, store.list("rps_plans").size());
	}

	@Test
	public void theCountsAreChecked() {
		EditRpsUserActivity screen = add();
		setText(screen, R.id.treatment_plan_patient_phone, "13900000002");
		waitFor(() -> screen.detailLayout.getVisibility() == View.VISIBLE);
		// The checks fire in order: a total of zero, a total below the course count, then a total
		// below the bought count, then an empty total.
		screen.totalCountPicker.setStartNum("0");
		submitExpecting(screen, "预计总次数不能为0");
		screen.totalCountPicker.setStartNum("20");
		submitExpecting(screen, "预计总次数不能小于本次疗程治疗次数");
		screen.intervalPicker.setStartNum("20");
		submitExpecting(screen, "预计总次数不能小于购买次数");
		screen.totalCountPicker.setStartNum("");
		submitExpecting(screen, "预计总次数为空，请检查填写！");
		// None of the refused saves changed the existing plan.
		assertEquals("30", plan("2").get("totalCount").getAsString());
	}

	@Test
	public void editsAPlan() {
		// The plan's time is in seconds; the screen shows it in the time label and preselects the
		// hour and minute wheels from it.
		RpsPlan plan = new Gson().fromJson("{id: '2', patientId: '2', name: '李强', sex: '男', time: '1709341200',"
				+ " totalCount: '30', doneCount: '5', buyCount: '30', courseCount: '10', intervalDays: '0',"
				+ " planName: '1', status: '2', backupPhone: ''}", RpsPlan.class);
		EditRpsUserActivity screen = start(EditRpsUserActivity.class,
				intent(EditRpsUserActivity.class).putExtra("type", "edit").putExtra("rpsinfo", plan));
		waitFor(() -> screen.cycleItems.size() == 16);
		assertEquals("编辑患者-计划信息", text(screen, R.id.common_title_text));
		assertEquals("2024-03-02 09:00", text(screen, R.id.treatment_plan_time));
		// Thirty sessions in total with five done leaves 25, which the hint shows after the plan
		// number.
		assertEquals("计划-1\t\t\t\t已完成：5次\t\t\t\t剩余：25次", text(screen, R.id.treatment_plan_hint));
		assertEquals("09", screen.hourPicker.getCurrSelected());
		assertEquals("00", screen.minutePicker.getCurrSelected());

		setText(screen, R.id.rpsuser_fragment_second_phone, "1370000");
		submitExpecting(screen, "备用电话不正确");
		setText(screen, R.id.rpsuser_fragment_second_phone, "");
		screen.totalCountPicker.setStartNum("40");
		screen.intervalPicker.setStartNum("12");
		// No dialog exists before the click, so the one read afterwards must be the confirmation
		// this save opens.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		click(screen, R.id.treatment_plan_add_button);
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("修改成功");
		assertEquals("40", plan("2").get("totalCount").getAsString());
		// The value set on intervalPicker is what is saved as courseCount.
		assertEquals("12", plan("2").get("courseCount").getAsString());
		// The wheels were not touched, so the saved time is unchanged, and no new plan was added.
		assertEquals("1709341200", plan("2").get("time").getAsString());
		assertEquals(5, store.list("rps_plans").size());
	}
}
