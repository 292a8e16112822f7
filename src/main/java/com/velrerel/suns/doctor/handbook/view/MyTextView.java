/*
 * An EditText whose getDefaultEditable override returns false, so the view reports itself as not
 * editable by default while keeping the usual EditText constructors and styling.
 */
package com.velrerel.suns.doctor.handbook.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class MyTextView extends EditText{

	public MyTextView(Context context) {
		super(context);
		
	}
	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	public MyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	protected boolean getDefaultEditable() {
		return false;
	}
}
