/*
 * Shows the detail of one income entry, either personal or team, in a fixed layout of up to four
 * upper key/value rows, a description, a total and up to three lower key/value rows. initData
 * reads the "income_key" extra to choose the mode. Personal mode renders at once from the
 * PersonalIncomeInfo passed in "income_value". Team mode takes a TeamIncomeInfo list entry, asks
 * the server for its detail, fills teamIncomeDetailInco in the HTTP callback, then posts a message
 * to mHandler so loadTeamIncomeDetailView fills the views on the thread that created the activity.
 * Errors are reported through showInfo toasts.
 */
package com.velrerel.suns.doctor.my.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.helper.TimeHelper;
import com.velrerel.suns.doctor.my.control.RequestData;
import com.velrerel.suns.doctor.my.entity.PersonalIncomeInfo;
import com.velrerel.suns.doctor.my.entity.TeamIncomeDetailInfo;
import com.velrerel.suns.doctor.my.entity.TeamIncomeInfo;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收入详情
 */
public class IncomeDetailActivity extends BaseActivity {

	//已签名、未签名
	private static final String SIGN_TYPE_SIGN = "1";
	/**
	 * Passed to RequestData as the string "1" and also used as the Message.what that tells
	 * mHandler team detail data is ready.
	 */
	private static final String SIGN_TYPE_UNSIGN = "2";
	//请求团队流水类型
	private static final int REQUEST_TYPE_TEAM = 1;
	//请求个人流水类型
	private static final int REQUEST_TYPE_PERSONAL = 2;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page name matches the one given to onPageEnd in onPause, so the analytics page start
		// and end pair up for each visible period.
		MobclickAgent.onPageStart("IncomeDetailActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("IncomeDetailActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View view) {
		// Only the back arrow is registered with this listener, so any other id falls through and
		// does nothing.
		switch (view.getId()) {
		//返回
		case R.id.iv_back:
			finish();
			break;
		}
	}

	View iv_back;
	TextView tv_title;
	/**
	 * Each upper row is a container, a key label, a value label and a separator line; the modes
	 * show or hide containers and lines together so no stray separator remains.
	 */
	View ll_incomedetail_item1;
	TextView tv_incomedetail_key1;
	TextView tv_incomedetail_value1;
	View v_incomedetail_line1;
	View ll_incomedetail_item2;
	TextView tv_incomedetail_key2;
	TextView tv_incomedetail_value2;
	View v_incomedetail_line2;
	View ll_incomedetail_item3;
	TextView tv_incomedetail_key3;
	TextView tv_incomedetail_value3;
	View v_incomedetail_line3;
	View ll_incomedetail_item4;
	TextView tv_incomedetail_key4;
	TextView tv_incomedetail_value4;
	View v_incomedetail_line4;
	TextView tv_incomedetail_intro;
	TextView tv_incomedetail_totalincome;
	/**
	 * The lower rows follow the same pattern, except the third lower row has no separator line
	 * field.
	 */
	View ll_incomedetail_bitem1;
	TextView tv_incomedetail_bkey1;
	TextView tv_incomedetail_bvalue1;
	View v_incomedetail_bline1;
	View ll_incomedetail_bitem2;
	TextView tv_incomedetail_bkey2;
	TextView tv_incomedetail_bvalue2;
	View v_incomedetail_bline2;
	View ll_incomedetail_bitem3;
	TextView tv_incomedetail_bkey3;
	TextView tv_incomedetail_bvalue3;

	@Override
	public void iniView() {
		iv_back = findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);

		ll_incomedetail_item1 = findViewById(R.id.ll_incomedetail_item1);
		tv_incomedetail_key1 = (TextView) findViewById(R.id.tv_incomedetail_key1);
		tv_incomedetail_value1 = (TextView) findViewById(R.id.tv_incomedetail_value1);
		v_incomedetail_line1 = findViewById(R.id.v_incomedetail_line1);

		ll_incomedetail_item2 = findViewById(R.id.ll_incomedetail_item2);
		tv_incomedetail_key2 = (TextView) findViewById(R.id.tv_incomedetail_key2);
		tv_incomedetail_value2 = (TextView) findViewById(R.id.tv_incomedetail_value2);
		v_incomedetail_line2 = findViewById(R.id.v_incomedetail_line2);

		ll_incomedetail_item3 = findViewById(R.id.ll_incomedetail_item3);
		tv_incomedetail_key3 = (TextView) findViewById(R.id.tv_incomedetail_key3);
		tv_incomedetail_value3 = (TextView) findViewById(R.id.tv_incomedetail_value3);
		v_incomedetail_line3 = findViewById(R.id.v_incomedetail_line3);

		ll_incomedetail_item4 = findViewById(R.id.ll_incomedetail_item4);
		tv_incomedetail_key4 = (TextView) findViewById(R.id.tv_incomedetail_key4);
		tv_incomedetail_value4 = (TextView) findViewById(R.id.tv_incomedetail_value4);
		v_incomedetail_line4 = findViewById(R.id.v_incomedetail_line4);
		tv_incomedetail_intro = (TextView) findViewById(R.id.tv_incomedetail_intro);

		tv_incomedetail_totalincome = (TextView) findViewById(R.id.tv_incomedetail_totalincome);

		ll_incomedetail_bitem1 = findViewById(R.id.ll_incomedetail_bitem1);
		tv_incomedetail_bkey1 = (TextView) findViewById(R.id.tv_incomedetail_bkey1);
		tv_incomedetail_bvalue1 = (TextView) findViewById(R.id.tv_incomedetail_bvalue1);
		v_incomedetail_bline1 = findViewById(R.id.v_incomedetail_bline1);

		ll_incomedetail_bitem2 = findViewById(R.id.ll_incomedetail_bitem2);
		tv_incomedetail_bkey2 = (TextView) findViewById(R.id.tv_incomedetail_bkey2);
		tv_incomedetail_bvalue2 = (TextView) findViewById(R.id.tv_incomedetail_bvalue2);
		v_incomedetail_bline2 = findViewById(R.id.v_incomedetail_bline2);

		ll_incomedetail_bitem3 = findViewById(R.id.ll_incomedetail_bitem3);
		tv_incomedetail_bkey3 = (TextView) findViewById(R.id.tv_incomedetail_bkey3);
		tv_incomedetail_bvalue3 = (TextView) findViewById(R.id.tv_incomedetail_bvalue3);
	}

	@Override
	public void initListener() {
		iv_back.setOnClickListener(this);
	}

	private TeamIncomeDetailInfo teamIncomeDetailInco;//团队收入明细详情对象inco
	private TeamIncomeInfo teamIncomeInfo;//团队收入详情列表对象ii
	private PersonalIncomeInfo personalIncomeInfo;//个人收入详情对象ii
	
	@Override
	public void initData() {
		Bundle bundle = getIntent().getExtras();
		// "team_income" takes the network path and "personal_income" renders straight from the
		// extra; any other key leaves the layout as inflated, with no title or values set.
		String inco_k = bundle.getString("income_key");
		if(inco_k.equals("team_income")){
			//团队收入
			teamIncomeDetailInco = new TeamIncomeDetailInfo();
			teamIncomeInfo = (TeamIncomeInfo) bundle.getSerializable("income_value");
			// teamIncomeDetailInco is created just before this call because the HTTP callback
			// writes the response fields into it before the view is drawn.
			requestTeamIncomeDetailData();
		}else if(inco_k.equals("personal_income")){
			//个人收入
			personalIncomeInfo = (PersonalIncomeInfo) bundle.getSerializable("income_value");
			loadPersonalIncomeView();
		}
	}

	/**
	 * ===============================================================
	 * 										个人收入
	 * ===============================================================
	 */
	
	private void loadPersonalIncomeView(){
		//标题
		tv_title.setText("个人收入");
		//第一项
		ll_incomedetail_item1.setVisibility(View.VISIBLE);
		// Personal mode uses only the first two upper rows and hides rows three and four along
		// with their separators.
		v_incomedetail_line1.setVisibility(View.VISIBLE);
		//第二项
		ll_incomedetail_item2.setVisibility(View.VISIBLE);
		v_incomedetail_line2.setVisibility(View.VISIBLE);
		//第三项
		ll_incomedetail_item3.setVisibility(View.GONE);
		v_incomedetail_line3.setVisibility(View.GONE);
		//第四项
		ll_incomedetail_item4.setVisibility(View.GONE);
		v_incomedetail_line4.setVisibility(View.GONE);
		//时间
		tv_incomedetail_key1.setText("时        间");
		if(personalIncomeInfo.getAssgin_time()!=null){
			tv_incomedetail_value1.setText(personalIncomeInfo.getAssgin_time());
		}
		//所在团队
		tv_incomedetail_key2.setText("所在团队");
		// Assgin_desc fills both the team row and the description below, so both show the same
		// text.
		if(personalIncomeInfo.getAssgin_desc()!=null){
			tv_incomedetail_value2.setText(personalIncomeInfo.getAssgin_desc());
		}
		//收入描述
		if(personalIncomeInfo.getAssgin_desc()!=null){
			// Every value in this method is set only when non-null; a null leaves whatever text
			// the layout already holds.
			tv_incomedetail_intro.setText(personalIncomeInfo.getAssgin_desc());
		}
		//合计总收入
		if(personalIncomeInfo.getAssgin_money()!=null){
			// The same money value appears twice, as the total and as the single lower "amount"
			// row.
			tv_incomedetail_totalincome.setText(personalIncomeInfo.getAssgin_money());
		}
		//下列项
		//第一项
		ll_incomedetail_bitem1.setVisibility(View.VISIBLE);
		v_incomedetail_bline1.setVisibility(View.VISIBLE);
		//第二项
		ll_incomedetail_bitem2.setVisibility(View.GONE);
		v_incomedetail_bline2.setVisibility(View.GONE);
		//第三项
		ll_incomedetail_bitem3.setVisibility(View.GONE);
		//金额
		tv_incomedetail_bkey1.setText("金额");
		if(personalIncomeInfo.getAssgin_money()!=null){
			tv_incomedetail_bvalue1.setText(personalIncomeInfo.getAssgin_money());
		}
	}
	
	/**
	 * ===============================================================
	 * 				团队收入
	 * ===============================================================
	 */

	@Override
	public Context getCurrentContext() {
		return this;
	}
	
	/**
	 * Created on the thread that constructs the activity, so loadTeamIncomeDetailView, which
	 * touches views, runs on that thread and not in the HTTP callback.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			// Only REQUEST_TYPE_TEAM is handled, because only the team path fetches data
			// asynchronously.
			switch (msg.what) {
			case REQUEST_TYPE_TEAM:
			//收入明细列表
			loadTeamIncomeDetailView();
			break;
			default:
				break;
			}
		}
	};
	
	private void requestTeamIncomeDetailData(){
		// The request is keyed by the list entry's type and id; teamIncomeInfo must therefore be
		// set from the extras before this is called.
		RequestData.requestDateGetTeamIncomeDetail(context, String.valueOf(REQUEST_TYPE_TEAM), teamIncomeInfo.getType(), teamIncomeInfo.getId(), new HttpUtils.CallBack() {
			public void onRequestComplete(String result){
				String code;
				try {
					// Failing to read "code" is taken as a connection failure; the method returns
					// because code has no value to test.
					code = JsonUtils.getValueForKey(result, "code");
				} catch (Exception e) {
					showInfo("连接服务器失败");
					return;
				}
				// A code of "1" means success; any other code shows a toast and the view is never
				// filled.
				if(code.equals("1")){
					String data = JsonUtils.getValueForKey(result, "data");
					String datas = data;
					// Only the first object of the "data" array is read; each getString throws
					// JSONException on a missing key, which skips all fields after it.
					ArrayList<JSONObject> data_list = JsonUtils.getStringFromJsonArray(datas);
					try {
						if(data_list.get(0).getString("team_name") != null){
							teamIncomeDetailInco.setTeam_name(data_list.get(0).getString("team_name"));
						}
						if(data_list.get(0).getString("service_time") != null){
							teamIncomeDetailInco.setService_time(data_list.get(0).getString("service_time"));
						}
						if(data_list.get(0).getString("serves") != null){
							teamIncomeDetailInco.setServes(data_list.get(0).getString("serves"));
						}
						if(data_list.get(0).getString("serves_name") != null){
							teamIncomeDetailInco.setServes_name(data_list.get(0).getString("serves_name"));
						}
						if(data_list.get(0).getString("signature_money") != null){
							teamIncomeDetailInco.setSignature_money(data_list.get(0).getString("signature_money"));
						}
						if(data_list.get(0).getString("road_money") != null){
							teamIncomeDetailInco.setRoad_money(data_list.get(0).getString("road_money"));
						}
						if(data_list.get(0).getString("eat_money") != null){
							teamIncomeDetailInco.setEat_money(data_list.get(0).getString("eat_money"));
						}
						if(data_list.get(0).getString("stay_money") != null){
							teamIncomeDetailInco.setStay_money(data_list.get(0).getString("stay_money"));
						}
						if(data_list.get(0).getString("sum_money") != null){
							teamIncomeDetailInco.setSum_money(data_list.get(0).getString("sum_money"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Sent even after a JSONException, so the view still renders with whichever
					// fields were filled before the failure.
					mHandler.sendEmptyMessage(REQUEST_TYPE_TEAM);
				}else{
					showInfo("获取数据失败");
				}
			}
		});
	}
	
	private void loadTeamIncomeDetailView(){
		// The list entry supplies identity, payment, user and type fields, and the server response
		// supplies service and money fields; the screen needs both.
		teamIncomeDetailInco.setId(teamIncomeInfo.getId());
		teamIncomeDetailInco.setOrder_id(teamIncomeInfo.getOrder_id());
		teamIncomeDetailInco.setTeam_id(teamIncomeInfo.getTeam_id());
		teamIncomeDetailInco.setType(teamIncomeInfo.getType());
		teamIncomeDetailInco.setPay_money(teamIncomeInfo.getPay_money());
		teamIncomeDetailInco.setPay_time(teamIncomeInfo.getPay_time());
		teamIncomeDetailInco.setAdd_time(teamIncomeInfo.getAdd_time());
		teamIncomeDetailInco.setState(teamIncomeInfo.getState());
		teamIncomeDetailInco.setPay_name(teamIncomeInfo.getPay_name());
		teamIncomeDetailInco.setPayment_id(teamIncomeInfo.getPayment_id());
		teamIncomeDetailInco.setOrder_sn(teamIncomeInfo.getOrder_sn());
		teamIncomeDetailInco.setUser_id(teamIncomeInfo.getUser_id());
		teamIncomeDetailInco.setUser_name(teamIncomeInfo.getUser_name());
		teamIncomeDetailInco.setStatus(teamIncomeInfo.getStatus());
		teamIncomeDetailInco.setSh_addtime(teamIncomeInfo.getSh_addtime());
		teamIncomeDetailInco.setNames(teamIncomeInfo.getNames());
		//标题
		tv_title.setText("团队收入");
		//第一项
		ll_incomedetail_item1.setVisibility(View.VISIBLE);
		v_incomedetail_line1.setVisibility(View.VISIBLE);
		//第二项
		ll_incomedetail_item2.setVisibility(View.VISIBLE);
		v_incomedetail_line2.setVisibility(View.VISIBLE);
		//第三项
		ll_incomedetail_item3.setVisibility(View.VISIBLE);
		v_incomedetail_line3.setVisibility(View.VISIBLE);
		//第四项
		ll_incomedetail_item4.setVisibility(View.VISIBLE);
		v_incomedetail_line4.setVisibility(View.VISIBLE);
		//签约类型
		tv_incomedetail_key1.setText("签约类型");
		if(teamIncomeDetailInco.getNames()!=null){
			tv_incomedetail_value1.setText(teamIncomeDetailInco.getNames());
		}
		//时间
		tv_incomedetail_key2.setText("时        间");
		String mResultDate = "";
		try {
			// service_time is read as epoch milliseconds, e.g. "86400000" becomes a date one day
			// after the epoch. A null or non-numeric value throws; the error is caught and the row
			// is left with an empty string.
			Long mServiceTime = Long.valueOf(teamIncomeDetailInco.getService_time());
			mResultDate = TimeHelper.sdf_ymd_chinese.format(new Date(mServiceTime));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		tv_incomedetail_value2.setText(mResultDate);
		//服务
		tv_incomedetail_key3.setText("服        务");
		if(teamIncomeDetailInco.getServes_name()!=null){
			tv_incomedetail_value3.setText(teamIncomeDetailInco.getServes_name());
		}
		//服务对象
		tv_incomedetail_key4.setText("服务对象");
		if(teamIncomeDetailInco.getUser_name()!=null){
			tv_incomedetail_value4.setText(teamIncomeDetailInco.getUser_name());
		}
		//收入描述
		if(teamIncomeDetailInco.getServes()!=null){
			tv_incomedetail_intro.setText(teamIncomeDetailInco.getServes());
		}
		//合计总收入
		if(teamIncomeDetailInco.getSum_money()!=null){
			tv_incomedetail_totalincome.setText(teamIncomeDetailInco.getSum_money());
		}
		//下列项
		if("1".equals(teamIncomeDetailInco.getType())){
			ll_incomedetail_bitem1.setVisibility(View.VISIBLE);
			v_incomedetail_bline1.setVisibility(View.VISIBLE);
			ll_incomedetail_bitem2.setVisibility(View.GONE);
			v_incomedetail_bline2.setVisibility(View.GONE);
			ll_incomedetail_bitem3.setVisibility(View.GONE);
			tv_incomedetail_bkey1.setText("签  约  费");
			if(teamIncomeDetailInco.getSignature_money()!=null){
				tv_incomedetail_bvalue1.setText(teamIncomeDetailInco.getSignature_money());
			}
		}else if("2".equals(teamIncomeDetailInco.getType())){
			ll_incomedetail_bitem1.setVisibility(View.VISIBLE);
			v_incomedetail_bline1.setVisibility(View.VISIBLE);
			ll_incomedetail_bitem2.setVisibility(View.VISIBLE);
			v_incomedetail_bline2.setVisibility(View.VISIBLE);
			ll_incomedetail_bitem3.setVisibility(View.VISIBLE);
			tv_incomedetail_bkey1.setText("出  诊  费");
			if(teamIncomeDetailInco.getRoad_money()!=null){
				tv_incomedetail_bvalue1.setText(teamIncomeDetailInco.getRoad_money());
			}
			tv_incomedetail_bkey2.setText("餐        费");
			if(teamIncomeDetailInco.getEat_money()!=null){
				tv_incomedetail_bvalue2.setText(teamIncomeDetailInco.getEat_money());
			}
			tv_incomedetail_bkey3.setText("住  宿  费");
			if(teamIncomeDetailInco.getStay_money()!=null){
				tv_incomedetail_bvalue3.setText(teamIncomeDetailInco.getStay_money());
			}
		}
	}

	@Override
	public int setCurrentActivityResource() {
		// Gives the layout that holds all the views looked up in iniView.
		return R.layout.income_detail_activity;
	}
	
	private void showInfo(final String info) {
		// Posts the toast to the UI thread so it can be called from the HTTP callback whatever
		// thread that runs on.
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
