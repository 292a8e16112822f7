/*
 * Draws a bar chart of RpsCycleItem values on a white background inside a thin rectangular border.
 * setTimeList records the items and their largest value, then calls invalidate. onDraw sizes the
 * bars from the view width and hands off to drawBars, which scales each bar against that largest
 * value and calls drawBar to paint the bar, its label below and its value above. The value and
 * label of the bar being drawn travel through the valueText and labelText fields, so drawBars must
 * set them before each drawBar call. Every value is a string that must parse as an int.
 */
package com.velrerel.suns.doctor.rps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.velrerel.suns.doctor.R;

import java.util.ArrayList;

public class MyHistogramView extends View {

	/**
	 * The largest value of the list last given to setTimeList.
	 */
	private int maxValue = 0;
	private Context context;
	// 50dp
	private int barAreaHeight = 0;
	// 30dp
	private int bottomMargin = 0;
	// 柱状绘制
	private Paint drawPaint;
	// 顶部文字绘制画笔
	private Paint topTextPaint;
	// 底部文字绘制画笔
	private Paint bottomTextPaint;
	// 边框绘制画笔
	private Paint borderPaint;
	// 数据列表
	private ArrayList<RpsCycleItem> dataList;
	private String valueText = "";
	private String labelText = "";
	// 边框 左右边距
	private int leftMargin = 0;
	private int rightMargin = 0;
	/**
	 * Inset in pixels of the border rectangle from each edge of the view.
	 */
	private int padding = 0;

	public MyHistogramView(Context context) {
		super(context);
		initPaints(context);
	}

	public MyHistogramView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints(context);
	}

	public MyHistogramView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaints(context);
	}

	/**
	 * 初始化画笔
	 * 
	 * @param context
	 */
	private void initPaints(Context context) {
		// Created here so that setTimeList and onDraw always find a list, even before any data
		// arrives.
		dataList = new ArrayList<RpsCycleItem>();
		this.context = context;
		// 30dp
		bottomMargin = (int) this.dpToPx(this.context, 30);
		// 50dp
		barAreaHeight = (int) this.dpToPx(this.context, 50);
		leftMargin = this.dpToPx(this.context, 16);
		rightMargin = this.dpToPx(this.context, 16);
		padding = this.dpToPx(this.context, 4);

		drawPaint = new Paint();
		topTextPaint = new Paint();
		bottomTextPaint = new Paint();

		drawPaint.setAntiAlias(true);
		drawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

		topTextPaint.setAntiAlias(true);
		bottomTextPaint.setAntiAlias(true);

		drawPaint.setColor(Color.parseColor("#00cc99"));
		topTextPaint.setColor(Color.parseColor("#00cc99"));
		bottomTextPaint.setColor(Color.parseColor("#00cc99"));

		drawPaint.setStyle(Paint.Style.FILL);

		topTextPaint.setTextSize(35);
		bottomTextPaint.setTextSize(35);

		borderPaint = new Paint();
		borderPaint.setColor(this.context.getResources().getColor(R.color.c_gray));
		borderPaint.setStyle(Paint.Style.STROKE);// 画笔类型为空心
		borderPaint.setAntiAlias(true);
		borderPaint.setStrokeWidth(1f);
	}

	/**
	 * 转换DP值为像素值
	 * 
	 * @param ctx
	 * @param dp
	 * @return
	 */
	public int dpToPx(Context ctx, float dp) {
		// Scales by the screen density and truncates toward zero; for example, 16dp at density 3.0
		// gives 48 px, and at 1.5 gives 24 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources()
				.getDisplayMetrics());
	}

	/**
	 * 转换SP值为像素值
	 * 
	 * @param sp
	 * @return
	 */
	private int spToPx(int sp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context
				.getResources().getDisplayMetrics());
	}

	/**
	 * 设置数据列表
	 */
	public void setTimeList(ArrayList<RpsCycleItem> timeList2) {
		// The loop runs from the end, so removing a null entry does not shift indexes still to be
		// visited. Nulls are removed from the caller's list itself. maxValue restarts at 0, so an
		// empty list or one with no value above 0 leaves it at 0.
		dataList.clear();
		maxValue = 0;
		for (int i = timeList2.size() - 1; i >= 0; i--) {
			if (timeList2.get(i) == null) {
				timeList2.remove(i);
				continue;
			}
			// getValue must be an integer string; otherwise parseInt throws and dataList stays
			// empty after the clear above.
			int tempValue = Integer.parseInt(timeList2.get(i).getValue());
			if (tempValue > maxValue) {
				maxValue = tempValue;
			}
		}
		dataList.addAll(timeList2);
		this.invalidate();
	}

	/**
	 * 设置顶部文本颜色
	 * 
	 * @param color
	 */
	public void setTopTextColor(String color) {
		topTextPaint.setColor(Color.parseColor(color));
	}

	/**
	 * 设置顶部文本大小
	 * 
	 * @param size
	 */
	public void setTopTextSize(int size) {
		topTextPaint.setTextSize(this.spToPx(size));
	}

	/**
	 * 设置底部文本颜色
	 * 
	 * @param color
	 */
	public void setBottomTextColor(String color) {
		bottomTextPaint.setColor(Color.parseColor(color));
	}

	/**
	 * 设置底部文本大小
	 * 
	 * @param size
	 */
	public void setBottomTextSize(int size) {
		bottomTextPaint.setTextSize(this.spToPx(size));
	}

	/**
	 * 设置绘制画笔颜色
	 * 
	 * @param color
	 */
	public void setDrawPaintColor(String color) {
		drawPaint.setColor(Color.parseColor(color));
	}

	/**
	 * 绘图方法
	 */
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		canvas.drawColor(Color.parseColor("#ffffff"));
		Path p = new Path();
		p.moveTo(padding, height - padding); // 设置Path的起点
		p.lineTo(padding, padding); // 画线
		p.lineTo(width - padding, padding); // 画线
		p.lineTo(width - padding, height - padding); // 画线
		p.close(); // 封闭
		//边框
		canvas.drawPath(p, borderPaint);
		// 保存当前画布
		canvas.save();

		// The width between the side margins is split evenly. For example, 1080 px with 48 px
		// margins leaves 984 px, so 4 items get 246 px slots, and taking 6 px off each for the gap
		// gives 240 px bars.
		int w = width - (leftMargin + rightMargin);
		int itemBarWidth = 0;
		if(dataList.size() > 0){
			itemBarWidth = (w) / dataList.size();
		}
		// Slots of 6 px or less keep their full width instead of dropping to zero or below.
		if (itemBarWidth > 6) {
			itemBarWidth -= 6;
		}
		int itemBarMargin = 6;
		if(dataList.size() > 0){
			drawBars(itemBarMargin, itemBarWidth, height, canvas);
			// The caption and hint sit at fixed pixel positions that are not scaled by density;
			// the hint appears only when no value is above 0.
			canvas.drawText("(人/小时)", w - 120, 65, topTextPaint);
			if (maxValue == 0) {
				canvas.drawText("第一次使用", 200, 200, topTextPaint);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 绘制柱状方法
	 * 
	 * @param itemBarMargin
	 * @param itemBarWidth
	 * @param height
	 * @param canvas
	 */
	private void drawBars(int itemBarMargin, int itemBarWidth, int height, Canvas canvas) {
		int space = 0, value = 0, itemHeight = 0, left = 0;
		// mBottom is the baseline that every bar grows up from; mTop is the height left above the
		// bottom strip and the bar strip, and it serves as the full-scale bar height.
		int mBottom = height - bottomMargin;
		int mTop = height - (bottomMargin + barAreaHeight);

		if (dataList == null || dataList.size() <= 0) {
			return;
		}
		for (int i = 0; i < dataList.size(); i++) {
			value = Integer.parseInt(dataList.get(i).getValue());
			if (maxValue == 0 || value == 0) {
				itemHeight = 2;
			} else {
				// Scales against the largest value; for example, mTop 360 and maxValue 10 make a
				// value-5 bar 180 px tall. A zero value, or a chart whose max is 0, gets a 2 px
				// stub and skips the division.
				itemHeight = (value * mTop) / maxValue;
			}
			// Each slot is the bar width plus the gap, and the first bar starts half a gap in;
			// with 240 px bars, bar 1 starts at 3 + 246 = 249 before the left margin is added.
			space = itemBarMargin / 2 + (itemBarWidth + itemBarMargin) * i;
			left = space + leftMargin;
			valueText = value + "";
			labelText = dataList.get(i).getLabel();
			drawBar(canvas, left, mBottom, itemHeight, itemBarWidth);
		}
	}

	/**
	 * 绘制单个柱状
	 * 
	 * @param canvas
	 * @param left
	 * @param top
	 * @param height
	 * @param width
	 */
	private void drawBar(Canvas canvas, int left, int top, int height, int width) {
		Path p = new Path();
		// top is the baseline passed in as mBottom; the rectangle runs from top - height up to
		// top.
		p.moveTo(left, top); // 设置Path的起点
		p.lineTo(left, top - height); // 画线
		p.lineTo(left + width, top - height); // 画线
		p.lineTo(left + width, top); // 画线
		p.close(); // 封闭
		canvas.drawPath(p, drawPaint); // 绘制路径
		canvas.save();
		// The label starts a quarter of the bar width in from the left edge and half of 30dp below
		// the baseline; the value sits three quarters of 30dp above the bar top.
		int tempOffset = width / 4;
		int x = left + tempOffset;
		int y = top + dpToPx(context, 30) / 2;
		// valueText is parsed again here, so it must hold an integer; a one-digit value is shifted
		// a further width/8 to the right.
		if (Integer.parseInt(valueText) < 10) {
			canvas.drawText(labelText, x, y, bottomTextPaint);
			canvas.drawText(valueText, x + width / 8, y - height - dpToPx(context, 30) / 4 * 3, topTextPaint);
		} else {
			canvas.drawText(labelText, x, y, bottomTextPaint);
			canvas.drawText(valueText, x, y - height - dpToPx(context, 30) / 4 * 3, topTextPaint);
		}
	}
}
