/*
 * Draws a yearly line chart of two monthly income series, team and platform, over a grid with
 * value labels scaled to the data, month labels, a legend and a title, and lets the user drag the
 * view. setData computes the layout and the axis labels from the view height and the screen width,
 * and stores the arrays that onDraw reads. onDraw draws only the title until setData has set
 * teamIncomes. onTouchEvent scrolls the view at half the finger speed, and on release starts a
 * Scroller to pull it back.
 */
package com.velrerel.suns.doctor.my.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Scroller;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.common.DateUtils;
import com.velrerel.suns.doctor.utils.ArrayUtil;
import com.velrerel.suns.doctor.utils.DimenUtil;

@SuppressLint("DrawAllocation")
public class TeamChartView extends View {

	private String[] monthValues;// 横坐标：月份

	private int[] teamIncomes;// 团队收入
	private int[] platformIncomes;// 平台收入

	/**
	 * Pixel origin of the plot. setData replaces originY and the sizes below, so these values only
	 * matter before it runs.
	 */
	public int originX = 100;
	public int originY = 460;
	public int monthWidth = 55;
	/**
	 * Pixel height of half a label step: each label in axisLabels sits 2 * valueStep above the
	 * previous one.
	 */
	public int valueStep = 60;

	public int chartWidth = 380;
	public int chartHeight = 360;

	/**
	 * Value labels, from lowest to highest. setData rewrites them from the data maximum, and
	 * valueToY scales by the first entry.
	 */
	public String[] axisLabels = { "500", "1,000", "1,500", "2,000", "2,500" };

	public int margin = 92;
	public int marginEnd = 92;

	private Context context;
	private Paint textPaint;// 文字画笔
	private Paint linePaint;// 图形画笔
	private Paint labelPaint;
	private Paint titlePaint;
	private Paint gridPaint;// 网格画笔
	private int dotRadius = 3;// 圆点半径

	// 上次触摸点的x，y坐标
	private float lastTouchX;
	private float lastTouchY;
	private float viewHeight = 0;
	private float screenWidth;
	/**
	 * Stays 0 in this class, so the right scroll bound used on release is -screenWidth.
	 */
	private float scrollLimit = 0;
	private Scroller scroller;

	private String year;// 年

	public TeamChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initPaints();
		scroller = new Scroller(context);
		screenWidth = getScreenWidth(context);
	}

	// 数值转换为纵坐标，解析失败时原样返回
	private int valueToY(int value) {
		try {
			value = originY - (valueStep * value * 2 / Integer.parseInt(axisLabels[0]));
		} catch (Exception e) {
		}
		return value;
	}

	public static int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	private int maxValue;// y轴最大值

	private void initPaints() {
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.BLACK);
		textPaint.setStrokeWidth(DimenUtil.getDimen(context, R.dimen.px1));// 画笔宽度
		textPaint.setTextAlign(Align.CENTER);// 中心对齐

		gridPaint = new Paint();
		gridPaint.setAntiAlias(true);
		gridPaint.setColor(getResources().getColor(R.color.light_grey)); // 网格线颜色
		gridPaint.setStrokeWidth(DimenUtil.getDimen(context, R.dimen.px1));// 画笔宽度
		gridPaint.setTextAlign(Align.CENTER);// 中心对齐

		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Style.FILL_AND_STROKE);
		linePaint.setStrokeWidth(DimenUtil.getDimen(context, R.dimen.px2));
		linePaint.setColor(Color.parseColor("#DB5959"));

		labelPaint = new Paint();
		labelPaint.setStyle(Style.STROKE);
		labelPaint.setAntiAlias(true);
		labelPaint.setColor(Color.DKGRAY);
		labelPaint.setTextSize(DimenUtil.getDimen(context, R.dimen.sx9));

		titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		titlePaint.setStrokeWidth(DimenUtil.getDimen(context, R.dimen.px2));
		titlePaint.setTextSize(DimenUtil.getDimen(context, R.dimen.sx7));
		titlePaint.setColor(Color.RED);
	}

	// 设置数据
	public void setData(String[] monthValues, int height, int[] teamIncomes, int[] platformIncomes, String queryDate) {
		this.viewHeight = height;
		this.chartWidth = getScreenWidth(context) - margin - marginEnd;
		this.chartHeight = (int) (viewHeight - margin - marginEnd / 2);
		this.originY = (int) (viewHeight - 92);
		this.monthWidth = (getScreenWidth(context) - margin - marginEnd) / 12;
		// Splits the usable height into 11 slices: 5 labelled lines, the half steps between them,
		// and one more.
		this.valueStep = (int) ((viewHeight - margin - 48) / (axisLabels.length * 2 + 1));
		this.platformIncomes = platformIncomes;
		this.teamIncomes = teamIncomes;
		this.monthValues = monthValues;
		// With an empty teamIncomes array, maxValue and the labels keep their earlier values.
		if (teamIncomes.length > 0) {
			int maxTeam = ArrayUtil.getMax(teamIncomes);
			int maxPlatform = ArrayUtil.getMax(platformIncomes);
			maxValue = maxTeam > maxPlatform ? maxTeam : maxPlatform;
			// Rounds the maximum up to a whole hundred, with a floor of 100. A maximum of 250
			// becomes 300, giving labels 60, 120, 180, 240 and 300. A maximum of 150 or 199 gives
			// 150/100 = 1, which becomes 100.
			if (maxValue / 100 <= 1)
				maxValue = 100;
			else {
				if (maxValue % 100 != 0)
					maxValue = ((maxValue / 100) + 1) * 100;
			}
			int axisCount = axisLabels.length;
			for (int i = 0; i < axisCount; i++) {
				axisLabels[i] = String.valueOf(maxValue * (i + 1) / axisCount);
			}
		}
		year = DateUtils.formatDate("yyyy", queryDate);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 画坐标轴
		if (teamIncomes != null) {
			// 1.写字
			textPaint.setTextSize(DimenUtil.getDimen(context, R.dimen.sx9));
			// Draws 11 horizontal levels. Level 0 is skipped because the x axis is drawn later.
			// Even levels get a label axisLabels[i/2-1] and a darker line, and odd levels are
			// lighter half-step lines.
			int xmax = axisLabels.length * 2 + 1;
			for (int i = 0; i < xmax; i++) {
				if (i > 0) {
					if (i % 2 == 0) {
						canvas.drawText(axisLabels[i / 2 - 1], originX - 40, originY - valueStep * i + 5, textPaint);
						gridPaint.setColor(Color.parseColor("#CCCCCC"));
					} else {
						gridPaint.setColor(getResources().getColor(R.color.light_grey)); // 网格线颜色
					}
					canvas.drawLine(originX, originY - valueStep * i, originX + monthWidth * 11, originY - valueStep
							* i, gridPaint);
				}
				// Puts the currency unit above the top of the value axis after the last level.
				if (i == xmax - 1) {
					try {
						canvas.drawText("（元）", originX - 40, originY - chartHeight, textPaint);
					} catch (Exception e) {
					}
				}
			}
			// Draws one vertical line per month. Months 4, 8 and 12 are labelled and drawn darker,
			// and the unit text follows the twelfth line.
			int ymax = 12;
			for (int i = 0; i < ymax; i++) {
				if ((i + 1) % 4 == 0) {
					canvas.drawText(String.format("%d月", i + 1), originX + monthWidth * i - 20, originY + 27, textPaint);
					gridPaint.setColor(Color.parseColor("#CCCCCC"));
				} else {
					gridPaint.setColor(getResources().getColor(R.color.light_grey)); // 网格线颜色
				}

				canvas.drawLine(originX + monthWidth * i, originY, originX + monthWidth * i, originY - valueStep
						* axisLabels.length * 2, gridPaint);
				if (i == ymax - 1) {
					try {
						canvas.drawText("（月份）", originX + (i + 1) * monthWidth + 8, originY + 27, textPaint);
					} catch (Exception e) {
					}
				}
			}
			// monthValues holds month numbers as strings, and each is placed at x = originX +
			// (month-1) * monthWidth. Both income arrays are indexed by the same i, so they must
			// be at least as long as monthValues. Integer.parseInt throws on a month that is not
			// numeric.
			int mdataLength = monthValues.length;
			for (int i = 0; i < mdataLength; i++) {
				if (i > 0 && valueToY(teamIncomes[i - 1]) != -999
						&& valueToY(teamIncomes[i]) != -999) {
					linePaint.setColor(Color.parseColor("#DB5959"));
					// The starting dot is drawn only for the first segment, because every later
					// segment's start dot was already drawn as the previous segment's end.
					if (i == 1)
						canvas.drawCircle(originX + (Integer.parseInt(monthValues[i - 1]) - 1) * monthWidth,
								valueToY(teamIncomes[i - 1]), dotRadius, linePaint);
					canvas.drawLine(originX + (Integer.parseInt(monthValues[i - 1]) - 1) * monthWidth,
							valueToY(teamIncomes[i - 1]),
							originX + (Integer.parseInt(monthValues[i]) - 1) * monthWidth, valueToY(teamIncomes[i]),
							linePaint);
					canvas.drawCircle(originX + (Integer.parseInt(monthValues[i]) - 1) * monthWidth,
							valueToY(teamIncomes[i]), dotRadius, linePaint);

					linePaint.setColor(Color.parseColor("#719E60"));
					if (i == 1)
						canvas.drawCircle(originX + (Integer.parseInt(monthValues[i - 1]) - 1) * monthWidth,
								valueToY(platformIncomes[i - 1]), dotRadius, linePaint);
					canvas.drawLine(originX + (Integer.parseInt(monthValues[i - 1]) - 1) * monthWidth,
							valueToY(platformIncomes[i - 1]), originX + (Integer.parseInt(monthValues[i]) - 1)
									* monthWidth, valueToY(platformIncomes[i]), linePaint);
					canvas.drawCircle(originX + (Integer.parseInt(monthValues[i]) - 1) * monthWidth,
							valueToY(platformIncomes[i]), dotRadius, linePaint);
				} else if (monthValues.length == 1) {
					linePaint.setColor(Color.parseColor("#DB5959"));
					canvas.drawCircle(originX + (Integer.parseInt(monthValues[i]) - 1) * monthWidth,
							valueToY(teamIncomes[i]), dotRadius, linePaint);

					linePaint.setColor(Color.parseColor("#719E60"));
					canvas.drawCircle(originX + (Integer.parseInt(monthValues[i]) - 1) * monthWidth,
							valueToY(platformIncomes[i]), dotRadius, linePaint);
				}
			}

			// 3.画线
			canvas.drawLine(originX, originY - chartHeight, originX, originY, textPaint);
			canvas.drawLine(originX, originY, originX + chartWidth, originY, textPaint);
			Rect rect = new Rect(48, (int) (viewHeight - 48), 48, 8);
			canvas.drawRect(rect, titlePaint);

			labelPaint.setTextSize(DimenUtil.getDimen(context, R.dimen.sx9));

			// 7.画图例
			int legendX = dotRadius + 102 + dotRadius + 10 + 10;
			linePaint.setColor(Color.parseColor("#DB5959"));
			canvas.drawLine(legendX, viewHeight - 24, legendX + 10, viewHeight - 24, linePaint);
			canvas.drawCircle(legendX + 10 + dotRadius, viewHeight - 24, dotRadius, linePaint);
			canvas.drawLine(legendX + 10 + dotRadius + dotRadius, viewHeight - 24, legendX + 10 + dotRadius + dotRadius
					+ 10, viewHeight - 24, linePaint);

			// 8.画标注
			canvas.drawText("团队收入", legendX + 10 + dotRadius + 20, viewHeight - 24 + dotRadius * 3, labelPaint);

			// Shifts the second legend entry by 184 px, to x = 312.
			legendX += 10 + dotRadius + dotRadius + 10 + 10 + 148;

			linePaint.setColor(Color.parseColor("#719E60"));
			canvas.drawLine(legendX, viewHeight - 24, legendX + 10, viewHeight - 24, linePaint);
			canvas.drawCircle(legendX + 10 + dotRadius, viewHeight - 24, dotRadius, linePaint);
			canvas.drawLine(legendX + 10 + dotRadius + dotRadius, viewHeight - 24, legendX + 10 + dotRadius + dotRadius
					+ 10, viewHeight - 24, linePaint);
			canvas.drawText("平台收入", legendX + 10 + dotRadius + 20, viewHeight - 24 + dotRadius * 3, labelPaint);

		}

		// 画标题
		textPaint.setTextSize(DimenUtil.getDimen(context, R.dimen.sx9));
		// The title is drawn even before setData. The "no data" variant appears only once a year
		// has been set, and nothing is drawn while year is still null or empty.
		if (teamIncomes != null && teamIncomes.length > 0)
			canvas.drawText(String.format("%s年团队收入", year), getScreenWidth(context) / 2, 50, textPaint);
		else if (!TextUtils.isEmpty(year))
			canvas.drawText(String.format("%s年团队收入（没有数据）", year), getScreenWidth(context) / 2, 50, textPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// ACTION_DOWN returns true so that the view goes on to receive the move and up events of
		// the gesture.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchX = event.getX();
			lastTouchY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			float x = event.getX();
			float y = event.getY();
			// Halves the finger movement: a 100 px drag to the left scrolls the view 50 px right.
			int dx = (int) ((lastTouchX - x) * 0.5);
			int dy = (int) ((lastTouchY - y) * 0.5);
			this.scrollBy(dx, dy);
			lastTouchX = x;
			lastTouchY = y;
			break;
		case MotionEvent.ACTION_UP:
			int scrollX = getScrollX();
			int scrollY = getScrollY();
			// Branches are checked in order. Scrolling left of 0 by more than 10 px, or down by
			// more than 10 px, resets both axes. Past the right bound with more than 10 px of
			// vertical offset, x goes to the bound and y to 0. The remaining cases correct x
			// alone, or correct y alone when it is off by more than 10 px.
			if (scrollX < 0 && (scrollX < -10 || scrollY > 10)) {
				scroller.startScroll(scrollX, scrollY, -scrollX, -scrollY);
				invalidate();
			} else if (scrollX > scrollLimit - screenWidth && (scrollY < -10 || scrollY > 10)) {
				scroller.startScroll(scrollX, scrollY, (int) (scrollLimit - screenWidth - scrollX), -scrollY);
				invalidate();
			} else if (scrollX < 0) {
				scroller.startScroll(scrollX, scrollY, -scrollX, 0);
				invalidate();
			} else if (scrollX > scrollLimit - screenWidth) {
				scroller.startScroll(scrollX, scrollY, (int) (scrollLimit - screenWidth - scrollX), 0);
				invalidate();
			} else if (scrollY < -10 || scrollY > 10) {
				scroller.startScroll(scrollX, scrollY, 0, -scrollY);
				invalidate();
			}
			break;

		default:
			break;
		}

		return super.onTouchEvent(event);
	}

}
