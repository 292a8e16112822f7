/*
 * ListView that ignores the parent's height limit and measures to the full height of all its rows,
 * using an AT_MOST spec of the largest encodable size.
 */
package com.velrerel.suns.doctor.community.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class NoScrollListView extends ListView {
	public NoScrollListView(Context context) {
		super(context);
	}

	public NoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScrollListView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Largest height a measure spec can carry, so every row is laid out
		int expandSpec = View.MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// A MeasureSpec keeps its mode in the top two bits, which is why the size is shifted right
		// by two.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
