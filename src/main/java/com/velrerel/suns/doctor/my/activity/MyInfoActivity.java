/*
 * Shows the user info held by UserHelper and lets the user change years in practice, introduction,
 * college, specialty, degree, research direction and papers. Each editable row opens a selection
 * or text-edit screen with a request code from 25 to 31. onActivityResult matches that code,
 * updates the label and writes the new value into the shared userInfo object. Nothing is stored
 * while editing: the save button sends the whole userInfo to the server. Only a reply with code
 * "1" stores it locally through DataHelper and closes the screen.
 */
package com.velrerel.suns.doctor.my.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.entity.UserInfo;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.helper.DataHelper;
import com.velrerel.suns.doctor.helper.UserHelper;
import com.velrerel.suns.doctor.regist.activity.RegistEditInfoActivity;
import com.velrerel.suns.doctor.regist.activity.RegistSelectInfoActivity;
import com.velrerel.suns.doctor.regist.control.RegistRequestData;
import com.velrerel.suns.doctor.regist.entity.CollegeInfo;
import com.velrerel.suns.doctor.regist.entity.DegreeInfo;
import com.velrerel.suns.doctor.regist.entity.ProfessinalInfo;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;

import java.util.HashMap;

/**
 * @describe 编辑我的资料
 */
public class MyInfoActivity extends BaseActivity {
	private View iv_title_back;
	private TextView tv_title_title;
	private TextView tv_title_right_btn;
	private LinearLayout ll_info_years;
	private LinearLayout ll_info_begoodat;
	private LinearLayout ll_info_college;
	private LinearLayout ll_info_professional;
	private LinearLayout ll_info_degree;
	private LinearLayout ll_info_direction;
	private LinearLayout ll_info_papers;
	private LinearLayout ll_title_right_btn;
	private TextView tv_info_name;
	private TextView tv_info_hospital;
	private TextView tv_info_department;
	private TextView tv_info_position;
	private TextView tv_info_years;
	private TextView tv_info_begoodat;
	private TextView tv_info_begoodat_content;
	private TextView tv_info_departcall;
	private TextView tv_info_college;
	private TextView tv_info_professional;
	private TextView tv_info_degree;
	private TextView tv_info_direction;
	private TextView tv_info_direction_content;
	private TextView tv_info_papers;
	private TextView tv_info_papers_content;
	
	/**
	 * Loaded once in initData and edited in place by onActivityResult. The same instance is sent
	 * on save, but it is written locally only after a successful reply.
	 */
	private UserInfo userInfo;

	@Override
	public int setCurrentActivityResource() {
		return R.layout.activity_my_info;
	}
	@Override
	public Context getCurrentContext() {
		return this;
	}
	@Override
	public void iniView() {
		iv_title_back = findViewById(R.id.iv_title_back);
		tv_title_title = (TextView) findViewById(R.id.tv_title_title);
		tv_title_right_btn = (TextView) findViewById(R.id.tv_title_right_btn);
		ll_title_right_btn = (LinearLayout) findViewById(R.id.ll_title_right_btn);
		ll_info_years = (LinearLayout) findViewById(R.id.ll_info_years);
		ll_info_begoodat = (LinearLayout) findViewById(R.id.ll_info_begoodat);
		ll_info_college = (LinearLayout) findViewById(R.id.ll_info_college);
		ll_info_professional = (LinearLayout) findViewById(R.id.ll_info_professional);
		ll_info_degree = (LinearLayout) findViewById(R.id.ll_info_degree);
		ll_info_direction = (LinearLayout) findViewById(R.id.ll_info_direction);
		ll_info_papers = (LinearLayout) findViewById(R.id.ll_info_papers);
		tv_info_name = (TextView) findViewById(R.id.tv_info_name);
		tv_info_hospital = (TextView) findViewById(R.id.tv_info_hospital);
		tv_info_department = (TextView) findViewById(R.id.tv_info_department);
		tv_info_position = (TextView) findViewById(R.id.tv_info_position);
		tv_info_years = (TextView) findViewById(R.id.tv_info_years);
		tv_info_begoodat = (TextView) findViewById(R.id.tv_info_begoodat);
		tv_info_begoodat_content = (TextView) findViewById(R.id.tv_info_begoodat_content);
		tv_info_departcall = (TextView) findViewById(R.id.tv_info_departcall);
		tv_info_college = (TextView) findViewById(R.id.tv_info_college);
		tv_info_professional = (TextView) findViewById(R.id.tv_info_professional);
		tv_info_degree = (TextView) findViewById(R.id.tv_info_degree);
		tv_info_direction = (TextView) findViewById(R.id.tv_info_direction);
		tv_info_direction_content = (TextView) findViewById(R.id.tv_info_direction_content);
		tv_info_papers = (TextView) findViewById(R.id.tv_info_papers);
		tv_info_papers_content = (TextView) findViewById(R.id.tv_info_papers_content);
	}
	@Override
	public void initData() {
		// userInfo may come back null. In that case showInfoToView skips every field and the
		// layout's own texts stay.
		userInfo = UserHelper.getUserInfo(context);
		tv_title_title.setText("我的资料");
		tv_title_right_btn.setText("保存");
	}
	@Override
	public void initListener() {
		iv_title_back.setOnClickListener(this);
		ll_title_right_btn.setOnClickListener(this);
		ll_info_years.setOnClickListener(this);
		ll_info_begoodat.setOnClickListener(this);
		ll_info_college.setOnClickListener(this);
		ll_info_professional.setOnClickListener(this);
		ll_info_degree.setOnClickListener(this);
		ll_info_direction.setOnClickListener(this);
		ll_info_papers.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// A fresh map is built on each click. Each case passes its number to ActivityHelper both
		// as the "requestCode" entry and as the request code, and onActivityResult branches on
		// that number, so the values 25 to 31 here and there must stay in step.
		HashMap<String, String> hashMap = new HashMap<String, String>();
		switch (v.getId()) {
		case R.id.iv_title_back:
			finish();
			break;
		case R.id.ll_title_right_btn:
			// Sends every edit made so far, since all of them live only in userInfo. The reply is
			// handled in UpdateCallBack.
			RegistRequestData.requestDataUpdateUserInfo(MyInfoActivity.this, userInfo, new UpdateCallBack());
			break;
		case R.id.ll_info_years:
			hashMap.put("requestCode", String.valueOf(25));
			ActivityHelper.gotoNextActivityForResult(MyInfoActivity.this, RegistSelectInfoActivity.class, hashMap, 25);
			break;
		case R.id.ll_info_begoodat:
			hashMap.put("requestCode", String.valueOf(26));
			ActivityHelper.gotoNextActivityForResult(MyInfoActivity.this, RegistEditInfoActivity.class, hashMap, 26);
			break;
		case R.id.ll_info_college:
			hashMap.put("requestCode", String.valueOf(27));
			ActivityHelper.gotoNextActivityForResult(MyInfoActivity.this, RegistSelectInfoActivity.class, hashMap, 27);
			break;
		case R.id.ll_info_professional:
			// The chosen college's id is sent as "college_id" with the specialty picker. A missing
			// college, an empty id or the id "0" counts as no college chosen, so a toast asks the
			// user to pick one first and no screen opens.
			if (userInfo.getCollegeInfo() != null 
									&& !TextUtils.isEmpty(userInfo.getCollegeInfo().getId())
									&& !userInfo.getCollegeInfo().getId().equals("0") ) {
				hashMap.put("requestCode", String.valueOf(28));
				hashMap.put("college_id", userInfo.getCollegeInfo().getId());
				ActivityHelper.gotoNextActivityForResult(MyInfoActivity.this, RegistSelectInfoActivity.class, hashMap, 28);
			} else {
				Toast.makeText(context, "请先选择毕业院校！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ll_info_degree:
			hashMap.put("requestCode", String.valueOf(29));
			ActivityHelper.gotoNextActivityForResult(MyInfoActivity.this, RegistSelectInfoActivity.class, hashMap, 29);
			break;
		case R.id.ll_info_direction:
			hashMap.put("requestCode", String.valueOf(30));
			ActivityHelper.gotoNextActivityForResult(MyInfoActivity.this, RegistEditInfoActivity.class, hashMap, 30);
			break;
		case R.id.ll_info_papers:
			hashMap.put("requestCode", String.valueOf(31));
			ActivityHelper.gotoNextActivityForResult(MyInfoActivity.this, RegistEditInfoActivity.class, hashMap, 31);
			break;
		default:
			break;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	//将已知资料显示在界面上
	private void showInfoToView() {
		// Each field is shown only when it has a non-empty value; otherwise the layout's own text
		// stays. The three long-text rows also relabel their header and switch their content view
		// to visible.
		if (userInfo != null) {
			if (!TextUtils.isEmpty(userInfo.getUser_name())) {
				tv_info_name.setText(userInfo.getUser_name());
			}
			if (userInfo.getHospitalInfo()!= null && !TextUtils.isEmpty(userInfo.getHospitalInfo().getName())) {
				tv_info_hospital.setText(userInfo.getHospitalInfo().getName());
			}
			if (userInfo.getDepartmentInfo() != null && !TextUtils.isEmpty(userInfo.getDepartmentInfo().getName())) {
				tv_info_department.setText(userInfo.getDepartmentInfo().getName());
			}
			if (!TextUtils.isEmpty(userInfo.getDepartment_phone())) {
				tv_info_departcall.setText("科室电话" + "    " + userInfo.getDepartment_phone());
			}
			if (userInfo.getPositionInfo() != null && !TextUtils.isEmpty(userInfo.getPositionInfo().getName())) {
				tv_info_position.setText(userInfo.getPositionInfo().getName());
			}
			// A years value of "0" counts as unset and is not shown. "12" is shown as 从业年限    12年,
			// while "31" is shown as 30年以上 instead of 31年.
			if (!TextUtils.isEmpty(userInfo.getYears()) && !userInfo.getYears().equals("0")) {
				String years = userInfo.getYears();
				String yearsString = "从业年限"+"    " + years + "年";
				if (years.equals("31")) {
					yearsString = "从业年限"+"    " + "30年以上";
				}
				tv_info_years.setText(yearsString);
			}
			if (!TextUtils.isEmpty(userInfo.getIntroduction())) {
				tv_info_begoodat.setText("擅长领域或科室介绍");
				tv_info_begoodat_content.setVisibility(View.VISIBLE);
				tv_info_begoodat_content.setText(userInfo.getIntroduction());
			}
			if (userInfo.getCollegeInfo() != null && !TextUtils.isEmpty(userInfo.getCollegeInfo().getName())) {
				tv_info_college.setText(userInfo.getCollegeInfo().getName());
			}
			if (userInfo.getProfessinalInfo() != null && !TextUtils.isEmpty(userInfo.getProfessinalInfo().getName())) {
				tv_info_professional.setText(userInfo.getProfessinalInfo().getName());
			}
			if (userInfo.getDegreeInfo() != null && !TextUtils.isEmpty(userInfo.getDegreeInfo().getName())) {
				tv_info_degree.setText(userInfo.getDegreeInfo().getName());
			}
			if (!TextUtils.isEmpty(userInfo.getDirection())) {
				tv_info_direction.setText("研究方向");
				tv_info_direction_content.setVisibility(View.VISIBLE);
				tv_info_direction_content.setText(userInfo.getDirection());
			}
			if (!TextUtils.isEmpty(userInfo.getPaper())) {
				tv_info_papers.setText("发表论文");
				tv_info_papers_content.setVisibility(View.VISIBLE);
				tv_info_papers_content.setText(userInfo.getPaper());
			}
		}
	}
	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// resultCode is not checked, so any returned Intent is applied. A null Intent, such as
		// when the picker closes without setting a result, changes nothing.
		if (data != null) {
			if (requestCode == 25) {
				String itemId = data.getExtras().getString("itemId");
				// Uses the same mapping as showInfoToView: "5" becomes 5年, "31" becomes 30年以上, and
				// "0" or an empty id is ignored and leaves userInfo unchanged.
				if (!TextUtils.isEmpty(itemId) && !itemId.equals("0")) {
					String yearsString = "从业年限"+"    " + itemId + "年";
					if (itemId.equals("31")) {
						yearsString = "从业年限"+"    " + "30年以上";
					}
					tv_info_years.setText(yearsString);
					userInfo.setYears(itemId);
				}
			} else if (requestCode == 26) {
				String editInfo = data.getExtras().getString("editInfo");
				if (!TextUtils.isEmpty(editInfo)) {
					tv_info_begoodat.setText("擅长领域或科室介绍");
					tv_info_begoodat_content.setVisibility(View.VISIBLE);
					tv_info_begoodat_content.setText(editInfo);
					userInfo.setIntroduction(editInfo);
				}
			} else if (requestCode == 27) {
				String itemId = data.getExtras().getString("itemId");
				String itemName = data.getExtras().getString("itemName");
				// The college is replaced only when both id and name came back. The new
				// CollegeInfo carries the id that the specialty picker will later receive as
				// "college_id".
				if (!TextUtils.isEmpty(itemId) && !TextUtils.isEmpty(itemName)) {
					tv_info_college.setText(itemName);
					userInfo.setCollegeInfo(new CollegeInfo(itemId, itemName));
				}
			} else if (requestCode == 28) {
				String itemId = data.getExtras().getString("itemId");
				String itemName = data.getExtras().getString("itemName");
				if (!TextUtils.isEmpty(itemId) && !TextUtils.isEmpty(itemName)) {
					tv_info_professional.setText(itemName);
					userInfo.setProfessinalInfo(new ProfessinalInfo(itemId, itemName));
				}
			} else if (requestCode == 29) {
				String itemId = data.getExtras().getString("itemId");
				String itemName = data.getExtras().getString("itemName");
				if (!TextUtils.isEmpty(itemId) && !TextUtils.isEmpty(itemName)) {
					tv_info_degree.setText(itemName);
					userInfo.setDegreeInfo(new DegreeInfo(itemId, itemName));
				}
			} else if (requestCode == 30) {
				String editInfo = data.getExtras().getString("editInfo");
				if (!TextUtils.isEmpty(editInfo)) {
					tv_info_direction.setText("研究方向");
					tv_info_direction_content.setVisibility(View.VISIBLE);
					tv_info_direction_content.setText(editInfo);
					userInfo.setDirection(editInfo);
				}
			} else if (requestCode == 31) {
				String editInfo = data.getExtras().getString("editInfo");
				if (!TextUtils.isEmpty(editInfo)) {
					tv_info_papers.setText("发表论文");
					tv_info_papers_content.setVisibility(View.VISIBLE);
					tv_info_papers_content.setText(editInfo);
					userInfo.setPaper(editInfo);
				}
			}
		}
		// The superclass is called after the branches, whatever the request code was.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private class UpdateCallBack implements HttpUtils.CallBack {

		@Override
		public void onRequestComplete(String result) {
			// If JsonUtils throws on a malformed or empty reply, it is treated as a server
			// failure. The screen stays open and the edits remain in userInfo for another try.
			String code = null;
			try {
				code = JsonUtils.getValueForKey(result, "code");
			} catch (Exception e) {
				showInfo("访问服务器失败");
				return;
			}
			
			// Only code "1" counts as success. The local copy is written only in this branch, so a
			// failed save leaves the stored data as it was.
			if (code.equals("1")) {
				showInfo("保存信息成功");
				DataHelper.saveUserInfo(context, userInfo);
				finish();
			} else {
				showInfo("保存信息失败");
			}
		}
	}
	
	/**
	 * Posts the toast through runOnUiThread, so it can be called from the HTTP callback on
	 * whatever thread that runs.
	 */
	private void showInfo(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getCurrentContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// showInfoToView reads userInfo and the view fields that initData and iniView assign. It
		// runs after super.onCreate and would fail on a null view field if those had not been set
		// yet.
		showInfoToView();
	}
}
