/*
 * Computes an insulin quantity from two numeric entries through
 * CalculatorFormulas.insulinQuantity. Calculate validates both fields and replaces the button with
 * the returned text. Editing either field swaps the button back and hides the result, so an old
 * result does not stay beside changed entries.
 */
package com.velrerel.suns.doctor.handbook.activity;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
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
 * @describe:胰岛素用量计算
 */
public class InsulinQuantityActivity extends BaseActivity implements TextWatcher{
	private TextView titleView,resultView;
	private ImageView backView;
	private Button calculateButton;
	private EditText firstInputField, secondInputField;
	
	/** 控制按钮和显示的方法 */
	private void showResult(){
		// Hides the button while the result shows; only showButton, called on each text change,
		// restores it.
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
		firstInputField=(EditText) findViewById(R.id.base_et_calculated_tp_1);
		secondInputField=(EditText) findViewById(R.id.base_et_calculated_tp_2);
		calculateButton=(Button) findViewById(R.id.base_btn_calculated);
		resultView=(TextView) findViewById(R.id.base_tv_calculated_result);
	}
	@Override
	public void afterTextChanged(Editable arg0) {
		
	}
	@Override
	public void initData() {
		titleView.setText("胰岛素用量计算");
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	@Override
	public void initListeners() {
		backView.setOnClickListener(this);
		calculateButton.setOnClickListener(this);
		// Both fields are watched so that any edit returns the screen to the button state.
		firstInputField.addTextChangedListener(this);
		secondInputField.addTextChangedListener(this);
	}
	@Override
	public int getLayoutId() {
		return R.layout.activity_insulin_quantity;
	}
	@Override
	public Context getCurrentContext() {
		return this;
	}
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.include_titlebar_iv_back://back
			finish();break;
		case  R.id.base_btn_calculated:
			KeyboardUtils.hideSoftInput(secondInputField, context);
			// The inputs are read without trimming, so a value with surrounding spaces is judged
			// by isNumber exactly as typed.
			String firstInput=firstInputField.getText().toString();
			String secondInput=secondInputField.getText().toString();
			
			// Both values must be non-empty and numeric by MoneyUtils.isNumber; otherwise a
			// message dialog is shown and the button stays.
			if(StringUtils.isEmpty(firstInput)||StringUtils.isEmpty(secondInput)||
										!MoneyUtils.isNumber(secondInput)||!MoneyUtils.isNumber(firstInput))
			{//输入数据不合法时,提示用户重新输入
				DialogUtils.showMessage(context, "请填写正确的数字");
			}else{
				showResult();
				// The first field's text is passed first and the second field's text second.
				String result=CalculatorFormulas.insulinQuantity(firstInput,secondInput);
				resultView.setText(result);
			}
			break;
		}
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
		MobclickAgent.onPageEnd("InsulinQuantityActivity");
		
		MobclickAgent.onPause(this);
	}
	@Override
	public void onResume() {
		super.onResume();
	
		MobclickAgent.onPageStart("InsulinQuantityActivity");
		MobclickAgent.onResume(this);
	}
}
