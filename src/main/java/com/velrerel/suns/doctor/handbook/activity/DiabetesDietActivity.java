/*
 * Computes a recommended daily diet for a diabetic patient from two numeric inputs and a chosen
 * option index. selectedIndex is written by both the option radio group (0 to 3) and the type
 * spinner (its position), so the later event decides which option CalculatorFormulas.diabetesDiet
 * receives. Pressing calculate validates both inputs and writes the returned text into the result
 * view. Editing a field or picking a spinner item hides the result again.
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
 * @describe:推荐给患者的日饮食量
 */
public class DiabetesDietActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,TextWatcher,AdapterView.OnItemSelectedListener{
	private Spinner typeSpinner;
	private TextView titleView,resultView;
	private ImageView backView;
	private EditText  firstInputField, secondInputField;
	private Button calculateButton;
	private RadioGroup optionGroup;
	/** 选中的选项序号 */
	private int selectedIndex=0;
	
	/** 控制按钮和显示的方法  */
	private void showResult(){
		// Keeps the button visible alongside the result, so calculate can be pressed again without
		// editing any input.
		calculateButton.setVisibility(View.VISIBLE);
		resultView.setVisibility(View.VISIBLE);
	}
	/** 控制按钮和显示的方法 */
	private void showButton(){
		calculateButton.setVisibility(View.VISIBLE);
		resultView.setVisibility(View.GONE);
	}
	@Override
	public void initViews() {
		titleView=(TextView) findViewById(R.id.include_titlebar_tv_title);
		backView=(ImageView) findViewById(R.id.include_titlebar_iv_back);
		firstInputField=(EditText) findViewById(R.id.base_et_calculated_tp_1);
		secondInputField=(EditText) findViewById(R.id.base_et_calculated_tp_2);
		calculateButton=(Button) findViewById(R.id.base_btn_calculated);
		resultView=(TextView) findViewById(R.id.base_tv_calculated_result);
		typeSpinner=(Spinner) findViewById(R.id.diabetes_diet_type);
		optionGroup=(RadioGroup) findView(R.id.child_pugh_bilirubin_group);
	}
	@Override
	public void afterTextChanged(Editable arg0) {
		
	}
	@Override
	public void initData() {
		titleView.setText("糖尿病饮食计算");
		// Resets the index to 0 before checking the first option, so the state is 0 even if the
		// check does not reach onCheckedChanged.
		selectedIndex=0;
		// check takes a button id, so the first option's view is looked up only to read its id.
		optionGroup.check(findView(R.id.base_rb_calculated_option_1).getId());
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	@Override
	public void initListeners() {
		backView.setOnClickListener(this);
		calculateButton.setOnClickListener(this);
		firstInputField.addTextChangedListener(this);
		secondInputField.addTextChangedListener(this);
		typeSpinner.setOnItemSelectedListener(this);
		optionGroup.setOnCheckedChangeListener(this);
	}
	@Override
	public int getLayoutId() {
		return R.layout.activity_diabetes_diet;
	}
	@Override
	public Context getCurrentContext() {
		return this;
	}
	@Override
	public void onCheckedChanged(RadioGroup group,int checkedId) {
		// Maps the four option buttons to indices 0 to 3. This handler does not call showButton,
		// so a result already shown stays on screen after an option change.
		switch(checkedId){
		case R.id.base_rb_calculated_option_1:
			selectedIndex=0;break;
		case R.id.base_rb_calculated_option_2:
			selectedIndex=1;break;
		case R.id.base_rb_calculated_option_3:
			selectedIndex=2;break;
		case R.id.base_rb_calculated_option_4:
			selectedIndex=3;break;
		}
	}
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.include_titlebar_iv_back://back
			finish();break;
		case  R.id.base_btn_calculated:
			KeyboardUtils.hideSoftInput(secondInputField, context);
			// Both inputs are read as typed, without trimming, before validation.
			String firstInput=firstInputField.getText().toString(),secondInput=secondInputField.getText().toString();
			
			// Both values must be non-empty and numeric by MoneyUtils.isNumber; otherwise a
			// message dialog is shown and nothing is computed.
			if(StringUtils.isEmpty(firstInput)||StringUtils.isEmpty(secondInput)||!MoneyUtils.isNumber(secondInput)||!MoneyUtils.isNumber(firstInput))
			{//输入数据不合法时,提示用户重新输入
				DialogUtils.showMessage(context, "请填写正确的数字");
			}else{
				showResult();
				String result=CalculatorFormulas.diabetesDiet(firstInput,secondInput,selectedIndex);
				resultView.setText(result);
			}
			break;
		}
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
		// Overwrites the radio choice with the spinner position. For example, position 2 sends
		// index 2 to diabetesDiet whatever radio is checked.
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
		MobclickAgent.onPageEnd("DiabetesDietActivity");
		MobclickAgent.onPause(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		
		MobclickAgent.onPageStart("DiabetesDietActivity");
		MobclickAgent.onResume(this);
	}
}
