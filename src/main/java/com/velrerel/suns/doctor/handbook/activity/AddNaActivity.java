/*
 * Sodium supplement screen that collects target sodium, measured sodium and body weight, validates
 * them, and passes them to CalculatorFormulas.calculateSodium along with the spinner's formula
 * index and a mode number. The returned text replaces the calculate button. Two checked text views
 * act as a radio pair that selects mode 1 or 2, and the spinner position is kept in formulaIndex.
 * Editing any of the three inputs, or switching to the other mode, hides the shown result and
 * brings the calculate button back.
 */
package com.velrerel.suns.doctor.handbook.activity;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.common.MoneyUtils;
import com.velrerel.suns.doctor.handbook.formula.CalculatorFormulas;
import com.velrerel.suns.doctor.utils.ToastUtils;

public class AddNaActivity extends BaseActivity implements TextWatcher,
		AdapterView.OnItemSelectedListener {
	private TextView tvTitle;
	private ImageView iv_back;
	/**
	 * Mutually exclusive mode toggles: clicking either one checks it and unchecks the other.
	 */
	private CheckedTextView ctv_model_one, ctv_model_two;
	
	private EditText et_target_na, et_na, et_weight;
	private Spinner spinner_formula;
	
	/**
	 * 计算
	 */
	private Button btn_calculate;
	private TextView tv_result;
	/**
	 * Spinner position of the chosen formula. It stays 0 until onItemSelected fires.
	 */
	private int formulaIndex;

	@Override
	public void findViews() {
		tvTitle = (TextView)findViewById(R.id.tv_title);
		iv_back = (ImageView)findViewById(R.id.iv_back);
		ctv_model_one = (CheckedTextView) findViewById(R.id.ctv_model_one);
		ctv_model_two = (CheckedTextView) findViewById(R.id.ctv_model_two);

		et_target_na = (EditText) findViewById(R.id.et_target_na);
		et_na = (EditText) findViewById(R.id.et_na);
		
		
		et_weight = (EditText) findViewById(R.id.et_weight);
		spinner_formula = (Spinner) findViewById(R.id.spinner_formula);
		btn_calculate = (Button) findViewById(R.id.btn_calculate);
		tv_result = (TextView) findViewById(R.id.tv_result);
	}

	@Override
	public void setTitleText() {
		tvTitle.setText("补钠计算");
	}

	@Override
	public void bindListeners() {
		iv_back.setOnClickListener(this);
		ctv_model_one.setOnClickListener(this);
		ctv_model_two.setOnClickListener(this);
		btn_calculate.setOnClickListener(this);
		et_target_na.addTextChangedListener(this);
		et_na.addTextChangedListener(this);
		et_weight.addTextChangedListener(this);
		spinner_formula.setOnItemSelectedListener(this);
	}

	@Override
	public int getLayoutId() {
		return R.layout.add_na;
	}

	@Override
	public Context getContext() {
		return AddNaActivity.this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.ctv_model_one:
			// Only a switch from the other mode resets the view. Clicking the mode that is already
			// checked leaves a shown result in place.
			if(!ctv_model_one.isChecked()){
				showInputState();
			}
			ctv_model_one.setChecked(true);
			ctv_model_two.setChecked(false);
			break;
		case R.id.ctv_model_two:
			if(!ctv_model_two.isChecked()){
				showInputState();
			}
			ctv_model_one.setChecked(false);
			ctv_model_two.setChecked(true);
			break;
		case R.id.btn_calculate:
			String target_na = et_target_na.getText().toString();
			String na = et_na.getText().toString();
			String weight = et_weight.getText().toString();
			// Fields are checked in the order target, measured, weight. The first failure shows
			// its own message, and break skips the calculation.
			if(TextUtils.isEmpty(target_na) || !MoneyUtils.isValidNumber(target_na)){
				ToastUtils.show(context, "填写正确目标血钠值");
				break;
			}
			if(TextUtils.isEmpty(na) || !MoneyUtils.isValidNumber(na)){
				ToastUtils.show(context, "填写正确实际血钠值");
				break;
			}
			if(TextUtils.isEmpty(weight) || !MoneyUtils.isValidNumber(weight)){
				ToastUtils.show(context, "填写正确目体重");
				break;
			}
			String result;
			// Mode 1 is used when the first toggle is checked and 2 otherwise, so if neither
			// toggle has been checked yet, the second mode's formula is used.
			if (ctv_model_one.isChecked()) {
				result = CalculatorFormulas.calculateSodium(target_na, na, weight, formulaIndex, 1);
			} else {
				result = CalculatorFormulas.calculateSodium(target_na, na, weight, formulaIndex, 2);
			}
			showResultState();
			tv_result.setText(result);
			break;
		default:
			break;
		}
	}

	private void showInputState() {
		btn_calculate.setVisibility(View.VISIBLE);
		tv_result.setVisibility(View.GONE);
	}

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
		// Called for each edit in any of the three fields, so an earlier result is hidden until
		// calculate is pressed again.
		showInputState();
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		formulaIndex = position;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The Umeng page start and end calls are paired with onResume and onPause so the time
		// spent on this page is recorded under its name.
		MobclickAgent.onPageStart("AddNaActivity");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AddNaActivity");
		MobclickAgent.onPause(this);
	}
	
}
