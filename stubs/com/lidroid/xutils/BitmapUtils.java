package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;

/** Stand-in for xUtils' BitmapUtils, as the app configures it: it keeps the bitmap config */
public class BitmapUtils {

	private final Context context;
	private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

	public BitmapUtils(Context context) {
		this.context = context;
	}

	public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
		bitmapConfig = config;
		return this;
	}
}
