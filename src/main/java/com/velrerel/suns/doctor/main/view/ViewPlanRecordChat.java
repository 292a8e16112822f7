/*
 * A vertical list that rebuilds itself from a JSON chat array and shows at most the last three
 * entries, in reverse order, as ViewPlanRecordChatItem rows.
 */
package com.velrerel.suns.doctor.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrerel.suns.doctor.entity.PlanItemChatInfo;
import com.velrerel.suns.doctor.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class ViewPlanRecordChat extends LinearLayout {

	/**
	 * Kept so that initData can build the row views.
	 */
	private Context context;

	public ViewPlanRecordChat(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public ViewPlanRecordChat(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public ViewPlanRecordChat(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * 历史回访加载
	 */
	public void initData(String chat,ImageLoader imageLoader,DisplayImageOptions options){
		//json 数组解析
		ArrayList<JSONObject> array = JsonUtils.getStringFromJsonArray(chat);
		// Old rows are cleared, so each call shows only the given chat.
		removeAllViews();

		// Lowest index to show: size 5 gives 2, so indices 4, 3, 2 are added in that order; size 2
		// gives 0, so indices 1 and 0 are added.
		int paQuestion = 0;
		if(array.size() > 3){
			paQuestion = array.size()-3;
		}

		for (int i = array.size() - 1; i >= paQuestion; i--) {
			ViewPlanRecordChatItem item = new ViewPlanRecordChatItem(context);
			item.initData(new PlanItemChatInfo(array.get(i)),imageLoader,options);
			addView(item);
		}
	}
}
