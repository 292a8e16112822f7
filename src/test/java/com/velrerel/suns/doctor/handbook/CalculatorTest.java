/*
 * Drives each calculator screen through its inputs and checks the text it shows. Depending on the
 * screen, bad input is reported either in an alert dialog, read by dialogMessage, or in a toast.
 * assertResult checks the shared pattern: after a good calculation the button is hidden in favour
 * of the result, and editing the named field swaps them back. popupView finds views of a popup
 * window, which lives in its own window root rather than under the activity.
 */
package com.velrerel.suns.doctor.handbook;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velrerel.suns.doctor.AppTest;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.handbook.activity.AddNaActivity;
import com.velrerel.suns.doctor.handbook.activity.AddWaterActivity;
import com.velrerel.suns.doctor.handbook.activity.BloodGasAnalyseActivity;
import com.velrerel.suns.doctor.handbook.activity.BodyAreaActivity;
import com.velrerel.suns.doctor.handbook.activity.ChildPughActivity;
import com.velrerel.suns.doctor.handbook.activity.CreatinineActivity;
import com.velrerel.suns.doctor.handbook.activity.DiabetesDietActivity;
import com.velrerel.suns.doctor.handbook.activity.DrugSpeedActivity;
import com.velrerel.suns.doctor.handbook.activity.InsulinQuantityActivity;
import com.velrerel.suns.doctor.handbook.activity.StatisticsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The medical calculators of the tool list (my/activity/ToolListActivity starts each one with no
 * extras): a bad field shows its message, good input shows the result, and changing an input
 * brings the calculate button back.
 */
public class CalculatorTest extends AppTest {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Result shown in place of the button; an edit of the given field brings the button back */
	private static void assertResult(Activity activity, int button, int result, String expected, int field) {
		assertEquals(expected, text(activity, result));
		assertFalse(shown(activity, button));
		// Any edit counts; "1" is only a parsable number, so the check is about the change and not
		// the value.
		setText(activity, field, "1");
		assertTrue(shown(activity, button));
		assertFalse(shown(activity, result));
	}

	@Test
	public void bodyAreaByStevensonAndByMosteller() {
		BodyAreaActivity screen = start(BodyAreaActivity.class);
		// With both fields empty, this screen rejects the input in a dialog rather than a toast.
		click(screen, R.id.btn_calculate);
		assertEquals("请填写正确的数字", dialogMessage());

		setText(screen, R.id.et_height, "170");
		setText(screen, R.id.et_body_weight, "60");
		click(screen, R.id.btn_calculate);
		// Default model: 0.0061 × 170 + 0.0128 × 60 − 0.1529 = 1.652, shown as 1.65.
		assertEquals("体表面积：1.65 m²", text(screen, R.id.tv_body_area_result));
		// Switching model counts as a change, so the button comes back before the second
		// calculation.
		click(screen, R.id.ctv_model_two);
		assertTrue(shown(screen, R.id.btn_calculate));
		click(screen, R.id.btn_calculate);
		// Mosteller: √(170 × 60 / 3600) = 1.683, shown as 1.68.
		assertResult(screen, R.id.btn_calculate, R.id.tv_body_area_result, "体表面积：1.68 m²", R.id.et_height);
	}

	@Test
	public void fluidForASodiumSolutionAndForADay() {
		AddWaterActivity screen = start(AddWaterActivity.class);
		setText(screen, R.id.et_voluem, "500");
		// "7x" does not parse, so this screen answers with a toast.
		setText(screen, R.id.et_water_na, "7x");
		click(screen, R.id.btn_water_calculate);
		waitForToast("请输入正确的数字");

		setText(screen, R.id.et_water_na, "77");
		click(screen, R.id.btn_water_calculate);
		assertEquals("需加入10%氯化钠：23.56 ml（氯化钠 2.36 g）", text(screen, R.id.tv_water_result));

		click(screen, R.id.ctv_water_model_three);
		assertTrue(shown(screen, R.id.ll_add_water_panel_three));
		setText(screen, R.id.et_sodium_df, "50");
		setText(screen, R.id.et_water_df, "1000");
		setText(screen, R.id.et_weight_three, "20");
		click(screen, R.id.btn_water_calculate);
		// For 20 kg, the 1500 ml daily need plus the 1000 ml deficit gives 2500 ml, and 2500 / 24
		// = 104.17 ml/h; 95 mmol over 2.5 l gives 38 mmol/l.
		assertResult(screen, R.id.btn_water_calculate, R.id.tv_water_result, "生理需要量：1500.00 ml/24h\n"
				+ "总液量：2500.00 ml/24h（104.17 ml/h）\n总钠：95.00 mmol，液体含钠 38.00 mmol/L", R.id.et_water_df);
	}

	@Test
	public void sodiumDeficitChecksEachField() {
		AddNaActivity screen = start(AddNaActivity.class);
		// The fields are checked in order (target sodium, measured sodium, weight), and each field
		// that is empty or does not parse stops at its own toast.
		click(screen, R.id.btn_calculate);
		waitForToast("填写正确目标血钠值");
		setText(screen, R.id.et_target_na, "130");
		click(screen, R.id.btn_calculate);
		waitForToast("填写正确实际血钠值");
		setText(screen, R.id.et_na, "120");
		// "6o" ends in the letter o, so the weight fails to parse.
		setText(screen, R.id.et_weight, "6o");
		click(screen, R.id.btn_calculate);
		waitForToast("填写正确目体重");

		setText(screen, R.id.et_weight, "60");
		click(screen, R.id.btn_calculate);
		// (130 − 120) × 60 × 0.6 = 360 mmol; 360 / 17 = 21.18 g of salt, and 360 / 513 × 1000 =
		// 701.75 ml of the 3% solution.
		assertResult(screen, R.id.btn_calculate, R.id.tv_result,
				"缺钠量：360.00 mmol\n折合氯化钠：21.18 g\n需3%氯化钠：701.75 ml", R.id.et_na);
	}

	@Test
	public void bloodGasShowsTheAnalysisInAPopup() {
		BloodGasAnalyseActivity screen = start(BloodGasAnalyseActivity.class);
		int[] fields = { R.id.et_ph, R.id.et_pco2, R.id.et_po2, R.id.et_hco3, R.id.et_gas_na, R.id.et_k, R.id.et_cl,
				R.id.et_lactate, R.id.et_albumin };
		// There are eight values for nine fields, so the loop leaves the last field, albumin,
		// empty, and that alone brings the toast.
		String[] values = { "7.25", "28", "90", "13", "140", "3.0", "105", "1.5" };
		for (int i = 0; i < fields.length - 1; i++) {
			setText(screen, fields[i], values[i]);
		}
		click(screen, R.id.btn_calculate);
		waitForToast("填写正确的数字");

		setText(screen, R.id.et_albumin, "40");
		click(screen, R.id.btn_calculate);
		// From the inputs: expected PaCO2 is 1.5 × 13 + 8 = 27.5 ± 2, which takes in the entered
		// 28; AG is 140 − 105 − 13 = 22; albumin 40 leaves it unchanged; and the potential HCO3-
		// is 13 + (22 − 12) = 23.
		assertEquals("pH 7.25：酸血症\n代谢性酸中毒，预计PaCO2 25.50~29.50 mmHg，呼吸代偿适当\n"
				+ "AG：22.00 mmol/L，白蛋白校正AG：22.00 mmol/L\n高AG代谢性酸中毒，潜在HCO3-：23.00 mmol/L\n"
				+ "PaO2：正常\n乳酸：正常\n血钾：低钾血症", ((TextView) popupView(R.id.tv_pop_result)).getText().toString());
		// While the popup shows, the activity window is dimmed to alpha 0.7, and the popup's OK
		// button restores full opacity.
		assertEquals(0.7f, screen.getWindow().getAttributes().alpha, 0.001f);
		popupView(R.id.tv_ok).performClick();
		assertEquals(1f, screen.getWindow().getAttributes().alpha, 0.001f);
	}

	private static View popupView(int id) {
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		// A popup window is its own view root, so every root known to the window manager is
		// searched for the id.
		for (String name : windows.getViewRootNames()) {
			View view = windows.getRootView(name).findViewById(id);
			if (view != null) {
				return view;
			}
		}
		throw new AssertionError("no popup");
	}

	@Test
	public void childPughSumsTheFiveScores() {
		ChildPughActivity screen = start(ChildPughActivity.class);
		// With nothing chosen, each of the five criteria scores 1, for the minimum total of 5.
		click(screen, R.id.child_pugh_calculated_btn);
		assertEquals("5分", text(screen, R.id.child_pugh_score));
		assertEquals("A级（肝功能良好）", text(screen, R.id.child_pugh_grade));

		click(screen, R.id.child_pugh_bilirubin_3);
		// Bilirubin option 3 adds 2 and ascites option 2 adds 1 to the base 5, giving 8.
		click(screen, R.id.child_pugh_ascites_2);
		click(screen, R.id.child_pugh_calculated_btn);
		assertEquals("8分", text(screen, R.id.child_pugh_score));
		assertEquals("B级（肝功能中等）", text(screen, R.id.child_pugh_grade));
	}

	@Test
	public void diabetesDietForTheChosenActivity() {
		DiabetesDietActivity screen = start(DiabetesDietActivity.class);
		setText(screen, R.id.base_et_calculated_tp_1, "170");
		// Only the height is filled, so the missing weight brings the dialog.
		click(screen, R.id.base_btn_calculated);
		assertEquals("请填写正确的数字", dialogMessage());

		setText(screen, R.id.base_et_calculated_tp_2, "65");
		click(screen, R.id.base_rb_calculated_option_3);
		click(screen, R.id.base_btn_calculated);
		// The standard weight is 170 − 105 = 65 kg. Activity option 3 gives 65 × 35 = 2275 kcal,
		// and 2275 / 90 = 25.28 exchanges. 60%, 15% and 25% of the calories at 4, 4 and 9 kcal/g
		// give 341.25 g, 85.31 g and 63.19 g.
		assertEquals("标准体重：65.00 kg（正常）\n每日总热量：2275.00 kcal（25.28 个交换份）\n碳水化合物：341.25 g\n"
				+ "蛋白质：85.31 g\n脂肪：63.19 g", text(screen, R.id.base_tv_calculated_result));
		// Unlike the screens checked with assertResult, this one keeps its button visible beside
		// the result, while a later edit still hides the result.
		assertTrue(shown(screen, R.id.base_btn_calculated));
		setText(screen, R.id.base_et_calculated_tp_2, "66");
		assertFalse(shown(screen, R.id.base_tv_calculated_result));
	}

	@Test
	public void drugSpeedForTheChosenDripSet() {
		DrugSpeedActivity screen = start(DrugSpeedActivity.class);
		setText(screen, R.id.drug_speed_dose, "200");
		setText(screen, R.id.drug_speed_concentration_et, "40");
		setText(screen, R.id.drug_speed_volumn, "245");
		// "1OO" is written with capital letters O, so the time fails to parse.
		setText(screen, R.id.drug_speed_time, "1OO");
		click(screen, R.id.base_btn_calculated);
		assertEquals("请填写正确的数字", dialogMessage());

		setText(screen, R.id.drug_speed_time, "100");
		click(screen, R.id.base_rb_calculated_option_3);
		click(screen, R.id.base_btn_calculated);
		// 245 ml plus 200 mg / 40 = 5 ml of drug makes 250 ml. Over 100 min that is 150 ml/h and 2
		// mg/min. 50 drops/min from 2.5 ml/min means 20 drops per ml for option 3.
		assertEquals("输液总量：250.00 ml\n滴速：50.00 滴/分\n泵速：150.00 ml/h\n给药速度：2.00 mg/min",
				text(screen, R.id.base_tv_calculated_result));
		// Choosing another drip set drops the result just as a field edit does.
		click(screen, R.id.base_rb_calculated_option_1);
		assertTrue(shown(screen, R.id.base_btn_calculated));
		assertFalse(shown(screen, R.id.base_tv_calculated_result));
	}

	/** Also the two slips: type one is checked from the start, and gender no longer changes the unit */
	@Test
	public void creatinineClearanceByUrineAndByMdrdForAWoman() {
		CreatinineActivity screen = start(CreatinineActivity.class);
		assertTrue(((RadioButton) screen.findViewById(R.id.creatinine_calculator_patient_type_one)).isChecked());
		setText(screen, R.id.base_et_calculated_tp_1, "40");
		setText(screen, R.id.base_et_calculated_tp_2, "70");
		setText(screen, R.id.creatinine_calculator_patient_height, "175");
		setText(screen, R.id.creatinine_calculator_serum_creatinine1, "1.0");
		click(screen, R.id.base_btn_calculated);
		// The urine creatinine is still empty, so the first panel's input is rejected.
		assertEquals("请填写正确的数字", dialogMessage());

		setText(screen, R.id.creatinine_calculator_urine_creatinine, "1440");
		click(screen, R.id.base_btn_calculated);
		// Cockcroft-Gault: (140 − 40) × 70 / (72 × 1.0) = 97.22.
		assertEquals("实测：100.00 ml/min\n体表面积校正：93.61 ml/min/1.73m²\nCockcroft-Gault估算：97.22 ml/min",
				text(screen, R.id.base_tv_calculated_result));

		click(screen, R.id.creatinine_calculator_patient_type_three);
		// Type three hides the first panel, and as a change it brings the button back.
		assertFalse(shown(screen, R.id.creatinine_calculator_first_panel));
		assertTrue(shown(screen, R.id.base_btn_calculated));
		click(screen, R.id.creatinine_calculator_gender_female);
		setText(screen, R.id.creatinine_calculator_patient_age2, "50");
		setText(screen, R.id.creatinine_calculator_serum_creatinine, "1.2");
		click(screen, R.id.base_btn_calculated);
		// MDRD for a woman: 175 × 1.2^−1.154 × 50^−0.203 × 0.742 ≈ 47.55.
		assertResult(screen, R.id.base_btn_calculated, R.id.base_tv_calculated_result, "MDRD估算：47.55 ml/min/1.73m²",
				R.id.creatinine_calculator_serum_creatinine);
	}

	@Test
	public void insulinForGlucoseAndWeight() {
		InsulinQuantityActivity screen = start(InsulinQuantityActivity.class);
		// Only the weight is filled; the glucose field is still empty.
		setText(screen, R.id.base_et_calculated_tp_2, "60");
		click(screen, R.id.base_btn_calculated);
		assertEquals("请填写正确的数字", dialogMessage());

		setText(screen, R.id.base_et_calculated_tp_1, "15");
		click(screen, R.id.base_btn_calculated);
		assertResult(screen, R.id.base_btn_calculated, R.id.base_tv_calculated_result, "胰岛素用量：30.60 U",
				R.id.base_et_calculated_tp_2);
	}

	@Test
	public void statisticsOfTheEnteredNumbers() {
		StatisticsActivity screen = start(StatisticsActivity.class);
		click(screen, R.id.btn_calc);
		waitForToast("请输入数据");

		click(screen, R.id.btn_reset);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The confirm button stays disabled while the input is empty.
		assertFalse(dialog.findViewById(R.id.btn_confirm).isEnabled());
		((TextView) dialog.findViewById(R.id.edt_input)).setText("4,5");
		// "4,5" with a comma is rejected and the dialog stays open, while "4.5" below is accepted
		// and closes it.
		dialog.findViewById(R.id.btn_confirm).performClick();
		waitForToast("请填写正确的数字");
		assertTrue(dialog.isShowing());
		((TextView) dialog.findViewById(R.id.edt_input)).setText("4.5");
		dialog.findViewById(R.id.btn_confirm).performClick();
		assertFalse(dialog.isShowing());
		for (String value : new String[] { "3", "6" }) {
			// The loop keeps using the dialog taken above, so each reset is expected to show that
			// same dialog object again.
			click(screen, R.id.btn_reset);
			((TextView) dialog.findViewById(R.id.edt_input)).setText(value);
			dialog.findViewById(R.id.btn_confirm).performClick();
		}
		// Each accepted number is appended behind an arrow, starting from empty text.
		assertEquals(" --> 4.5 --> 3 --> 6", text(screen, R.id.input_result));

		click(screen, R.id.btn_calc);
		// For 4.5, 3 and 6: count 3, sum 13.5, mean and median 4.5, min 3, max 6, sample standard
		// deviation √(4.5 / 2) = 1.50, and 1.50 / √3 = 0.87.
		String[] expected = { "3", "13.50", "4.50", "4.50", "3.00", "6.00", "1.50", "0.87" };
		int[] views = { R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6, R.id.tv_7, R.id.tv_8 };
		for (int i = 0; i < views.length; i++) {
			assertEquals(expected[i], text(screen, views[i]));
		}
		// Clearing empties the entered numbers, so calculating asks for data again.
		click(screen, R.id.img_clear);
		assertEquals("", text(screen, R.id.input_result));
		click(screen, R.id.btn_calc);
		waitForToast("请输入数据");
	}
}
