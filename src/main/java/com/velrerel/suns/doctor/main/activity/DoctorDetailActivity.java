/*
 * Shows one doctor's profile, fetched by the id passed as the "id" intent extra. iniView sets up
 * the image loader and binds the views, and the rest of the class relies on both. initData shows a
 * loading dialog and starts the request. onRequestComplete parses the fields of the reply's "data"
 * object into string fields and sends a Handler message. The Handler applies those fields to the
 * views on the thread that created it, so network parsing and view updates are split across that
 * hop.
 */
package com.velrerel.suns.doctor.main.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.main.control.RequestData;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;

/**
 * Implements HttpUtils.CallBack so the detail request reports back to onRequestComplete.
 */
public class DoctorDetailActivity extends BaseActivity implements HttpUtils.CallBack{
	/**返回按钮*/
	private ImageButton doctor_detail_btn_back;
	/**医生id*/
	private String doctorId;
	/**加载对话框*/
	private Dialog loadingDialog;
	/**医生头像*/
	private ImageView head_iv_doctor_detail;
	/**医生的姓名*/
	private TextView name_tv_doctor_detail;
	/**医生的性别*/
	private TextView sex_tv_doctor_detail;
	/**医生年龄*/
	private TextView age_tv_doctor_detail;
	/**医生科室*/
	private TextView staff_tv_doctor_detail;
	/**医院*/
	private TextView hospital_tv_doctor_detail;
	/**成就*/
	private TextView achive_tv_doctor_detail;
	/**擅长*/
	private TextView be_good_at_tv_doctor_detail;
	/**用户名*/
	private String user_name;
	/**医生的性别*/
	private String doc_sex;
	/**年龄*/
	private String age;
	/**科室名字*/
	private String staff_name;
	/**医院名称*/
	private String hospital_add;
	/**医生头像URL地址*/
	private String doc_head_img_url;
	/**医生的介绍*/
	private String introduction;
	/**成就*/
	private String achievement;
	/**加载图片*/
	private ImageLoader loader;
	/**图片展示对象*/
	private DisplayImageOptions imageOptions;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("DoctorDetailActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DoctorDetailActivity");
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void initData() {
		//获取传过来的doctorId
		doctorId = getIntent().getStringExtra("id");
		// With an empty or missing id, no dialog is shown and no request is sent, so the views
		// keep their layout defaults.
		if(!TextUtils.isEmpty(doctorId)){
			loadingDialog = DialogUtils.createLoadingDialog(context, "加载中");
			loadingDialog.show();
			RequestData.requestDataDoctorDetail(context, doctorId, this);
		}
	}

	@Override
	public void initListener() {
		doctor_detail_btn_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.doctor_detail_btn_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestComplete(String result) {
		// The dialog exists here because initData shows it before sending the only request that
		// calls back.
		loadingDialog.dismiss();
		String code;
		try {
			code = JsonUtils.getValueForKey(result, "code");
		} catch (Exception e) {
			showMsg("连接服务器失败");
			return;
		}
		// Only code "1" leads to parsing; any other code shows the failure toast and leaves the
		// views unchanged.
		if (code.equals("1")) {
			String data;
			// The profile fields are read from the nested "data" value rather than from the
			// top-level reply.
			data = JsonUtils.getValueForKey(result, "data");
			user_name = JsonUtils.getValueForKey(data, "user_name");/**用户名*/
			doc_sex = JsonUtils.getValueForKey(data, "d_user_sex");/**医生性别1男0女*/
			age = JsonUtils.getValueForKey(data, "age");/**年龄*/
			staff_name = JsonUtils.getValueForKey(data, "staff_name_name");/**科室*/
			hospital_add =  JsonUtils.getValueForKey(data, "hospital_name");/**医院名称*/
			doc_head_img_url = JsonUtils.getValueForKey(data, "d_user_img");/**头像*/
			introduction = JsonUtils.getValueForKey(data, "introduction");/**擅长*/
			achievement = JsonUtils.getValueForKey(data, "chengjiu");/**成就*/
			// handleMessage ignores the message's what value, so any message triggers updatData.
			mHandler.sendEmptyMessage(0);
		}else{
			showMsg("获取数据失败");
		}
	}
	
	/**
	 * Created during field initialisation, so this Handler is bound to the thread that constructs
	 * the activity, and updatData runs there rather than on the request's thread.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			//更新数据
			updatData();
		};
	};
	/**
	 * 更新数据
	 */
	private void updatData(){
		name_tv_doctor_detail.setText(user_name);
		staff_tv_doctor_detail.setText(staff_name);
		age_tv_doctor_detail.setText(age);
		hospital_tv_doctor_detail.setText(hospital_add);
		// Maps "0" to 女 and "1" to 男, and maps any other value to 未知.
		sex_tv_doctor_detail.setText(doc_sex.equals("0")?"女":(doc_sex.equals("1")?"男":"未知"));
		achive_tv_doctor_detail.setText(achievement);
		be_good_at_tv_doctor_detail.setText(introduction);
		// An empty URL or a failed load shows the unknow_head drawable, as set in imageOptions.
		loader.displayImage(doc_head_img_url, head_iv_doctor_detail, imageOptions);
	}
	/**
	 * 显示信息
	 * @param msg
	 */
	private void showMsg(final String msg){
		// Posting to the UI thread lets this be called from the request callback.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void iniView() {
		//加载图片的信息
		loader = ImageLoader.getInstance();
		// The shared loader must be initialised before displayImage in updatData uses it.
		loader.init(ImageLoaderConfiguration.createDefault(context));
		// Images are cached in memory and on disk, so reopening the same doctor can reuse the
		// avatar.
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).showImageOnFail(R.drawable.unknow_head)
				.showImageForEmptyUri(R.drawable.unknow_head).build();
		//获取控件
		doctor_detail_btn_back = (ImageButton) this.findViewById(R.id.doctor_detail_btn_back);
		head_iv_doctor_detail = (ImageView) this.findViewById(R.id.head_iv_doctor_detail);
		name_tv_doctor_detail = (TextView) this.findViewById(R.id.name_tv_doctor_detail);
		sex_tv_doctor_detail = (TextView) this.findViewById(R.id.sex_tv_doctor_detail);
		age_tv_doctor_detail = (TextView) this.findViewById(R.id.age_tv_doctor_detail);
		staff_tv_doctor_detail = (TextView) this.findViewById(R.id.staff_tv_doctor_detail);
		hospital_tv_doctor_detail = (TextView) this.findViewById(R.id.hospital_tv_doctor_detail);
		achive_tv_doctor_detail = (TextView) this.findViewById(R.id.achive_tv_doctor_detail);
		be_good_at_tv_doctor_detail = (TextView) this.findViewById(R.id.be_good_at_tv_doctor_detail);
	}

	@Override
	public Context getCurrentContext() {
		return this;
	}

	@Override
	public int setCurrentActivityResource() {
		return R.layout.activity_doctor_detail_info;
	}
}
