/*
 * Lets a text field listener supply only validate(), which runs once after every change to the
 * text.
 */
package com.velrerel.suns.doctor.helper;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 输入框内容变化后调用 validate(), 只需实现校验
 */
public abstract class TextWatcherHelper implements TextWatcher {

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs after the edit has been applied, so validate() sees the new content.
		validate();
	}

	public abstract void validate();
}
