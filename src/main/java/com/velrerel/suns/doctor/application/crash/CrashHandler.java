/*
 * Replaces the default uncaught-exception handler with one shared instance. It writes the device
 * model, SDK level and stack trace of each crash to a file under the app's files directory in
 * "crash", then hands the exception to the handler that was installed before init.
 */
package com.velrerel.suns.doctor.application.crash;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 全局异常处理: 把未捕获的异常写入应用目录下 crash/ 中的日志文件, 再交给系统原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	private static final CrashHandler INSTANCE = new CrashHandler();

	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * Call init once with a Context before any crash: a second call would record this handler as
	 * the previous one.
	 */
	public void init(Context context) {
		this.context = context;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The log is written before delegating, since the default handler usually ends the
		// process.
		saveCrashInfo(ex);
		// With no earlier handler, the exception stops here once it is saved.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	/** 保存错误信息到文件中 */
	private void saveCrashInfo(Throwable ex) {
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		printWriter.println("model=" + Build.MODEL + " sdk=" + Build.VERSION.SDK_INT);
		ex.printStackTrace(printWriter);
		printWriter.close();
		try {
			File dir = new File(context.getFilesDir(), "crash");
			dir.mkdirs();
			String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.CHINA).format(new Date());
			// The millisecond suffix gives two crashes in the same second different file names.
			File file = new File(dir, "crash-" + time + "-" + System.currentTimeMillis() + ".log");
			FileWriter fw = new FileWriter(file);
			fw.write(writer.toString());
			fw.close();
		} catch (Exception e) {
			// Any failure, including a crash directory that could not be made, is only logged so
			// the exception still reaches the earlier handler.
			Log.e(TAG, "an error occured while writing file...", e);
		}
	}
}
