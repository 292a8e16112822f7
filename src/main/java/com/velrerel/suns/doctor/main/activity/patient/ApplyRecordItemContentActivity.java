/*
 * Shows one patient's sign-up application. The header is filled at once from the PatientInfo
 * passed in the intent extras, and the full health record is then fetched by network request.
 * Request callbacks post message codes to mHandler, which then fills the record views, disables
 * the buttons, or closes the screen. The agree and reject buttons open an input dialog and send a
 * reply request with flag "1" and an amount, or flag "0" and a reason. initData uses mLoader and
 * imageOptions set in iniView, so iniView must run first.
 */
package com.velrerel.suns.doctor.main.activity.patient;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.entity.PatientDetailInfo;
import com.velrerel.suns.doctor.entity.PatientInfo;
import com.velrerel.suns.doctor.main.control.RequestData;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;

/**
 * 申请界面界面(patient_manage_application_record_click_item)
 */
public class ApplyRecordItemContentActivity extends BaseActivity {
	/** 同意签约成功   **/
	public static final int AGREE_SIGN_SUCCESS=1004;
	/** 拒绝申请成功   **/
	public static final int DISAGREE_SIGN_SUCCESS=1005;
	
	/**
	 * Value of the "type" extra that opens the screen read-only: iniView hides the agree/reject
	 * bar and changes the title to patient details.
	 */
	public static final int TYPE_QUERY_DETAIL=1003;
	
	/** 同意签约*/
	public static final int SIGN_TYPE_ARGEE=1006;
	/** 不同意签约*/
	public static final int SIGN_TYPE_DISARGEE=1007;
	
	/**
	 * Private handler codes; they differ from the public 1003-1007 values, so all of them can
	 * share one switch in mHandler.
	 */
	private static final int LOAD_PATIENT_INFO=1001;
	private static final int LOAD_PATIENT_INFO_FAIL=1002;
	
	private View reply_record_include;
	private ImageView sign_patient_item_head_iv;
	private TextView sign_patient_item_name_tv;
	private TextView tv_ill_name;
	private TextView tv_ill_deep;

	private TextView tv_clickilltypeitem;
	private TextView tv_clickilldateitem;
	private TextView tv_clickilldegreeitem;
	private TextView tv_operation;
	private TextView tv_operationtimeitem;
	private TextView tv_usedrugsitem;
	private TextView tv_usedrugstimeitem;
	private TextView tv_hualiao_yes_no;
	private TextView tv_hualiaotimeitem;
	private TextView tv_hualiaocountitem;
	private TextView tv_likeitem;
	private TextView tv_addressitem;
	private TextView tv_xintaiitem;
	private TextView tv_weightitem;
	private TextView tv_heightitem;
	private TextView patient_detail_title_tv;
	
	/**
	 * Bar holding the agree and reject buttons; it is hidden when type equals TYPE_QUERY_DETAIL.
	 */
	private LinearLayout patient_detail_bottom_ll;
	private Button 		agree_sign_btn_save;
	private Button 		disagree_sign_btn_save;
	
	private ImageLoader mLoader;
	private DisplayImageOptions imageOptions;

	private ImageButton	btnBack;
	
	/**
	 * Read from the "patientInfo" extra in iniView; it must be present, because getId is called on
	 * it right away.
	 */
	private PatientInfo patientInfo; //申请信息
	/**
	 * Stays null until the detail request returns code "1"; loadPatientData runs only after it is
	 * set.
	 */
	private PatientDetailInfo detailInfo;//用户档案信息
	private Dialog loadingDialog;
	/**
	 * Used only for the detail request; the agree and reject requests send patientInfo.getpId()
	 * instead.
	 */
	private String id; //患者ID
	/**
	 * Stays 0 when the extra is absent; any value other than TYPE_QUERY_DETAIL leaves the buttons
	 * visible.
	 */
	private int type = 0;//区分来源
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onResume() {
		super.onResume();
		// This page name must match the one in onPause so that the analytics start and end events
		// pair up.
		MobclickAgent.onPageStart("ApplyRecordItemContentActivity"); 
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ApplyRecordItemContentActivity");
		MobclickAgent.onPause(this);
	}
	
	@Override
	public Context getCurrentContext() {
		return this;
	}

	@Override
	public int setCurrentActivityResource() {
		return R.layout.patient_manage_application_record_click_item;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.patient_manage_application_record_click_ibtn_back:
			finish();
			break;
		// Both buttons share showDialog_Layout; the int decides which input field is shown and
		// which request is sent.
		case R.id.agree_sign_btn_save:
			showDialog_Layout(context,"请输入金额",SIGN_TYPE_ARGEE);
			break;
		case R.id.disagree_sign_btn_save:
			showDialog_Layout(context,"请输入拒绝理由",SIGN_TYPE_DISARGEE);
			break;
		default:
			break;
		}
	}

	@Override
	public void iniView() {
		mLoader = ImageLoader.getInstance();
		mLoader.init(ImageLoaderConfiguration.createDefault(context));
		// Images are cached in memory and on disk; unknow_head is shown both when loading fails
		// and when the URL is empty.
		imageOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.showImageOnFail(R.drawable.unknow_head)
		.showImageForEmptyUri(R.drawable.unknow_head)
		.build();
		
		Bundle bundle=getIntent().getExtras();
		patientInfo = (PatientInfo) bundle.get("patientInfo");
		id = patientInfo.getId();//用户ID
		type=bundle.getInt("type");
		
		reply_record_include = parentView.findViewById(R.id.reply_record_include);//患者概况segment
		sign_patient_item_head_iv = (ImageView)reply_record_include.findViewById(R.id.sign_patient_item_head_iv);//视图中患者头像
		sign_patient_item_name_tv = (TextView)reply_record_include.findViewById(R.id.sign_patient_item_name_tv);//视图中患者姓名
		tv_ill_name = (TextView)reply_record_include.findViewById(R.id.sign_patient_item_ill_name);
		tv_ill_deep = (TextView)reply_record_include.findViewById(R.id.sign_patient_item_ill_deep);
		
		//返回键
		btnBack = (ImageButton) parentView.findViewById(R.id.patient_manage_application_record_click_ibtn_back);
		//保存数据
		agree_sign_btn_save = (Button) parentView.findViewById(R.id.agree_sign_btn_save);
		disagree_sign_btn_save = (Button) parentView.findViewById(R.id.disagree_sign_btn_save);
		
		//查看详情时隐藏底部同意拒绝
		patient_detail_title_tv=(TextView) parentView.findViewById(R.id.patient_detail_title_tv);
		patient_detail_bottom_ll=(LinearLayout) parentView.findViewById(R.id.patient_detail_bottom_ll);
		// Read-only mode: no agree or reject actions are offered.
		if(type==TYPE_QUERY_DETAIL){
			patient_detail_bottom_ll.setVisibility(View.GONE);
			patient_detail_title_tv.setText("患者详情");
		}
		
		tv_clickilltypeitem = (TextView) parentView.findViewById(R.id.tv_clickilltypeitem);//疾病类型
		tv_clickilldateitem = (TextView) parentView.findViewById(R.id.tv_clickilldateitem);//疾病时间
		tv_clickilldegreeitem = (TextView) parentView.findViewById(R.id.tv_clickilldegreeitem);//疾病程度
		tv_operation = (TextView) parentView.findViewById(R.id.tv_operation);//是否做过手术
		tv_operationtimeitem = (TextView) parentView.findViewById(R.id.tv_operationtimeitem);//手术时间
		tv_usedrugsitem = (TextView) parentView.findViewById(R.id.tv_usedrugsitem);		//主要用药名称
		tv_usedrugstimeitem = (TextView) parentView.findViewById(R.id.tv_usedrugstimeitem);	//用药时间
		tv_hualiao_yes_no = (TextView) parentView.findViewById(R.id.tv_hualiao_yes_no);   //是否做过化疗
		tv_hualiaotimeitem = (TextView) parentView.findViewById(R.id.tv_hualiaotimeitem);		//化疗时间
		tv_hualiaocountitem = (TextView) parentView.findViewById(R.id.tv_hualiaocountitem);	//化疗次数
		tv_likeitem = (TextView) parentView.findViewById(R.id.tv_likeitem);		// 爱好
		tv_addressitem = (TextView) parentView.findViewById(R.id.tv_addressitem);		// 出生地
		tv_xintaiitem = (TextView) parentView.findViewById(R.id.tv_xintaiitem);	// 心态
		tv_weightitem = (TextView) parentView.findViewById(R.id.tv_weightitem);	// 体重
		tv_heightitem = (TextView) parentView.findViewById(R.id.tv_heightitem);	// 身高
		
	}

	/**
	 * Illness type and degree come from patientInfo, and every other field comes from detailInfo.
	 */
	protected void loadPatientData() {
		//患者概况
		tv_clickilltypeitem.setText(patientInfo.getIllness_type());
		tv_clickilldateitem.setText(detailInfo.getIllnessTime());
		tv_clickilldegreeitem.setText(patientInfo.getIllness_deep());
		// A flag of "0" shows 否 (no), and any other string shows 是 (yes); for example "1" gives 是.
		tv_operation.setText(detailInfo.getIsOperation().equals("0")?"否":"是");
		tv_operationtimeitem.setText(detailInfo.getOperationTime());
		tv_usedrugsitem.setText(detailInfo.getUsedDrugs());
		tv_usedrugstimeitem.setText(detailInfo.getUsedDrugsTime());
		tv_hualiao_yes_no.setText(detailInfo.getIsChemotherapy().equals("0")?"否":"是");
		tv_hualiaotimeitem.setText(detailInfo.getLastChemotherapy());
		tv_hualiaocountitem.setText(detailInfo.getChemotherapyCount());
		tv_likeitem.setText(detailInfo.getHobby_s());
		tv_addressitem.setText(detailInfo.getAddress_s());
		tv_xintaiitem.setText(detailInfo.getMentality_s());
		tv_weightitem.setText(detailInfo.getWeight());
		tv_heightitem.setText(detailInfo.getHeight());
	}

	@Override
	public void initListener() {
		agree_sign_btn_save.setOnClickListener(this);
		disagree_sign_btn_save.setOnClickListener(this);
		
		btnBack.setOnClickListener(this);
		// The head image is registered, but onClick has no case for its id, so a tap reaches
		// default and does nothing.
		sign_patient_item_head_iv.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// The header uses only the intent data, so it appears before the network call finishes.
		mLoader.displayImage(patientInfo.getUser_img(), sign_patient_item_head_iv, imageOptions);
		sign_patient_item_name_tv.setText(patientInfo.getNickname());
		tv_ill_name.setText(patientInfo.getIllness_type());
		tv_ill_deep.setText(patientInfo.getIllness_deep());
		// Kept in a field so that RequestPatientDetailCallBack can dismiss it.
		loadingDialog = DialogUtils.createLoadingDialog(context, "数据加载中");
		loadingDialog.show();
		RequestData.requestDataGetPatientDetail(context, id, new RequestPatientDetailCallBack());
		
	}
	
	/**
	 * Handles the detail response: an exception while reading "code" is reported as a connection
	 * failure. Code "1" parses "data" into detailInfo and posts LOAD_PATIENT_INFO, and any other
	 * code posts LOAD_PATIENT_INFO_FAIL. View work goes through mHandler instead of being done
	 * here.
	 */
	private class RequestPatientDetailCallBack implements HttpUtils.CallBack{
		@Override
		public void onRequestComplete(String result) {
			loadingDialog.dismiss();
			String valueForKey;
			try {
				 valueForKey = JsonUtils.getValueForKey(result, "code");
			} catch (Exception e) {
				showMsg("连接服务器失败");
				return ;
			}
			if(valueForKey.equals("1")){
				String data = JsonUtils.getValueForKey(result, "data");
				 // detailInfo is assigned before the message is sent, so the handler always sees
				 // it set.
				 detailInfo = new PatientDetailInfo(data);
				mHandler.sendEmptyMessage(LOAD_PATIENT_INFO);
			}else{
				mHandler.sendEmptyMessage(LOAD_PATIENT_INFO_FAIL);
			}
			
		}
	}
	/**
	 * Inflates dialog_edittext, which holds an amount field and a reason field, and shows only the
	 * one that matches type; this type parameter hides the field of the same name.
	 */
	private void showDialog_Layout(Context context,String title,final int type) {
		LayoutInflater factory = LayoutInflater.from(this);// 提示框
		final View textEntryView = factory.inflate(R.layout.dialog_edittext, null);// 提示框中的布局
		final EditText et_money = (EditText)textEntryView.findViewById(R.id.et_money);
		final EditText et_reason = (EditText)textEntryView.findViewById(R.id.et_reason);
		
		if(type==SIGN_TYPE_ARGEE){
			et_money.setVisibility(View.VISIBLE);
			et_reason.setVisibility(View.GONE);
		}else{
			et_money.setVisibility(View.GONE);
			et_reason.setVisibility(View.VISIBLE);
		}
		AlertDialog.Builder ad1 = new AlertDialog.Builder(context);
		// Not cancelable, so the dialog closes only through its buttons.
		ad1.setCancelable(false);
		ad1.setIcon(R.drawable.ic_launcher);
		ad1.setTitle(title);
		ad1.setView(textEntryView);

		// Empty input sends nothing and shows a prompt; non-empty text is passed on as typed, with
		// no format check.
		ad1.setPositiveButton("确认",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if(type==SIGN_TYPE_ARGEE){
					String str = et_money.getText().toString();
					if(!TextUtils.isEmpty(str)){
						agreeSign(str);
						dialog.dismiss();
					}else{
						showMsg("请输入金额");
					}
				}else{
					String str = et_reason.getText().toString();
					if(!TextUtils.isEmpty(str)){
						disAgreeSign(str);
						dialog.dismiss();
					}else{
						showMsg("请输入拒绝理由");
					}
				}
			}
		});
		ad1.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		ad1.show();// 显示对话框
	}
	
	
	/**
	 * 同意签约
	 * @param money 用户输入的金额
	 */
	private void agreeSign(String money){
		// This local dialog hides the field loadingDialog, so the detail request's dialog is not
		// touched.
		final Dialog loadingDialog = DialogUtils.createLoadingDialog(context, "获取数据中...");
		loadingDialog.show();
		// Flag "1" means agree; the amount is sent and the reason is null.
		RequestData.requestDoctorExamineReply(context, patientInfo.getpId(), "1", money, null, new HttpUtils.CallBack() {
			@Override
			public void onRequestComplete(String result) {
				loadingDialog.dismiss();
				String resultCode;
				try {
					 resultCode = JsonUtils.getValueForKey(result, "code");
				} catch (Exception e) {
					showMsg("连接服务器失败！");
					return ;
				}
				// "1" shows a success toast and then closes the screen through mHandler. "-2"
				// means the server is busy and "0" means failure. Any other code shows nothing and
				// leaves the screen open.
				if (resultCode.equals("1")) {
					showMsg("操作成功");
					mHandler.sendEmptyMessage(AGREE_SIGN_SUCCESS);
				}else if(resultCode.equals("-2")){
					showMsg("服务器忙，请稍后再试");
				}else if(resultCode.equals("0")){
					showMsg("操作失败，请稍后再试");
				}
			}
		});
	}
	
	
	/**
	 * 不同意签约
	 * @param content 不同意签约原因
	 */
	private void disAgreeSign(String content){
		final Dialog loadingDialog = DialogUtils.createLoadingDialog(context, "获取数据中");
		loadingDialog.show();
		// Flag "0" means reject; the amount is null and the typed reason is sent. The codes are
		// handled exactly as in agreeSign.
		RequestData.requestDoctorExamineReply(context, patientInfo.getpId(), "0", null, content, new HttpUtils.CallBack() {
			@Override
			public void onRequestComplete(String result) {
				loadingDialog.dismiss();
				String resultCode;
				try {
					 resultCode = JsonUtils.getValueForKey(result, "code");
				} catch (Exception e) {
					showMsg("连接服务器失败");
					return ;
				}
				if (resultCode.equals("1")) {
					showMsg("操作成功");
					mHandler.sendEmptyMessage(DISAGREE_SIGN_SUCCESS);
				}else if(resultCode.equals("-2")){
					showMsg("服务器忙，请稍后再试");
				}else if(resultCode.equals("0")){
					showMsg("操作失败，请稍后再试");
				}
			}
		});
	}
	
	/**
	 * Created with no Looper argument during field initialization, so it runs on the thread that
	 * builds the activity, normally the main thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DISAGREE_SIGN_SUCCESS:
				finish();
				break;
			case AGREE_SIGN_SUCCESS:
				finish();
				break;
			case LOAD_PATIENT_INFO:
				loadPatientData();
				break;
			// With the buttons disabled, no agree or reject reply can be sent for a record that
			// failed to load.
			case LOAD_PATIENT_INFO_FAIL:
				showMsg("获取数据失败");
				agree_sign_btn_save.setEnabled(false);
				disagree_sign_btn_save.setEnabled(false);
				break;
			}
		}
	};
	
	/**
	 * Posts the toast with runOnUiThread, so callbacks on any thread can call it; on the main
	 * thread it runs at once.
	 */
	private void showMsg(final String msg){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

}
