/*
 * Shows one treatment record that arrives as a serialized TreatmentInfo extra on the launching
 * Intent. initViews binds the back button, the title, the date and twelve detail text views.
 * initData then fills those views from the record, so it must run after initViews has set the
 * fields. initListeners routes the back button to onClick, which closes the screen.
 */
package com.velrerel.suns.doctor.my.activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.common.DateUtils;
import com.velrerel.suns.doctor.my.entity.TreatmentInfo;
import com.velrerel.suns.doctor.utils.StringUtils;

/**
 * 治疗详情
 */
public class TreatmentDetailInfoActivity extends BaseActivity {

	private ImageView backButton;
	private TextView titleText;
	private TextView dateText;
	private TextView detailText1;
	private TextView detailText2;
	private TextView detailText3;
	private TextView detailText4;
	private TextView detailText5;
	private TextView detailText6;
	private TextView detailText7;
	private TextView detailText8;
	private TextView detailText9;
	private TextView detailText10;
	private TextView detailText11;
	private TextView detailText12;
	/**
	 * Stays null when the extra is absent or is not a TreatmentInfo; the date and detail views
	 * then keep whatever text the layout gives them.
	 */
	private TreatmentInfo treatmentInfo;

	@Override
	public void initViews() {
		backButton = (ImageView) activity.findViewById(R.id.back);
		titleText = (TextView) activity.findViewById(R.id.title);
		dateText = (TextView) activity.findViewById(R.id.date_tv);
		
		// The twelve views map in order to getDetail1 through getDetail12 in initData, so adding
		// or renumbering a layout id means changing both places.
		detailText1 = (TextView) activity.findViewById(R.id.detail_info1);
		detailText2 = (TextView) activity.findViewById(R.id.detail_info2);
		detailText3 = (TextView) activity.findViewById(R.id.detail_info3);
		detailText4 = (TextView) activity.findViewById(R.id.detail_info4);
		detailText5 = (TextView) activity.findViewById(R.id.detail_info5);
		detailText6 = (TextView) activity.findViewById(R.id.detail_info6);
		detailText7 = (TextView) activity.findViewById(R.id.detail_info7);
		detailText8 = (TextView) activity.findViewById(R.id.detail_info8);
		detailText9 = (TextView) activity.findViewById(R.id.detail_info9);
		detailText10 = (TextView) activity.findViewById(R.id.detail_info10);
		detailText11 = (TextView) activity.findViewById(R.id.detail_info11);
		detailText12 = (TextView) activity.findViewById(R.id.detail_info12);
	}

	@Override
	public void initData() {
		// getSerializableExtra returns null for a missing key. A wrong type would throw
		// ClassCastException on the cast, which is caught here and leaves treatmentInfo null.
		try {
			treatmentInfo = (TreatmentInfo) getIntent().getSerializableExtra("treatmentInfo");

		}catch (Exception e){
			e.printStackTrace();
		}

		if(treatmentInfo !=null){
			// The date is always rendered with the fixed year-month-day pattern, whatever the
			// record's own format.
			dateText.setText(DateUtils.formatDate("yyyy-MM-dd", treatmentInfo.getDate()));
			String content;


			// Each detail field follows the same rule: anything StringUtils.isEmpty treats as
			// empty is shown as the placeholder "无" instead of a blank line. The content variable
			// is reused for all twelve fields.
			content = StringUtils.isEmpty(treatmentInfo.getDetail1()) ? "无" : treatmentInfo.getDetail1();
			detailText1.setText(content);

			 content = StringUtils.isEmpty(treatmentInfo.getDetail2()) ? "无" : treatmentInfo.getDetail2();
			detailText2.setText(content);

			 content = StringUtils.isEmpty(treatmentInfo.getDetail3()) ? "无" : treatmentInfo.getDetail3();
			detailText3.setText(content);

			 content = StringUtils.isEmpty(treatmentInfo.getDetail4()) ? "无" : treatmentInfo.getDetail4();
			detailText4.setText(content);

			content = StringUtils.isEmpty(treatmentInfo.getDetail5()) ? "无" : treatmentInfo.getDetail5();
			detailText5.setText(content);

			content = StringUtils.isEmpty(treatmentInfo.getDetail6()) ? "无" : treatmentInfo.getDetail6();
			detailText6.setText(content);

			content = StringUtils.isEmpty(treatmentInfo.getDetail7()) ? "无" : treatmentInfo.getDetail7();
			detailText7.setText(content);

			content = StringUtils.isEmpty(treatmentInfo.getDetail8()) ? "无" : treatmentInfo.getDetail8();
			detailText8.setText(content);

			content = StringUtils.isEmpty(treatmentInfo.getDetail9()) ? "无" : treatmentInfo.getDetail9();
			detailText9.setText(content);

			content = StringUtils.isEmpty(treatmentInfo.getDetail10()) ? "无" : treatmentInfo.getDetail10();
			detailText10.setText(content);

			content = StringUtils.isEmpty(treatmentInfo.getDetail11()) ? "无" : treatmentInfo.getDetail11();
			detailText11.setText(content);

			content = StringUtils.isEmpty(treatmentInfo.getDetail12()) ? "无" : treatmentInfo.getDetail12();
			detailText12.setText(content);
		}

		// The title is set outside the null check, so the header still reads correctly when no
		// record was passed.
		titleText.setText("治疗详情");
	}

	@Override
	public void initListeners() {
		// Registers the activity itself as the listener; onClick acts only on the back id.
		backButton.setOnClickListener(this);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_treatment_detail;
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Closing the activity returns the user to the screen that opened it.
			finish();
			break;

		default:
			break;
		}
	}

}
