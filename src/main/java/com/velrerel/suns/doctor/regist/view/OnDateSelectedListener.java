package com.velrerel.suns.doctor.regist.view;

/** DateTimePickerDialog 的按钮回调, flag 为 FLAG_CONFIRM 或 FLAG_CANCEL */
public interface OnDateSelectedListener {

	void onDateSelected(DateTimePickerDialog dialog, int year, int month, int dayOfMonth, int flag);
}
