/*
 * Draws one dot per ViewFlow item, spaced 2 * radius + spacing apart, filling the dot at the
 * selected position modulo the count; with no ViewFlow or no items nothing is drawn.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.velrerel.suns.doctor.R;

/**
 * Stand-in for CircleFlowIndicator of the android-viewflow widgets: a row of dots, one per item of
 * its ViewFlow, the current one in activeColor and the others in inactiveColor (attributes radius,
 * spacing and centered place them).
 */
public class CircleFlowIndicator extends View {

	private final Paint active = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint inactive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private final float spacing;
	private final boolean centered;
	private ViewFlow viewFlow;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
		active.setColor(a.getColor(R.styleable.CircleFlowIndicator_activeColor, 0xFFFFFFFF));
		inactive.setColor(a.getColor(R.styleable.CircleFlowIndicator_inactiveColor, 0x66FFFFFF));
		radius = a.getDimension(R.styleable.CircleFlowIndicator_radius, 4 * density);
		spacing = a.getDimension(R.styleable.CircleFlowIndicator_spacing, 4 * density);
		centered = a.getBoolean(R.styleable.CircleFlowIndicator_centered, false);
		a.recycle();
	}

	public void setViewFlow(ViewFlow viewFlow) {
		this.viewFlow = viewFlow;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (2 * radius) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = viewFlow == null ? 0 : viewFlow.getItemCount();
		if (count == 0) {
			return;
		}
		int current = viewFlow.getSelectedItemPosition() % count;
		float step = 2 * radius + spacing;
		float left = centered ? (getWidth() - count * step + spacing) / 2 : getPaddingLeft();
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + radius + i * step, getHeight() / 2f, radius, i == current ? active : inactive);
		}
	}
}
