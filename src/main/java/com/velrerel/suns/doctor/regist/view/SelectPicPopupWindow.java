/*
 * Popup offering pick-photo, take-photo and cancel rows, inflated from a layout. The constructor
 * inflates the views, wires the listeners, then sets the content and window properties. The two
 * photo rows report to the caller's listener, while cancel, and any release above pop_layout,
 * dismiss the popup.
 */
package com.velrerel.suns.doctor.regist.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.velrerel.suns.doctor.R;

public class SelectPicPopupWindow extends PopupWindow implements
		View.OnClickListener, View.OnTouchListener {

	private RelativeLayout photo_pick_photo, photo_take_photo, photo_cancel;
	private Activity context;
	private View.OnClickListener itemsOnClick;
	private View view;

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);

		this.context = context;
		this.itemsOnClick = itemsOnClick;
		// Order matters: initListener and initData dereference view and the row fields that
		// initView assigns, so running them first would throw NullPointerException.
		initView();
		initListener();
		initData();
	}

	private void initData() {

		this.setContentView(view);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);

		// ARGB with alpha 0xB0 over black gives a semi-transparent dark backdrop behind the
		// content.
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		this.setBackgroundDrawable(dw);
	}

	private void initListener() {

		photo_cancel.setOnClickListener(this);
		photo_pick_photo.setOnClickListener(itemsOnClick);
		photo_take_photo.setOnClickListener(itemsOnClick);
		view.setOnTouchListener(this);
	}

	private void initView() {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		view = inflater.inflate(R.layout.regist_take_photo, null);

		photo_pick_photo = (RelativeLayout) view
				.findViewById(R.id.photo_pick_photo);
		photo_take_photo = (RelativeLayout) view
				.findViewById(R.id.photo_take_photo);
		photo_cancel = (RelativeLayout) view.findViewById(R.id.photo_cancel);
	}

	@Override
	public void onClick(View v) {

		// Only the cancel row uses this listener; the photo rows go to itemsOnClick.
		switch (v.getId()) {
		case R.id.photo_cancel:

			this.dismiss();
			break;

		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// 点击弹出布局上方区域时关闭
		int top = view.findViewById(R.id.pop_layout).getTop();
		int Y = (int) event.getY();
		// Acts on release only, so the decision uses where the finger lifts.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (Y < top) {
				dismiss();
			}
		}
		// Returning true consumes every touch on the content view, not just the dismissing ones.
		return true;
	}
}
