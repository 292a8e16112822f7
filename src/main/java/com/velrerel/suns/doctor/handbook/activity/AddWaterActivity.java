/*
 * Fluid replacement screen with three input panels, one per mode, chosen by three checked text
 * views that act as a radio group. Picking a mode shows its panel and hides the other two. On
 * calculate, the visible panel decides which fields are read, validated and passed to
 * CalculatorFormulas.calculateWaterPanelOne, Two or Three. A valid result replaces the calculate
 * button, while any edit or mode switch restores the button and hides the result.
 */
package com.velrerel.suns.doctor.handbook.activity;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.common.MoneyUtils;
import com.velrerel.suns.doctor.handbook.formula.CalculatorFormulas;
import com.velrerel.suns.doctor.utils.KeyboardUtils;
import com.velrerel.suns.doctor.utils.ToastUtils;

public class AddWaterActivity extends BaseActivity implements TextWatcher {
	private TextView tvTitle;
	private ImageView iv_back;
	private Button btn_calculate;
	private TextView tv_result;
	
	/**
	 * 三种模式
	 */
	private CheckedTextView ctv_model_one, ctv_model_two, ctv_model_three;
	/**
	 * 模式1布局
	 */
	private LinearLayout ll_panel_one;
	/**
	 * Mode one inputs: volume and a sodium value, passed to calculateWaterPanelOne in that order.
	 */
	private EditText et_voluem_water, et_na;
	/**
	 * 模式2布局
	 */
	private LinearLayout ll_panel_two;
	private EditText et_fact_na_two, et_target_na_two, et_weight_two;
	/**
	 * 模式3布局
	 */
	private LinearLayout ll_panel_three;
	/**
	 * Mode three inputs: sodium difference, water difference and weight, passed to
	 * calculateWaterPanelThree in that order.
	 */
	private EditText et_sodium_df, et_water_df, et_weight_three;

	@Override
	public void findViews() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		btn_calculate = (Button) findViewById(R.id.btn_water_calculate);
		tv_result = (TextView) findViewById(R.id.tv_water_result);

		ctv_model_one = (CheckedTextView) findViewById(R.id.ctv_water_model_one);
		ctv_model_two = (CheckedTextView) findViewById(R.id.ctv_water_model_two);
		ctv_model_three = (CheckedTextView) findViewById(R.id.ctv_water_model_three);

		ll_panel_one = (LinearLayout) findViewById(R.id.ll_add_water_panel_one);
		ll_panel_two = (LinearLayout) findViewById(R.id.ll_add_water_panel_two);
		ll_panel_three = (LinearLayout) findViewById(R.id.ll_add_water_panel_three);

		et_voluem_water = (EditText) findViewById(R.id.et_voluem);
		et_na = (EditText) findViewById(R.id.et_water_na);

		et_fact_na_two = (EditText) findViewById(R.id.et_fact_na_two);
		et_target_na_two = (EditText) findViewById(R.id.et_target_na_two);
		et_weight_two = (EditText) findViewById(R.id.et_weight_two);

		et_sodium_df = (EditText) findViewById(R.id.et_sodium_df);
		et_water_df = (EditText) findViewById(R.id.et_water_df);
		et_weight_three = (EditText) findViewById(R.id.et_weight_three);
	}

	@Override
	public void setTitleText() {
		tvTitle.setText("补液计算");
	}

	@Override
	public void bindListeners() {
		iv_back.setOnClickListener(this);
		ctv_model_three.setOnClickListener(this);
		ctv_model_two.setOnClickListener(this);
		ctv_model_one.setOnClickListener(this);
		btn_calculate.setOnClickListener(this);

		et_voluem_water.addTextChangedListener(this);
		et_na.addTextChangedListener(this);

		et_fact_na_two.addTextChangedListener(this);
		et_target_na_two.addTextChangedListener(this);
		et_weight_two.addTextChangedListener(this);

		et_sodium_df.addTextChangedListener(this);
		et_water_df.addTextChangedListener(this);
		et_weight_three.addTextChangedListener(this);
	}

	@Override
	public int getLayoutId() {
		return R.layout.add_water;
	}

	@Override
	public Context getContext() {
		return AddWaterActivity.this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.ctv_water_model_one:
			// Panels switch only when the mode actually changes. Clicking the checked mode again
			// keeps the current result showing.
			if(!ctv_model_one.isChecked()){
				showPanelOne();
			}
			ctv_model_one.setChecked(true);
			ctv_model_two.setChecked(false);
			ctv_model_three.setChecked(false);
			break;
		case R.id.ctv_water_model_two:
			if(!ctv_model_two.isChecked()){
				showPanelTwo();
			}
			ctv_model_one.setChecked(false);
			ctv_model_two.setChecked(true);
			ctv_model_three.setChecked(false);
			break;
		case R.id.ctv_water_model_three:
			if(!ctv_model_three.isChecked()){
				showPanelThree();
			}
			ctv_model_one.setChecked(false);
			ctv_model_two.setChecked(false);
			ctv_model_three.setChecked(true);
			break;
		case R.id.btn_water_calculate:
			String result;
			// The branch follows panel visibility rather than the toggles. The two stay in step
			// after any toggle click, because each toggle shows its own panel.
			if (ll_panel_one.getVisibility() == View.VISIBLE) {
				String volume = et_voluem_water.getText().toString();
				String target = et_na.getText().toString();
				// Both fields must be non-empty and pass MoneyUtils.isValidNumber. On failure,
				// break leaves the button and result view as they were.
				if(TextUtils.isEmpty(volume)||TextUtils.isEmpty(target)||!MoneyUtils.isValidNumber(target)||!MoneyUtils.isValidNumber(volume)){
					ToastUtils.show(context, "请输入正确的数字");
					break;
				}
				
				result = CalculatorFormulas.calculateWaterPanelOne(volume, target);
			} else if (ll_panel_two.getVisibility() == View.VISIBLE) {
				String target =  et_target_na_two.getText().toString();;
				String fact =  et_fact_na_two.getText().toString();;
				String weight =  et_weight_two.getText().toString();;
				if(TextUtils.isEmpty(target)||TextUtils.isEmpty(fact)||TextUtils.isEmpty(weight)||!MoneyUtils.isValidNumber(target)||!MoneyUtils.isValidNumber(fact)||!MoneyUtils.isValidNumber(weight)){
					ToastUtils.show(context, "请输入正确的数字");
					break;
				}
				// The argument order differs from the read order: measured sodium comes first,
				// then target, then weight.
				result = CalculatorFormulas.calculateWaterPanelTwo(fact, target, weight);
			} else if (ll_panel_three.getVisibility() == View.VISIBLE) {
				String dfSodium =  et_sodium_df.getText().toString();;
				String dfWater =  et_water_df.getText().toString();
				String weight =  et_weight_three.getText().toString();
				if(TextUtils.isEmpty(dfSodium)||TextUtils.isEmpty(dfWater)||TextUtils.isEmpty(weight)||!MoneyUtils.isValidNumber(dfSodium)||!MoneyUtils.isValidNumber(dfWater)||!MoneyUtils.isValidNumber(weight)){
					ToastUtils.show(context, "请输入正确的数字");
					break;
				}
				result = CalculatorFormulas.calculateWaterPanelThree(dfSodium, dfWater, weight);
			} else {
				ToastUtils.show(context, "可能出了一点小问题呢！");
				return;
			}
			// Runs only after a result was computed, since every failure path leaves the switch
			// earlier.
			KeyboardUtils.hideKeyboard(et_voluem_water, context);
			showResultState();
			tv_result.setText(result);
			break;
		default:
			break;
		}
	}

	/**
	 * Each panel method sets all three visibilities explicitly, so exactly one panel is visible
	 * afterwards, and then resets the button and result pair.
	 */
	private void showPanelOne() {
		ll_panel_one.setVisibility(View.VISIBLE);
		ll_panel_two.setVisibility(View.GONE);
		ll_panel_three.setVisibility(View.GONE);
		showCalculateButton();
	}

	private void showPanelTwo() {
		ll_panel_one.setVisibility(View.GONE);
		ll_panel_two.setVisibility(View.VISIBLE);
		ll_panel_three.setVisibility(View.GONE);
		showCalculateButton();
	}

	private void showPanelThree() {
		ll_panel_one.setVisibility(View.GONE);
		ll_panel_two.setVisibility(View.GONE);
		ll_panel_three.setVisibility(View.VISIBLE);
		showCalculateButton();
	}

	// 切换按钮状态
	private void showCalculateButton() {
		btn_calculate.setVisibility(View.VISIBLE);
		tv_result.setVisibility(View.GONE);
	}

	/**
	 * Inverse of showCalculateButton: through these two methods the button and the result view are
	 * never visible together.
	 */
	private void showResultState() {
		btn_calculate.setVisibility(View.GONE);
		tv_result.setVisibility(View.VISIBLE);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// One watcher is shared by all eight input fields, so typing in any panel's field hides
		// the last result.
		showCalculateButton();
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onResume() {
		super.onResume();
		// The Umeng page start and end calls are paired with onResume and onPause to record time
		// spent on this screen.
		MobclickAgent.onPageStart("AddWaterActivity");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AddWaterActivity");
		MobclickAgent.onPause(this);
	}
}
