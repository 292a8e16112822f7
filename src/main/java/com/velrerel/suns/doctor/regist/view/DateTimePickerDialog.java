/*
 * Alert dialog holding a DatePicker limited to a min and max date in milliseconds; both buttons
 * send the picker's current date and a confirm or cancel flag to the one listener.
 */
package com.velrerel.suns.doctor.regist.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

/**
 * 日期选择框: 打开在给定日期, 可选范围在 minDate 与 maxDate 之间(毫秒); 确定与取消都交给
 * OnDateSelectedListener, 由它决定是否关闭。
 */
public class DateTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	public static final int FLAG_CONFIRM = 1;
	public static final int FLAG_CANCEL = 0;

	private final DatePicker datePicker;
	private final OnDateSelectedListener listener;

	public DateTimePickerDialog(Context context, int theme, OnDateSelectedListener listener, int year, int month,
			int dayOfMonth, boolean cancelable, long maxDate, long minDate) {
		super(context, theme);
		this.listener = listener;
		datePicker = new DatePicker(context);
		// The range is set before updateDate, so an initial date outside it shows clamped to the
		// nearer limit.
		datePicker.setMinDate(minDate);
		datePicker.setMaxDate(maxDate);
		// month is zero-based as in Calendar, e.g. 0 for January; getMonth returns it in the same
		// form.
		datePicker.updateDate(year, month, dayOfMonth);
		setView(datePicker);
		setCancelable(cancelable);
		setButton(BUTTON_POSITIVE, "确定", this);
		setButton(BUTTON_NEGATIVE, "取消", this);
	}

	public void setTitleText(String title) {
		setTitle(title);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only BUTTON_POSITIVE gives FLAG_CONFIRM; the negative button gives FLAG_CANCEL, and the
		// date on the picker is sent either way.
		listener.onDateSelected(this, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
				which == BUTTON_POSITIVE ? FLAG_CONFIRM : FLAG_CANCEL);
	}
}
