/*
 * One chat row that picks its layout from the sender field, then fills the avatar through the
 * given ImageLoader and the text from the message. Each initData call inflates and appends one
 * more child view.
 */
package com.velrerel.suns.doctor.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.entity.PlanItemChatInfo;

public class ViewPlanRecordChatItem extends LinearLayout {

	public static final int TYPE_PATIENT = 0;
	public static final int TYPE_DOCTOR = 1;
	/**
	 * Used by initData to inflate the row layout.
	 */
	private Context context;
	/**
	 * The most recently inflated row; initView looks up its widgets.
	 */
	private View inflate;
	private ImageView iv_photo;
	private ImageView iv_status;
	private TextView tv_content;

	public ViewPlanRecordChatItem(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public ViewPlanRecordChatItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public ViewPlanRecordChatItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {
		// Full width, wrapping height, with a bottom margin of 8 pixels, since setMargins takes
		// pixels, to space rows apart.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, 0, 8);
		this.setLayoutParams(lp);

	}

	/**
	 * Must run after inflate has been set, so initData calls it right after inflating.
	 */
	private void initView(){
		iv_photo = (ImageView) inflate.findViewById(R.id.iv_photo);
		iv_status = (ImageView) inflate.findViewById(R.id.iv_status);
		tv_content = (TextView) inflate.findViewById(R.id.tv_content);

	}

	public void initData(PlanItemChatInfo info, ImageLoader imageLoader, DisplayImageOptions options){
		// A sender of exactly "0" selects item_plan_history_pat_replay, and any other value
		// selects item_plan_history_doc_replay.
		if(info.getSender().equals("0")){
			inflate = View.inflate(context, R.layout.item_plan_history_pat_replay, null);
		} else {
			inflate = View.inflate(context, R.layout.item_plan_history_doc_replay, null);
		}
		inflate.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		initView();

		// The image is loaded asynchronously by ImageLoader, while the text is set at once.
		imageLoader.displayImage(info.getImg(),iv_photo,options);
		tv_content.setText(info.getMsg());

		// Appended without clearing, so calling initData twice on one item shows two rows.
		addView(inflate);
	}
}
