/*
 * Writes bitmaps to disk: one as a JPEG under a directory the caller gives, and one from a
 * drawable resource as a PNG in the directory from SDCardUtils.getAppPath.
 */
package com.velrerel.suns.doctor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** 文件与路径 */
public class FilePathUtils {

	/** saveBitmap 在给定目录下使用的子目录 */
	public static final String SDPATH = "/photo/";

	private FilePathUtils() {
	}

	/** 以 JPEG 保存到 dir + SDPATH + name + ".JPEG" */
	public static void saveBitmap(String dir, Bitmap bitmap, String name) {
		File folder = new File(dir + SDPATH);
		// The result is ignored; if the folder cannot be made, the stream below throws and the
		// error is only printed.
		folder.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(folder, name + ".JPEG"));
			// JPEG quality 90 out of 100.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 把图片资源存成应用目录下的 PNG 文件 (供其他应用读取), 失败时为 null */
	public static File saveResourceAsFile(Context context, int drawableId) {
		// decodeResource returns null for ids that are not bitmaps, such as XML drawables.
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
		if (bitmap == null) {
			return null;
		}
		// The name is the resource entry name, e.g. drawable ic_share becomes ic_share.png, and an
		// earlier file of that name is overwritten.
		File file = new File(SDCardUtils.getAppPath(), context.getResources().getResourceEntryName(drawableId)
				+ ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality value has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
