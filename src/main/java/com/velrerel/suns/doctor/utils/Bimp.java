package com.velrerel.suns.doctor.utils;

import java.util.ArrayList;

/** 已选图片的公共存放处: tempSelectBitmap 为已选的图片, max 为已显示到第几张 */
public class Bimp {

	public static int max = 0;
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
