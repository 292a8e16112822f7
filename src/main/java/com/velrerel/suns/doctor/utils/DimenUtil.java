/*
 * Reads dimensions and screen metrics from the context's resources.
 */
package com.velrerel.suns.doctor.utils;

import android.content.Context;

/** 尺寸与屏幕大小 */
public class DimenUtil {

	private DimenUtil() {
	}

	/** dimen 资源的像素值 */
	public static float getDimen(Context context, int dimenId) {
		return context.getResources().getDimension(dimenId);
	}

	/** dp 换算成像素, 四舍五入 */
	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before truncating rounds positive values, e.g. 10 dp at density 2.75 is 27.5,
		// plus 0.5 gives 28.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 屏幕高度, 像素 */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
