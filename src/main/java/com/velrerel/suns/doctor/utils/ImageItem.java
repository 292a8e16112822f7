/*
 * Mutable pair of a picture's path and its decoded bitmap; either is null until set.
 */
package com.velrerel.suns.doctor.utils;

import android.graphics.Bitmap;

/** 一张选中的图片: 本地路径和位图 */
public class ImageItem {

	private String path;
	private Bitmap bitmap;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
