/*
 * Body surface area screen. Height and weight are validated and passed to
 * CalculatorFormulas.calculateBodyArea with a formula number 1, 2 or 3, taken from whichever of
 * three radio-like checked text views is checked. The result replaces the calculate button.
 * Editing either field, or switching to another formula, brings the button back and hides the
 * result.
 */
package com.velrerel.suns.doctor.handbook.activity;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.common.MoneyUtils;
import com.velrerel.suns.doctor.handbook.formula.CalculatorFormulas;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.KeyboardUtils;
import com.velrerel.suns.doctor.utils.StringUtils;

/**
 * 体表面积
 * 
 */
public class BodyAreaActivity extends BaseActivity implements TextWatcher {
	private TextView tvTitle;
	private ImageView iv_back;
	/**
	 * Formula choice: clicking one checks it and unchecks the other two.
	 */
	private CheckedTextView ctv_model_one, ctv_model_two, ctv_model_three;
	private EditText et_height, et_weight;
	private TextView tv_result;
	private Button btn_calculate;

	@Override
	public void findViews() {
		tvTitle = (TextView)findViewById(R.id.tv_title);
		iv_back = (ImageView)findViewById(R.id.iv_back);
		ctv_model_one = (CheckedTextView) findViewById(R.id.ctv_model_one);
		ctv_model_two = (CheckedTextView) findViewById(R.id.ctv_model_two);
		ctv_model_three = (CheckedTextView) findViewById(R.id.ctv_model_three);
		et_height = (EditText) findViewById(R.id.et_height);
		et_weight = (EditText) findViewById(R.id.et_body_weight);
		btn_calculate = (Button) findViewById(R.id.btn_calculate);
		tv_result = (TextView) findViewById(R.id.tv_body_area_result);
	}

	@Override
	public void setTitleText() {
		tvTitle.setText("体表面积计算");
	}

	@Override
	public void bindListeners() {
		iv_back.setOnClickListener(this);
		ctv_model_one.setOnClickListener(this);
		ctv_model_three.setOnClickListener(this);
		ctv_model_two.setOnClickListener(this);
		btn_calculate.setOnClickListener(this);
		et_height.addTextChangedListener(this);
		et_weight.addTextChangedListener(this);
	}

	@Override
	public int getLayoutId() {
		return R.layout.body_area;
	}

	@Override
	public Context getContext() {
		return BodyAreaActivity.this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.ctv_model_one:
			// Only an actual change of formula restores the button. Clicking the checked one again
			// keeps the result showing.
			if(!ctv_model_one.isChecked()){
				showCalculateButton();
			}
			ctv_model_one.setChecked(true);
			ctv_model_two.setChecked(false);
			ctv_model_three.setChecked(false);
			break;
		case R.id.ctv_model_three:
			if(!ctv_model_three.isChecked()){
				showCalculateButton();
			}
			ctv_model_one.setChecked(false);
			ctv_model_two.setChecked(false);
			ctv_model_three.setChecked(true);
			break;
		case R.id.ctv_model_two:
			if(!ctv_model_two.isChecked()){
				showCalculateButton();
			}
			ctv_model_one.setChecked(false);
			ctv_model_two.setChecked(true);
			ctv_model_three.setChecked(false);
			break;
		case R.id.btn_calculate:
			// The keyboard is hidden before validation, so it closes even when the input is
			// rejected.
			KeyboardUtils.hideKeyboard(et_weight, context);
			String height = et_height.getText().toString();
			String weight = et_weight.getText().toString();
			// Both fields must be non-empty and numeric. A failure shows a dialog rather than a
			// toast and returns before the result view is shown.
			if(StringUtils.isEmpty(height)||StringUtils.isEmpty(weight) || !MoneyUtils.isValidNumber(weight) || !MoneyUtils.isValidNumber(height)){
				DialogUtils.showMessage(context, "请填写正确的数字");
				return;
			}
			// The result view is shown before the formula is chosen. If no formula toggle is
			// checked, answer stays empty and an empty result is displayed.
			showResultState();
			String answer = "";
			// The formula number follows the toggle, checked in order: first gives 1, second gives
			// 2, third gives 3.
			if(ctv_model_one.isChecked()){
				answer = CalculatorFormulas.calculateBodyArea(height,weight,1);
			}else if(ctv_model_two.isChecked()){
				answer = CalculatorFormulas.calculateBodyArea(height,weight,2);
			}else if(ctv_model_three.isChecked()){
				answer = CalculatorFormulas.calculateBodyArea(height,weight,3);
			}
			tv_result.setText(answer);
			break;
		default:
			break;
		}
	}

	private void showResultState() {
		btn_calculate.setVisibility(View.GONE);
		tv_result.setVisibility(View.VISIBLE);
	}

	/**
	 * Restores the input state. It is called from text edits and from formula switches.
	 */
	private void showCalculateButton() {
		btn_calculate.setVisibility(View.VISIBLE);
		tv_result.setVisibility(View.GONE);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every edit to height or weight hides the previous result.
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
		MobclickAgent.onPageStart("BodyAreaActivity");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BodyAreaActivity");
		MobclickAgent.onPause(this);
	}
}
