/*
 * Image helpers for bitmaps and picked files: cropping to a centred circle, scaling, saving as
 * PNG, and turning a file or media-store Uri into a filesystem path.
 */
package com.velrerel.suns.doctor.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** 图片处理的工具类 */
public class ToolFor9Ge {

	private ToolFor9Ge() {
	}

	/** 从中间截取最大的正方形并裁成圆形 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		// The crop is the largest centred square. For example, a 200x100 bitmap gives size 100,
		// left 50 and top 0.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The canvas starts fully transparent, so everything outside the circle stays clear.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps the bitmap's pixels only where the circle was drawn, which gives a round
		// image on a transparent square.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	/** 以 PNG 保存到 dir/name */
	public static void saveBitmap(Bitmap bitmap, String dir, String name) {
		File folder = new File(dir);
		folder.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(folder, name));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			// Write errors are printed and swallowed, so the caller is not told whether the file
			// was written.
			e.printStackTrace();
		}
	}

	/** 缩放成 width x height */
	public static Bitmap zoomImg(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** Uri 对应的文件路径: file 的直接取路径, content 的查媒体库; 查不到时为 null */
	public static String getRealFilePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		// A Uri with no scheme is treated like a file Uri, and its path is returned as it is.
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		String path = null;
		if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// Only the data column of the first row is read. A Uri with any other scheme,
					// or a query that returns no rows, leaves path null.
					path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
				}
				cursor.close();
			}
		}
		return path;
	}
}
