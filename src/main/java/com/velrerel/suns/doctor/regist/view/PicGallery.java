/*
 * Gallery subclass with only the constructor used when inflating from XML; the suppression covers
 * Gallery being deprecated.
 */
package com.velrerel.suns.doctor.regist.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/** 全屏看图的画廊(布局 gallery_img_scan_activity 中使用), 左右滑动切换图片 */
@SuppressWarnings("deprecation")
public class PicGallery extends Gallery {

	public PicGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
