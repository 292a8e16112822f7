/*
 * Computes a drug infusion speed from dose, concentration, volume and time entries plus a scheme
 * index. The scheme index is set by both the option radio group (0 to 3) and the unit spinner (its
 * position), whichever fired last. The calculate button and the result text alternate. Calculate
 * validates all four fields and shows the CalculatorFormulas.drugSpeed result in place of the
 * button. Any field edit, radio change or spinner pick brings the button back.
 */
package com.velrerel.suns.doctor.handbook.activity;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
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
 * @describe:药物输液速度计算
 */
public class DrugSpeedActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,TextWatcher,AdapterView.OnItemSelectedListener{
	private Button calculateButton;
	private TextView titleView,resultView;
	private ImageView backView;
	private int selectedIndex;//使用的是第几种方案
	private Spinner unitSpinner;
	private RadioGroup optionGroup;
	private EditText volumeField, doseField,concentrationField, timeField;
	
	/** 控制按钮和显示的方法  */
	private void showResult(){
		// Hides the button while the result shows; only showButton restores it.
		calculateButton.setVisibility(View.GONE);
		resultView.setVisibility(View.VISIBLE);
	}
	/** 控制按钮和显示的方法  */
	private void showButton(){
		calculateButton.setVisibility(View.VISIBLE);
		resultView.setVisibility(View.GONE);
	}
	@Override
	public void initViews() {
		titleView=(TextView) findViewById(R.id.include_titlebar_tv_title);
		backView=(ImageView) findViewById(R.id.include_titlebar_iv_back);
		calculateButton=(Button) findViewById(R.id.base_btn_calculated);
		resultView=(TextView) findViewById(R.id.base_tv_calculated_result);
		
		unitSpinner=(Spinner) findViewById(R.id.creatinine_calculator_measured_unit_spinner);
		concentrationField=(EditText) findViewById(R.id.drug_speed_concentration_et);
		doseField=(EditText) findViewById(R.id.drug_speed_dose);
		volumeField=(EditText) findViewById(R.id.drug_speed_volumn);
		timeField=(EditText) findViewById(R.id.drug_speed_time);
		optionGroup=(RadioGroup) findView(R.id.base_rg_calculated_group);
	}
	@Override
	public void afterTextChanged(Editable arg0) {
		
	}
	@Override
	public void initData() {
		titleView.setText("药物输液速度计算");
		// The index starts at 0 before the first option is checked, so calculating straight away
		// uses scheme 0.
		selectedIndex=0;
		// check takes a button id, so the first option's view is looked up only to read its id.
		optionGroup.check(findView(R.id.base_rb_calculated_option_1).getId());
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		
	}
	@Override
	public void initListeners() {
		backView.setOnClickListener(this);
		calculateButton.setOnClickListener(this);
		unitSpinner.setOnItemSelectedListener(this);
		volumeField.addTextChangedListener(this);
		doseField.addTextChangedListener(this);
		concentrationField.addTextChangedListener(this);
		timeField.addTextChangedListener(this);
		optionGroup.setOnCheckedChangeListener(this);
	}
	@Override
	public int getLayoutId() {
		return R.layout.activity_drug_speed;
	}
	@Override
	public Context getCurrentContext() {
		return this;
	}
	@Override
	public void onCheckedChanged(RadioGroup group,int checkedId) {
		// Each of the four cases also calls showButton, so switching scheme hides a stale result.
		// An id outside these four, such as -1 when the group is cleared, changes nothing.
		switch(checkedId){
		case R.id.base_rb_calculated_option_1:
			selectedIndex=0;
			showButton();
			break;
		case R.id.base_rb_calculated_option_2:
			selectedIndex=1;
			showButton();
			break;
		case R.id.base_rb_calculated_option_3:
			selectedIndex=2;
			showButton();
			break;
		case R.id.base_rb_calculated_option_4:
			selectedIndex=3;
			showButton();
			break;
		}
	}
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.include_titlebar_iv_back://back
			finish();break;
		case  R.id.base_btn_calculated:
			// Closes the soft keyboard, through the volume field, before a dialog or result is
			// shown.
			KeyboardUtils.hideSoftInput(volumeField, context);
			String dose=doseField.getText().toString().trim();//给药量
			String time=timeField.getText().toString().trim();//滴注时间
			String concentration=concentrationField.getText().toString().trim();
			String volume=volumeField.getText().toString().trim();
			
			// All four values must be non-empty and numeric by MoneyUtils.isNumber. A single
			// failure shows the message dialog and keeps the button in place.
			if(StringUtils.isEmpty(dose)||StringUtils.isEmpty(time)||StringUtils.isEmpty(concentration)||
					StringUtils.isEmpty(volume)||!MoneyUtils.isNumber(dose)||!MoneyUtils.isNumber(concentration)||
					!MoneyUtils.isNumber(time)||!MoneyUtils.isNumber(volume))
			{//输入数据不合法时,提示用户重新输入
				DialogUtils.showMessage(context, "请填写正确的数字");
			}else{
				showResult();
				// Arguments go dose, concentration, volume, time, then the scheme index, which
				// differs from the order the fields are read above.
				String result=CalculatorFormulas.drugSpeed(dose,concentration,volume,time, selectedIndex);
				resultView.setText(result);
			}
			break;
		}
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
		// Overwrites the radio's index with the spinner position. For example, position 1 selects
		// scheme 1 whatever radio is checked.
		selectedIndex=position;
		showButton();
	}
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		showButton();
	}
	/** 添加友盟统计数据 */ 
	@Override
	public void onPause() {
		super.onPause();
		// The page name must match the one given to onPageStart in onResume so the analytics calls
		// pair up.
		MobclickAgent.onPageEnd("DrugSpeedActivity");
		MobclickAgent.onPause(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		
		MobclickAgent.onPageStart("DrugSpeedActivity");
		MobclickAgent.onResume(this);
	}
}
