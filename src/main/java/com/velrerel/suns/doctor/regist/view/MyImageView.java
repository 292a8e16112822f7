/*
 * ImageView set to FIT_CENTER with adjusted bounds, so the picture scales to fit and keeps its
 * aspect ratio.
 */
package com.velrerel.suns.doctor.regist.view;

import android.content.Context;
import android.widget.ImageView;

/** 画廊中的一张图片: 按比例缩放后居中完整显示 */
public class MyImageView extends ImageView {

	public MyImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
		setAdjustViewBounds(true);
	}
}
