/*
 * Computes creatinine clearance by one of three formulas, chosen with a patient-type radio group,
 * each reading its own set of text fields. onCheckedChanged records the formula, serum creatinine
 * unit and gender as indices and toggles which input panels are visible. onClick validates the
 * fields the chosen formula needs and passes them, with the unit and gender indices, to the
 * matching CalculatorFormulas method. The calculate button and the result text are shown one at a
 * time. A successful calculation swaps in the result, and any edit or radio change swaps the
 * button back so a stale result is not left on screen.
 */
package com.velrerel.suns.doctor.handbook.activity;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
 * @describe:计算肌酐清除率3中算法
 */
public class CreatinineActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,TextWatcher{
	private TextView titleView,resultView;
	private LinearLayout firstPanel,secondPanel,thirdPanel;
	private ImageView backView;
	private EditText patientAgeField,patientWeightField;
	private EditText creatinineField,heightField,urineCreatinineField;
	private EditText ageField,urineVolumeField,serumCreatinineField;
	private RadioGroup  patientTypeGroup, unitGroup, genderGroup;//患者类型  血清肌酐单位 患者性别
	private Button calculateButton;
	private RadioButton typeOneRadio,typeTwoRadio,typeThreeRadio;
	private RadioButton maleRadio,femaleRadio;
	private RadioButton mgRadio,umolRadio;
	/**
	 * Holds 0, 1 or 2 for formula one, two or three. It starts at 0, so formula one is used even
	 * before any radio event arrives.
	 */
	private int formulaIndex;//判断是哪个类型
	/** 血清肌酐单位的选择,取值0或1 */
	private int unitIndex;
	/** 性别: 0 男, 1 女 */
	private int genderIndex;
	
	/** 控制按钮和显示的方法 */
	private void showResult(){
		// Hides the button while the result shows; the button returns only through showButton.
		calculateButton.setVisibility(View.GONE);
		resultView.setVisibility(View.VISIBLE);
	}
	/** 控制按钮和显示的方法 */
	private void showButton(){
		calculateButton.setVisibility(View.VISIBLE);
		resultView.setVisibility(View.GONE);
	}
	@Override
	public void initViews() {
		// Every view field is looked up here, so this must run before initData and initListeners,
		// which dereference them.
		titleView=(TextView) findViewById(R.id.include_titlebar_tv_title);
		backView=(ImageView) findViewById(R.id.include_titlebar_iv_back);
		patientAgeField=(EditText) findViewById(R.id.base_et_calculated_tp_1);
		patientWeightField=(EditText) findViewById(R.id.base_et_calculated_tp_2);
		calculateButton=(Button) findViewById(R.id.base_btn_calculated);
		resultView=(TextView) findViewById(R.id.base_tv_calculated_result);
		firstPanel=(LinearLayout) findViewById(R.id.creatinine_calculator_first_panel);
		secondPanel=(LinearLayout) findViewById(R.id.creatinine_calculator_second_panel);
		creatinineField=(EditText) findViewById(R.id.creatinine_calculator_serum_creatinine1);
		heightField=(EditText) findViewById(R.id.creatinine_calculator_patient_height);
		urineCreatinineField=(EditText) findViewById(R.id.creatinine_calculator_urine_creatinine);
		ageField=(EditText) findViewById(R.id.creatinine_calculator_patient_age2);
		serumCreatinineField=(EditText) findViewById(R.id.creatinine_calculator_serum_creatinine);
		urineVolumeField=(EditText) findViewById(R.id.creatinine_calculator_urine_volume);
		thirdPanel=(LinearLayout) findViewById(R.id.creatinine_calculator_third_panel);
		
		patientTypeGroup=(RadioGroup) findViewById(R.id.creatinine_calculator_patient_type_group);
		genderGroup=(RadioGroup) findViewById(R.id.creatinine_calculator_gender_group);
		unitGroup=(RadioGroup) findViewById(R.id.creatinine_calculator_measured_unit_group);
		typeOneRadio=(RadioButton) findViewById(R.id.creatinine_calculator_patient_type_one);
		typeTwoRadio=(RadioButton) findViewById(R.id.creatinine_calculator_patient_type_two);
		typeThreeRadio=(RadioButton) findViewById(R.id.creatinine_calculator_patient_type_three);
		maleRadio=(RadioButton) findViewById(R.id.creatinine_calculator_gender_male);
		femaleRadio=(RadioButton) findViewById(R.id.creatinine_calculator_gender_female);
		mgRadio=(RadioButton) findViewById(R.id.creatinine_calculator_measured_unit_md);
		umolRadio=(RadioButton) findViewById(R.id.creatinine_calculator_measured_unit_umol);
		
	}
	@Override
	public void afterTextChanged(Editable arg0) {
		
	}
	@Override
	public void initData() {
		titleView.setText("内生肌酐清除率计算");
		// Checking this radio reaches onCheckedChanged only if that listener is already
		// registered. Either way, formulaIndex is 0 by default.
		typeOneRadio.setChecked(true);//type1是默认选中的状态
	}
	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
		
	}
	@Override
	public void initListeners() {
		backView.setOnClickListener(this);
		calculateButton.setOnClickListener(this);
		//监听文本改变的文本框
		patientAgeField.addTextChangedListener(this);
		patientWeightField.addTextChangedListener(this);
		creatinineField.addTextChangedListener(this);
		heightField.addTextChangedListener(this);
		urineCreatinineField.addTextChangedListener(this);
		ageField.addTextChangedListener(this);
		serumCreatinineField.addTextChangedListener(this);
		urineVolumeField.addTextChangedListener(this);
		//监听用户点击事件
		patientTypeGroup.setOnCheckedChangeListener(this);
		genderGroup.setOnCheckedChangeListener(this);
		unitGroup.setOnCheckedChangeListener(this);
	}
	@Override
	public int getLayoutId() {
		return R.layout.activity_creatinine;
	}
	@Override
	public Context getCurrentContext() {
		return this;
	}
	@Override
	public void onCheckedChanged(RadioGroup group,int checkedId) {
		// The three radio groups share this handler and are told apart only by button id, so those
		// ids must stay distinct.
		switch(checkedId){
		case R.id.creatinine_calculator_patient_type_one://公式一
			firstPanel.setVisibility(View.VISIBLE);
			secondPanel.setVisibility(View.GONE);
			formulaIndex=0;
			break;
		case R.id.creatinine_calculator_patient_type_two://公式二
			firstPanel.setVisibility(View.GONE);
			secondPanel.setVisibility(View.VISIBLE);
			// Formulas two and three share the second panel and differ only in thirdPanel, which
			// is shown for two and hidden for three. Formula three reads no urine volume in
			// onClick.
			thirdPanel.setVisibility(View.VISIBLE);
			formulaIndex=1;
			break;
		case R.id.creatinine_calculator_patient_type_three://公式三
			firstPanel.setVisibility(View.GONE);
			secondPanel.setVisibility(View.VISIBLE);
			thirdPanel.setVisibility(View.GONE);
			formulaIndex=2;
			break;
		case R.id.creatinine_calculator_gender_male://male
			// Gender index 0 is male and 1 is female. Unit index 0 is the mg option and 1 is the
			// umol option. Both start at 0 until a radio in their group is checked.
			genderIndex=0;
			break;
		case R.id.creatinine_calculator_gender_female:
			genderIndex=1;
			break;
		case R.id.creatinine_calculator_measured_unit_md:
			unitIndex=0;
			break;
		case R.id.creatinine_calculator_measured_unit_umol:
			unitIndex=1;
			break;
		}
		// Runs for every checked change, including gender and unit, so any option change hides the
		// previous result.
		showButton();
	}
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.include_titlebar_iv_back://back
			finish();break;
		case  R.id.base_btn_calculated://计算
			// Closes the soft keyboard, through the weight field, before validation shows either a
			// dialog or the result.
			KeyboardUtils.hideSoftInput(patientWeightField, context);
			
			if(formulaIndex==0){//公式一
				// Formula one reads the patient age and weight fields plus height, serum
				// creatinine and urine creatinine, each trimmed of surrounding spaces.
				String age=patientAgeField.getText().toString().trim();
				String weight=patientWeightField.getText().toString().trim();
				String height=heightField.getText().toString().trim();
				String creatinine=creatinineField.getText().toString().trim();
				String urineCreatinine=urineCreatinineField.getText().toString().trim();
				
				// All five values must be non-empty and pass MoneyUtils.isNumber. A single failure
				// shows the same message and leaves the button visible with no result.
				if(StringUtils.isEmpty(height)||StringUtils.isEmpty(creatinine)||StringUtils.isEmpty(urineCreatinine)||
						StringUtils.isEmpty(age)||StringUtils.isEmpty(weight)||!MoneyUtils.isNumber(height)||!MoneyUtils.isNumber(creatinine)||
						!MoneyUtils.isNumber(urineCreatinine)||!MoneyUtils.isNumber(weight)||!MoneyUtils.isNumber(age))
				{//输入数据不合法时,提示用户重新输入
					DialogUtils.showMessage(context, "请填写正确的数字");
				}else{
					// Only reached when validation passes, so rejected input never hides the
					// button.
					showResult();
					String result=CalculatorFormulas.creatinineClearanceForTypeOne(age,weight,height,creatinine,urineCreatinine, unitIndex, genderIndex);
					resultView.setText(result);
				}
			}else if(formulaIndex==1){//公式二
				// Formula two uses its own age field, not patientAgeField, together with urine
				// volume and serum creatinine.
				String age=ageField.getText().toString().trim();
				String urineVolume=urineVolumeField.getText().toString().trim();
				String serumCreatinine=serumCreatinineField.getText().toString().trim();
				
				if(StringUtils.isEmpty(age)||StringUtils.isEmpty(serumCreatinine)||
						StringUtils.isEmpty(urineVolume)||!MoneyUtils.isNumber(age)||
						!MoneyUtils.isNumber(serumCreatinine)||!MoneyUtils.isNumber(urineVolume))
				{
					DialogUtils.showMessage(context, "请填写正确的数字");
				}else{
					showResult();
					// Arguments go serum creatinine, urine volume, age, then the unit and gender
					// indices, which differs from the order the fields are read above.
					String result=CalculatorFormulas.creatinineClearanceForTypeTwo(serumCreatinine,urineVolume,age, unitIndex, genderIndex);
					resultView.setText(result);
				}
			}else if(formulaIndex==2){//公式三
				// Formula three reuses formula two's age and serum creatinine fields and ignores
				// urine volume, so a value left there from formula two has no effect.
				String age=ageField.getText().toString().trim();
				String serumCreatinine=serumCreatinineField.getText().toString().trim();
				
				if(StringUtils.isEmpty(age)||StringUtils.isEmpty(serumCreatinine)||
								!MoneyUtils.isNumber(age)||!MoneyUtils.isNumber(serumCreatinine))
				{
					DialogUtils.showMessage(context, "请填写正确的数字");
				}else{
					showResult();
					String result=CalculatorFormulas.creatinineClearanceForTypeThree(serumCreatinine,age, unitIndex, genderIndex);
					resultView.setText(result);
				}
			}
			break;
		
		}
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Any keystroke in any of the eight watched fields brings the button back and hides the
		// result.
		showButton();
	}
	/** 添加友盟统计数据 */
	@Override
	public void onPause() {
		super.onPause();
		// The page name must match the one given to onPageStart in onResume so the analytics calls
		// pair up.
		MobclickAgent.onPageEnd("CreatinineActivity");
		MobclickAgent.onPause(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		
		MobclickAgent.onPageStart("CreatinineActivity");
		MobclickAgent.onResume(this);
	}
	
}
