/*
 * Scores the five Child-Pugh criteria and shows the total score and grade for a cirrhosis patient.
 * Each criterion can be set from either a spinner or a radio group. Both write the same
 * per-criterion score field, so whichever changed last wins. Nothing is computed until the
 * calculate button is pressed. The five scores are then summed and handed to
 * CalculatorFormulas.childPughGrade, which supplies both display strings.
 */
package com.velrerel.suns.doctor.handbook.activity;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.handbook.formula.CalculatorFormulas;

/**
 * @describe:CTP分级计算器 肝硬化患者的分级诊断
 */
public class ChildPughActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,AdapterView.OnItemSelectedListener {
	private TextView titleView,scoreView,gradeView;
	private RadioGroup bilirubinGroup,albuminGroup,inrGroup,ascitesGroup,encephalopathyGroup;
	private ImageView backView;
	private Spinner bilirubinSpinner,albuminSpinner,inrSpinner,ascitesSpinner,encephalopathySpinner;
	private Button calculateButton;
	
	//上面共有5项得分
	private int bilirubinScore=1,albuminScore=1,inrScore=1,ascitesScore=1,encephalopathyScore=1;
	
	/**
	 * Every view field is looked up here, so this must run before initData and initListeners,
	 * which dereference them. The radio groups go through the base class's findView, while the
	 * rest use findViewById.
	 */
	@Override
	public void initViews() {
		titleView=(TextView) findViewById(R.id.include_titlebar_tv_title);
		backView=(ImageView) findViewById(R.id.include_titlebar_iv_back);
		
		scoreView=(TextView) findViewById(R.id.child_pugh_score);
		gradeView=(TextView) findViewById(R.id.child_pugh_grade);
		
		bilirubinSpinner=(Spinner) findViewById(R.id.child_pugh_bilirubin_spinner);
		albuminSpinner=(Spinner) findViewById(R.id.child_pugh_albumin_spinner);
		inrSpinner=(Spinner) findViewById(R.id.child_pugh_prothrombin_spinner);
		ascitesSpinner=(Spinner) findViewById(R.id.child_pugh_ascites_spinner);
		encephalopathySpinner=(Spinner) findViewById(R.id.child_pugh_encephalopathy_spinner);
		calculateButton=(Button) findViewById(R.id.child_pugh_calculated_btn);
		bilirubinGroup=(RadioGroup) findView(R.id.child_pugh_bilirubin_group);
		albuminGroup=(RadioGroup) findView(R.id.child_pugh_albumin_group);
		ascitesGroup=(RadioGroup) findView(R.id.child_pugh_ascites_group);
		encephalopathyGroup=(RadioGroup) findView(R.id.child_pugh_encephalopathy_group);
		inrGroup=(RadioGroup) findView(R.id.child_pugh_prothrombin_group);
	}

	@Override
	public void initData() {
		titleView.setText("Child_Pugh分级");
	}

	@Override
	public void initListeners() {
		// The activity itself listens to both back and calculate, so onClick tells them apart by
		// view id.
		backView.setOnClickListener(this);
		calculateButton.setOnClickListener(this);
		// Spinners and radio groups are both wired, giving each criterion two input paths into the
		// same score field.
		bilirubinSpinner.setOnItemSelectedListener(this);
		albuminSpinner.setOnItemSelectedListener(this);
		inrSpinner.setOnItemSelectedListener(this);
		ascitesSpinner.setOnItemSelectedListener(this);
		encephalopathySpinner.setOnItemSelectedListener(this);
		bilirubinGroup.setOnCheckedChangeListener(this);
		albuminGroup.setOnCheckedChangeListener(this);
		ascitesGroup.setOnCheckedChangeListener(this);
		encephalopathyGroup.setOnCheckedChangeListener(this);
		inrGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_child_pugh;
	}

	@Override
	public Context getCurrentContext() {
		return this;
	}

	@Override
	public void onCheckedChanged(RadioGroup group,int checkedId) {
		// Dispatches on the checked button id alone and ignores which group fired, so the ids must
		// stay distinct across all five groups. Any other id, such as -1 when a group is cleared,
		// leaves every score unchanged.
		switch(checkedId){
		case R.id.child_pugh_bilirubin_1:
			bilirubinScore=1;break;
		case R.id.child_pugh_bilirubin_2:
			bilirubinScore=2;break;
		case R.id.child_pugh_bilirubin_3:
			bilirubinScore=3;break;
		case R.id.child_pugh_albumin_1:
			albuminScore=1;break;
		case R.id.child_pugh_albumin_2:
			albuminScore=2;break;
		case R.id.child_pugh_albumin_3:
			albuminScore=3;break;		
		case R.id.child_pugh_prothrombin_1:
			inrScore=1;break;
		case R.id.child_pugh_prothrombin_2:
			inrScore=2;break;
		case R.id.child_pugh_prothrombin_3:
			inrScore=3;break;
		
		case R.id.child_pugh_ascites_1:
			ascitesScore=1;break;
		case R.id.child_pugh_ascites_2:
			ascitesScore=2;break;	
		case R.id.child_pugh_ascites_3:
			ascitesScore=3;break;
			
		case R.id.child_pugh_encephalopathy_1:
			encephalopathyScore=1;break;
		case R.id.child_pugh_encephalopathy_2:
			encephalopathyScore=2;break;	
		case R.id.child_pugh_encephalopathy_3:
			encephalopathyScore=3;break;		
		}
	}
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.include_titlebar_iv_back://back
			finish();break;
		case R.id.child_pugh_calculated_btn://calculator
			// Each score is 1 to 3, so the sum ranges from 5 to 15. For example, bilirubin 2,
			// albumin 3 and the other three at 1 give 8.
			int sumScore=bilirubinScore+albuminScore+inrScore+ascitesScore+encephalopathyScore;//计算总分
			// Index 0 of the returned array is shown as the score and index 1 as the grade, in the
			// two lines below.
			String[] result=CalculatorFormulas.childPughGrade(sumScore);
			gradeView.setText(result[1]);
			scoreView.setText(result[0]);
			break;
		}
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// The parent is compared by reference to pick the criterion. The position is turned into a
		// score by adding one, so position 0 gives 1, matching the field defaults, and position 2
		// gives 3.
		if(parent==bilirubinSpinner){//血清总胆红素(μmol/L)
			bilirubinScore=position+1;
		}else if(parent==albuminSpinner){//血清白蛋白(g/L)
			albuminScore=position+1;
		}else if(parent==inrSpinner){//凝血酶原时间/国际标准化比值  INR
			inrScore=position+1;
		}else if(parent==ascitesSpinner){//腹水
			ascitesScore=position+1;
		}else if(parent==encephalopathySpinner){//肝性脑病分级
			encephalopathyScore=position+1;
		}
	}
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	/** 添加友盟统计数据 */
	@Override
	public void onPause() {
		// The page name passed to onPageEnd here must equal the one given to onPageStart in
		// onResume, so the analytics library can pair the two calls.
		super.onPause();
		MobclickAgent.onPageEnd("ChildPughActivity");
		MobclickAgent.onPause(this);
	}
	@Override
	public void onResume() {
		super.onResume();

		// Paired with the onPageEnd call in onPause under the same page name.
		MobclickAgent.onPageStart("ChildPughActivity");
		MobclickAgent.onResume(this);
	}
}
