/*
 * Shows one follow-up record. initData reads the record and user ids from the launching Intent,
 * sets the title and starts a request behind a loading dialog. bindData then copies the fields of
 * followData into the views. The four get helpers turn numeric code strings into the Chinese
 * labels printed after each field prefix, and an empty field is shown as 未知 instead. initViews
 * must run before initData and initListeners, since both use the views it looks up.
 */
package com.velrerel.suns.doctor.main.activity.patient;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.application.activity.ImagePagerActivity;
import com.velrerel.suns.doctor.common.DateUtils;
import com.velrerel.suns.doctor.my.api.MyApi;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.ImageLoaderHelper;
import com.velrerel.suns.doctor.utils.StringUtils;

import java.util.ArrayList;

/**
 * 随访详情
 */
public class FollowDeatilsActivity extends BaseActivity {

	// 标题栏
	private ImageView backButton;
	private TextView titleView;

	/**
	 * Record id sent with the detail request; initData replaces it with the "id" extra, which is
	 * null when that extra is absent.
	 */
	private String recordId = "";
	Dialog loadingDialog;

	/**
	 * User id sent alongside recordId; it comes from the "user_id" extra in initData.
	 */
	private String userId = "";
	Handler handler = new FollowDetailHandler(this);

	private RatingBar ratingBar;
	private TextView patientStatusView;
	private TextView doctorNameView;
	private TextView nextVisitTimeView;
	private TextView followStatusView;
	private TextView targetLesionView;
	private TextView nonTargetLesionView;
	private TextView remarkView;
	
	private ImageView image1View;
	private ImageView image2View;
	private TextView image1NameView;
	private TextView image2NameView;

	/**
	 * Detail payload read by bindData; it must be non-null, with at least two entries in
	 * getImages(), before bindData runs.
	 */
	FollowDetailData followData;
	private DisplayImageOptions displayOptions;

	/**
	 * 随访类型包括以下:(1-常规随访,2-密切随访,3-入院治疗,4-终止随访)
	 */
	private String getFollowType(String type) {
		String typeStr = "";
		// Each branch parses the code again. A non-numeric string throws NumberFormatException,
		// and any number outside 1 to 4 keeps the empty label; for example "2" gives 密切随访 and "7"
		// gives "".
		if (Integer.parseInt(type) == 1) {
			typeStr = "常规随访";
		} else if (Integer.parseInt(type) == 2) {
			typeStr = "密切随访";
		} else if (Integer.parseInt(type) == 3) {
			typeStr = "入院治疗";
		} else if (Integer.parseInt(type) == 4) {
			typeStr = "终止随访";
		}
		return typeStr;
	}

	/**
	 * 病人状态包括以下:(1-稳定,2-复发,3-转移,4-死亡)
	 */
	private String getPatientStatus(String type) {
		String typeStr = "";
		// Same scheme as getFollowType: "3" yields 转移, unknown numbers yield "" and non-numeric
		// text throws NumberFormatException.
		if (Integer.parseInt(type) == 1) {
			typeStr = "稳定";
		} else if (Integer.parseInt(type) == 2) {
			typeStr = "复发";
		} else if (Integer.parseInt(type) == 3) {
			typeStr = "转移";
		} else if (Integer.parseInt(type) == 4) {
			typeStr = "死亡";
		}
		return typeStr;
	}

	/**
	 * 目标病灶包括以下:(1-CR,2-PR,3-SD,4-PD)
	 */
	private String getTargetLesion(String type) {
		String typeStr = "";
		// Codes 1 to 4 map to four response labels; here 2 is PR, while getNonTargetLesion uses 2
		// for SD.
		if (Integer.parseInt(type) == 1) {
			typeStr = "CR";
		} else if (Integer.parseInt(type) == 2) {
			typeStr = "PR";
		} else if (Integer.parseInt(type) == 3) {
			typeStr = "SD";
		} else if (Integer.parseInt(type) == 4) {
			typeStr = "PD";
		}
		return typeStr;
	}

	/**
	 * 非目标病灶(1-CR,2-SD,3-PD)
	 */
	private String getNonTargetLesion(String type) {
		String typeStr = "";
		// Only three codes exist here, so "4" yields an empty label, unlike the target-lesion
		// mapping.
		if (Integer.parseInt(type) == 1) {
			typeStr = "CR";
		} else if (Integer.parseInt(type) == 2) {
			typeStr = "SD";
		} else if (Integer.parseInt(type) == 3) {
			typeStr = "PD";
		}
		return typeStr;
	}

	private void requestListData() {
		// The dialog is created and shown before the request so it covers the wait; it is kept in
		// a field so code outside this method can reach it.
		loadingDialog = DialogUtils.createLoadingDialog(context, "加载数据...");
		loadingDialog.show();

		MyApi.getFollowDetail(context, recordId, userId,
				new FollowDataCallback(this));
	}

	final void bindData() {
		// An empty rating shows zero stars. Otherwise the string is parsed, so "4.5" gives four
		// and a half stars, and a non-numeric string throws.
		ratingBar.setRating(StringUtils.isEmpty(followData.getRating()) ? 0
				: Float.parseFloat(followData.getRating()));
		nextVisitTimeView.setText("下次随访时间："
				+ DateUtils.formatDate(DateUtils.DATE_FORMAT,
						followData.getNextVisitTime()));
		doctorNameView.setText("随访医生：" + followData.getDoctorName());
		// Each coded field falls back to 未知 when empty, so the mapping helpers only receive
		// non-empty strings.
		if (!StringUtils.isEmpty(followData.getPatientStatus())) {
			patientStatusView.setText("病人状态："
					+ getPatientStatus(followData.getPatientStatus()));
		} else {
			patientStatusView.setText("病人状态：未知");
		}
		if (!StringUtils.isEmpty(followData.getTargetLesion())) {
			targetLesionView.setText("目标病灶："
					+ getTargetLesion(followData.getTargetLesion()));
		} else {
			targetLesionView.setText("目标病灶：未知");
		}
		if (!StringUtils.isEmpty(followData.getNonTargetLesion())) {
			nonTargetLesionView.setText("非目标病灶："
					+ getNonTargetLesion(followData.getNonTargetLesion()));
		} else {
			nonTargetLesionView.setText("非目标病灶：未知");
		}
		if (!StringUtils.isEmpty(followData.getFollowStatus())) {
			followStatusView.setText("随访状态："
					+ getFollowType(followData.getFollowStatus()));
		} else {
			followStatusView.setText("随访状态：未知");
		}
		remarkView.setText(followData.getRemark());
		// These options cache images in memory and on disk and set placeholder drawables for a
		// failed load and for an empty URL; they are rebuilt on every bindData call.
		displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.showImageOnFail(2130837699)
				.showImageForEmptyUri(2130837786).build();
		// Indexes 0 and 1 are read directly, so a list with fewer than two images throws
		// IndexOutOfBoundsException.
		ImageLoaderHelper.getInstance(context).displayImage(displayOptions, image1View,
				followData.getImages().get(0).getUrl());
		ImageLoaderHelper.getInstance(context).displayImage(displayOptions, image2View,
				followData.getImages().get(1).getUrl());
		image1NameView.setText(followData.getImages().get(0).getName());
		image2NameView.setText(followData.getImages().get(1).getName());
	}

	@Override
	public void initViews() {
		backButton = (ImageView) findView(R.id.back_bt);
		titleView = (TextView) findView(R.id.title_tv);
		
		ratingBar = (RatingBar) findView(R.id.rating);
		patientStatusView = (TextView) findView(R.id.patient_status);
		doctorNameView = (TextView) findView(R.id.doctor_name);
		nextVisitTimeView = (TextView) findView(R.id.next_visit);
		followStatusView = (TextView) findView(R.id.follow_type);
		targetLesionView = (TextView) findView(2131428366);
		nonTargetLesionView = (TextView) findView(R.id.non_target_lesion);
		remarkView = (TextView) findView(R.id.remark);
		
		image1View = (ImageView) findView(R.id.image1);
		image2View = (ImageView) findView(R.id.image2);
		image1NameView = (TextView) findView(R.id.text1);
		image2NameView = (TextView) findView(R.id.text2);
	}

	/**
	 * Collects only the non-empty image URLs and opens the pager with them; if none remain,
	 * nothing starts. position is passed on unchanged, while the URL list drops empty entries; for
	 * example items [empty, a, b] give urls [a, b].
	 */
	protected void openImagePreview(int position, ArrayList<ImageItem> imgs) {
		ArrayList<String> imageuris = new ArrayList<String>();
		for (int i = 0; i < imgs.size(); i++) {
			if (!StringUtils.isEmpty(imgs.get(i).getUrl())) {
				imageuris.add(imgs.get(i).getUrl());
			}
		}
		if (imageuris.size() == 0) {
			return;
		}
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("image_urls", imageuris);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
	}
	
	@Override
	public void initData() {
		// A missing extra makes these fields null, overwriting their empty-string defaults.
		recordId = getIntent().getStringExtra("id");
		userId = getIntent().getStringExtra("user_id");
		titleView.setText("随访详情");
		requestListData();
	}

	@Override
	public void initListeners() {
		// The back button goes to onClick below, and each image view gets its own listener object
		// holding this activity.
		backButton.setOnClickListener(this);
		image1View.setOnClickListener(new ImageClickListener(this));
		image2View.setOnClickListener(new RatingClickListener(this));
	}

	@Override
	public int getLayoutId() {
		return 2130903209;
	}

	@Override
	public void onClick(View view) {
		// Only the back button id is handled; clicks from any other view routed here do nothing.
		switch (view.getId()) {
		case R.id.back_bt:
			finish();
			break;
		}
	}

}
