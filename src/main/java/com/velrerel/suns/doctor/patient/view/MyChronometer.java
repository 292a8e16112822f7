/*
 * A Chronometer that reports every window visibility change to its parent class as VISIBLE, so the
 * base class keeps ticking while the window is hidden.
 */
package com.velrerel.suns.doctor.patient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Chronometer;

/**
 * 计时器widget，窗口不可见时仍继续计时
 */
public class MyChronometer extends Chronometer {

	public MyChronometer(Context context) {
		super(context);
	}

	public MyChronometer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyChronometer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onWindowVisibilityChanged(int v) {
		super.onWindowVisibilityChanged(View.VISIBLE);
	}

}
