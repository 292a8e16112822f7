/*
 * A ProgressBar that draws its progress as white "N%" text centred over the bar. setProgress
 * builds the text before handing the value to the base class, and onDraw paints that stored text
 * after the normal bar.
 */
package com.velrerel.suns.doctor.main.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.velrerel.suns.doctor.utils.DimenUtil;

public class HorizonProgressBarView extends ProgressBar {

	private Paint paint;
	private Context context;
	private String text;

	public HorizonProgressBarView(Context context) {
		super(context);
		this.context = context;
		initPaint();
	}

	public HorizonProgressBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initPaint();
	}

	public HorizonProgressBarView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setTextSize(DimenUtil.getDimen(context,
				2131099683));
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
	}

	private void setText(int progress) {
		// For example, 45 becomes "45%".
		text = new StringBuilder(String.valueOf(progress)).append("%")
				.toString();
	}

	// Draws the percentage centred on the bar.
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// The bar is drawn first so the text lands on top. onDraw reads text, so setProgress must
		// have run at least once.
		super.onDraw(canvas);
		Rect rect = new Rect();
		paint.getTextBounds(text, 0, text.length(), rect);
		// Subtracting the centre of the text bounds puts the glyph centre at the view centre. For
		// width 200 and a bounds centre x of 20, x is 80. The same holds vertically for the
		// baseline y.
		int x = (getWidth() / 2) - rect.centerX();
		int y = (getHeight() / 2) - rect.centerY();
		canvas.drawText(text, x, y, paint);
	}

	@Override
	public void setProgress(int progress) {
		// The text is set before super.setProgress so any redraw it triggers shows the new value.
		setText(progress);
		super.setProgress(progress);
	}

}
