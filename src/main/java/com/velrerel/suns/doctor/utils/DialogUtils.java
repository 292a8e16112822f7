/*
 * Static builders for the app's dialogs: a loading dialog that cannot be cancelled and is returned
 * without being shown, plus message, confirm, one-button and two-button alert dialogs that are
 * shown before being returned, so callers can dismiss them later.
 */
package com.velrerel.suns.doctor.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;

/** 对话框的工具类 */
public class DialogUtils {

	private DialogUtils() {
	}

	/** 加载中的对话框, 返回后由调用者 show */
	public static Dialog createLoadingDialog(Context context, String msg) {
		View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		// The animation starts before the dialog exists, so it is already running when the image
		// first becomes visible.
		spaceshipImage.startAnimation(animation);
		tipTextView.setText(msg);
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		// The back key and outside touches cannot close it; the caller must dismiss it.
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		return loadingDialog;
	}

	/**
	 * Alias with exactly the same behavior as createLoadingDialog.
	 */
	public static Dialog createProgressDialog(Context context, String msg) {
		return createLoadingDialog(context, msg);
	}

	/** 确认对话框: 点确定时先关闭再调用 onConfirm, 另有取消按钮 */
	public static AlertDialog showConfirmDialog(Context context, String message, String confirmText,
			final View.OnClickListener onConfirm) {
		final AlertDialog dialog = new AlertDialog.Builder(context).setMessage(message)
				.setNegativeButton("取消", null).create();
		// Set after create because the click handler needs the final dialog reference to look up
		// the button view.
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, confirmText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				// Dismissing first means onConfirm runs with this dialog already closing.
				d.dismiss();
				if (onConfirm != null) {
					// onConfirm receives the positive Button view as its View argument.
					onConfirm.onClick(dialog.getButton(which));
				}
			}
		});
		dialog.show();
		return dialog;
	}

	/** 两个按钮的对话框: 左边是 BUTTON_NEGATIVE, 右边是 BUTTON_POSITIVE, 取消时 listener 得到 BUTTON_NEUTRAL */
	public static AlertDialog showTwoButtonDialog(Context context, String title, String msg, String leftText,
			String rightText, final DialogInterface.OnClickListener listener) {
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setNegativeButton(leftText, listener).setPositiveButton(rightText, listener)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface d) {
						// The back key or an outside touch reaches the same listener as
						// BUTTON_NEUTRAL, so one listener covers left, right and cancel; a null
						// listener makes cancelling throw.
						listener.onClick(d, DialogInterface.BUTTON_NEUTRAL);
					}
				}).create();
		dialog.show();
		return dialog;
	}

	/** 一个按钮的对话框, 其布局中的标题 title_dialog 默认隐藏 */
	public static AlertDialog showOneButtonDialog(Context context, String msg, String buttonText,
			DialogInterface.OnClickListener listener) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_one_button, null);
		((TextView) view.findViewById(R.id.message_dialog)).setText(msg);
		// Not cancelable, so only the button closes it.
		AlertDialog dialog = new AlertDialog.Builder(context).setView(view).setCancelable(false)
				.setPositiveButton(buttonText, listener).create();
		dialog.show();
		return dialog;
	}

	/** 只有一个确定按钮的提示框 */
	public static Dialog showMessage(Context context, String msg) {
		// With a null listener, the button just closes the dialog.
		return showMessageDialog(context, msg, "确定", null);
	}

	public static Dialog showMessageDialog(Context context, String msg, String buttonText,
			DialogInterface.OnClickListener listener) {
		AlertDialog dialog = new AlertDialog.Builder(context).setMessage(msg).setPositiveButton(buttonText, listener)
				.create();
		dialog.show();
		return dialog;
	}
}
