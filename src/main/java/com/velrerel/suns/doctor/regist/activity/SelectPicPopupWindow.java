/*
 * Shows a popup with photo-pick, photo-take and cancel rows, sized full width and as tall as its
 * content. The constructor inflates the layout and wires listeners, then configures the window.
 * initView must run first, because initListener and initData use the view fields it fills. Taps on
 * pick or take go to the caller's listener, which tells them apart by view id. Cancel, or lifting
 * a finger above pop_layout, dismisses the popup.
 */
package com.velrerel.suns.doctor.regist.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.velrerel.suns.doctor.R;

public class SelectPicPopupWindow extends PopupWindow implements
        View.OnClickListener, View.OnTouchListener {
    private View view;
    private Activity context;
    private RelativeLayout photo_pick_photo, photo_take_photo, photo_cancel;
    private View.OnClickListener itemsOnClick;

    /**
     * The steps must stay in this order, since calling initListener or initData before initView
     * dereferences null fields.
     */
    public SelectPicPopupWindow(Activity context,View.OnClickListener itemsOnClick) {
        super(context);
        this.context = context;
        this.itemsOnClick = itemsOnClick;
        initView();
        initListener();
        initData();
    }

    @SuppressWarnings("deprecation")
	private void initData() {
        // 设置SelectPicPopupWindow的View
        this.setContentView(view);
        this.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        this.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        // 设置SelectPicPopupWindow弹出窗体可点击
        this.setFocusable(true);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        // 设置SelectPicPopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);
    }

    private void initListener() {
        photo_cancel.setOnClickListener(this);
        // The popup never dismisses itself for these two rows, so the caller's listener must call
        // dismiss if it wants the popup closed.
        photo_pick_photo.setOnClickListener(itemsOnClick);
        photo_take_photo.setOnClickListener(itemsOnClick);
        // 触摸监听
        view.setOnTouchListener(this);
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.regist_take_photo, null);
        photo_pick_photo = (RelativeLayout) view.findViewById(R.id.photo_pick_photo);
        photo_take_photo = (RelativeLayout) view.findViewById(R.id.photo_take_photo);
        photo_cancel = (RelativeLayout) view.findViewById(R.id.photo_cancel);
    }

    @Override
    public void onClick(View v) {
        // Only cancel is registered with this listener, so the default branch just ignores any
        // other id.
        switch (v.getId()) {
            case R.id.photo_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The touch listener sits on the root view, so y and the top of pop_layout are compared in
        // the same frame when pop_layout is a direct child; with a top of 300, a release at y=120
        // dismisses and one at y=350 does not.
        int height = view.findViewById(R.id.pop_layout).getTop();
        int y = (int) event.getY();
        // 在弹出布局上方抬起手指时关闭窗口
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (y < height ) {
                dismiss();
            }
        }
        // Returning true consumes every touch on the root view.
        return true;
    }
}
