/*
 * Inflates popup_select_photo into a full-width popup and sends clicks on its two buttons to one
 * listener, which tells them apart by view id.
 */
package com.velrerel.suns.doctor.regist.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.velrerel.suns.doctor.R;

/** 选择头像来源的弹出框: 从相册选择(select_from_gallery)与拍照(take_photo)交给调用者的监听器 */
public class SelectPhotoPopupWindow extends PopupWindow {

	public SelectPhotoPopupWindow(Activity activity, View.OnClickListener listener) {
		super(activity);
		View view = View.inflate(activity, R.layout.popup_select_photo, null);
		view.findViewById(R.id.select_from_gallery).setOnClickListener(listener);
		view.findViewById(R.id.take_photo).setOnClickListener(listener);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 可获得焦点并有背景时, 点击弹出框以外的地方即关闭
		setFocusable(true);
		// Alpha 0xB0 out of 0xFF makes the black about 69% opaque over the screen behind.
		setBackgroundDrawable(new ColorDrawable(0xB0000000));
	}
}
