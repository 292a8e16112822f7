/*
 * Draws a monthly line chart of daily personal and team income straight onto the canvas, using
 * fixed pixel offsets. setData must run first. It stores the arrays, works out the grid geometry
 * from the given height and the screen width, and rewrites yLabels from the larger series maximum.
 * It does not invalidate, so a redraw has to be requested afterwards. onDraw then paints the grid,
 * both series through valueToY, the axes, the legend and the title, while onTouchEvent drags the
 * content at half speed and starts a Scroller spring-back on release.
 */
package com.velrerel.suns.doctor.my.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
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
public class PersonalChartView extends View {

    /**
     * Radius in pixels of the data points and legend dots; the legend x offsets are also built
     * from it.
     */
    private int pointRadius = 3;
    /**
     * Last pointer position, used to turn each ACTION_MOVE into a scroll delta.
     */
    private float lastTouchX;
    private float lastTouchY;


    /**
     * Height given to setData; originY, chartHeight, stepHeight and the legend row are all derived
     * from it.
     */
    private float viewHeight = 0;

    /**
     * Compared with the scroll position in onTouchEvent to find the right spring-back bound.
     */
    private float contentWidth = 0;


    private Paint titlePaint;
    /**
     * Runs the spring-back scroll started on ACTION_UP.
     */
    private Scroller scroller;

    private Context context;


    /**
     * Chart origin in pixels; setData recomputes originY, while originX keeps its initial value.
     */
    public int originX = 92;
    public int originY = 460;
    /**
     * Horizontal pixels per day and vertical pixels per half label step; setData replaces both.
     */
    public int dayWidth = 55;
    public int stepHeight = 60;
    public int chartWidth = 380;
    public int chartHeight = 360;

    /**
     * Overwritten by setData from the data maximum. valueToY parses only the first entry, so that
     * entry has to stay a plain integer string.
     */
    public String[] yLabels = {"500", "1,000", "1,500", "2,000", "2,500"};
    public int paddingLeft = 92;
    public int paddingRight = 92;

    private String month;
    private Paint axisPaint;
    private Paint gridPaint;
    private float screenWidth;

    private Paint dataPaint;
    private Paint labelPaint;

    private String[] days;
    private int[] teamIncomes;
    private int[] personalIncomes;
    /**
     * Data maximum rounded up to a multiple of 100, at least 100; it becomes the top label.
     */
    private int maxValue;

    public PersonalChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
        scroller = new Scroller(context);
        screenWidth = getScreenWidth(context);
    }

    // Falls back to the raw value when the first label cannot be parsed
    private int valueToY(int value) {
        try {
            // Each label spans two grid steps, so value v lands v*2/label0 steps above originY.
            // Example: originY 460, stepHeight 60, label0 500 and v 250 give 460 - 60*250*2/500 =
            // 400. The multiplication runs before the integer division, so small values still
            // move, and a zero label0 throws ArithmeticException, which the catch also takes.
            value = originY - stepHeight * value * 2 / (Integer.parseInt(yLabels[0]));
        } catch (Exception ex) {
        }

        return value;
    }


    /**
     * Returns the full display width in pixels, not this view's width; setData and the title
     * position both use it.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Builds the paints once. onDraw later changes their colors and text sizes per element, so
     * each draw step sets what it needs right before use.
     */
    private void initPaints() {
        axisPaint = new Paint();
        axisPaint.setAntiAlias(true);
        axisPaint.setColor(Color.BLACK);
        axisPaint.setStrokeWidth(DimenUtil.getDimen(context,R.dimen.gray_line_heigh));
        // Center alignment centers the axis labels on their x, and centers the title on half the
        // screen width.
        axisPaint.setTextAlign(Paint.Align.CENTER);

        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(getResources().getColor(R.color.colorAccent));
        gridPaint.setStrokeWidth(DimenUtil.getDimen(context,R.dimen.gray_line_heigh));
        gridPaint.setTextAlign(Paint.Align.CENTER);

        dataPaint = new Paint();
        dataPaint.setAntiAlias(true);
        dataPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        dataPaint.setStrokeWidth(DimenUtil.getDimen(context,R.dimen.data_strock_size));
        dataPaint.setColor(Color.parseColor("#DB5959"));


        labelPaint = new Paint();
        labelPaint.setStyle(Paint.Style.STROKE);
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(Color.DKGRAY);
        labelPaint.setTextSize(DimenUtil.getDimen(context,R.dimen.label_text_size));

        titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setStrokeWidth(DimenUtil.getDimen(context,R.dimen.data_strock_size));
        titlePaint.setTextSize(DimenUtil.getDimen(context,R.dimen.view_text_size));
        titlePaint.setColor(Color.RED);
    }

    /**
     * Stores the arrays by reference and lays out the grid. Example for height 800: originY is 708
     * and stepHeight is (800-92-48)/11 = 60, so the top grid line sits 600 pixels above the
     * origin. onDraw indexes all three arrays together, so both income arrays need at least
     * days.length entries.
     */
    public void setData(String[] days, int height, int[] teamIncomes, int[] personalIncomes, String currentMonthDate) {
        viewHeight = (float) height;
        chartWidth = getScreenWidth(context) - paddingLeft - paddingRight;
        chartHeight = (int) (viewHeight - paddingLeft - (paddingRight / 2));
        originY = (int) (viewHeight - 92);
        // 31 columns share the plot width, and integer division drops the remainder; a 720-pixel
        // screen gives (720-184)/31 = 17 pixels per day.
        dayWidth = (getScreenWidth(context) - paddingLeft - paddingRight) / 31;
        // Eleven half steps: two per label plus one spare above the top label.
        stepHeight = (int) ((viewHeight - paddingLeft - 48) / (yLabels.length * 2 + 1));
        this.personalIncomes = personalIncomes;
        this.teamIncomes = teamIncomes;
        this.days = days;

        // With an empty array, the previous labels and maxValue are kept.
        if (personalIncomes.length > 0 && teamIncomes.length > 0) {
            int maxVal = ArrayUtil.getMax(personalIncomes);
            if (maxVal <= ArrayUtil.getMax(teamIncomes))
                maxVal = ArrayUtil.getMax(teamIncomes);

            // Rounds up to the next multiple of 100: 1234 becomes 1300, 500 stays 500, and
            // anything up to 100 becomes 100.
            if (maxVal <= 100)
                maxValue = 100;
            else if (maxVal % 100 != 0)
                maxValue = (maxVal / 100 + 1) * 100;
            else
                maxValue = maxVal;

            int length = yLabels.length;

            // Splits maxValue evenly across the labels. 1300 with five labels gives 260, 520, 780,
            // 1040 and 1300, and 260 is the unit valueToY divides by.
            for (int i = 0; i < length; i++) {
                yLabels[i] = String.valueOf(maxValue * (i + 1) / length);
            }
        }

        // Month formatted with the MM pattern, used in the day labels and the title.
        month = DateUtils.formatDate("MM", currentMonthDate);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Grid, data and legend need setData first; before setData, month is also null, so nothing
        // at all is drawn.
        if (personalIncomes != null) {

            // Reset here because the title at the end switches axisPaint to the larger title size.
            axisPaint.setTextSize(DimenUtil.getDimen(context,R.dimen.label_text_size));

            // i runs from 0 to 10. Even i from 2 up get a label and a gray line, odd i get an
            // accent line, and i 0 draws nothing because the x axis is drawn later.
            for (int i = 0, nlength = yLabels.length * 2 + 1; i < nlength; i++) {
                if (i > 0) {
                    if (i % 2 == 0) {
                        canvas.drawText(yLabels[i / 2 - 1], originX - 40, originY - stepHeight * i + 5, axisPaint);
                        gridPaint.setColor(Color.parseColor("#CCCCCC"));
                    } else
                        gridPaint.setColor(getResources().getColor(R.color.colorAccent));
                    canvas.drawLine(originX, originY - stepHeight * i, originX + dayWidth * 30, originY - stepHeight * i, gridPaint);
                }

                // The unit text goes at originY - chartHeight; for height 800 that is 62 pixels
                // above the top grid line.
                if (i == yLabels.length * 2) {
                    try {
                        canvas.drawText("（元）", originX - 40, originY - chartHeight, axisPaint);
                    } catch (Exception ex) {
                    }
                }
            }

            // 31 vertical day lines: days 8, 16 and 24 get an MM/d label and a gray line, and the
            // rest get accent lines.
            for (int i = 0; i < 31; i++) {
                if ((i + 1) % 8 == 0) {
                    canvas.drawText(String.format("%s/%d", month, i + 1), originX + dayWidth * i - 10, originY + 27, axisPaint);
                    gridPaint.setColor(Color.parseColor("#CCCCCC"));
                } else
                    gridPaint.setColor(getResources().getColor(R.color.colorAccent));
                canvas.drawLine(originX + dayWidth * i, originY, originX + dayWidth * i, originY - stepHeight * yLabels.length * 2, gridPaint);

                // The unit label sits one dayWidth to the right of the last column.
                if (i == 30) {
                    try {
                        canvas.drawText("（月/日）", originX + (i + 1) * dayWidth, originY + 27, axisPaint);
                    } catch (Exception ex) {
                    }
                }
            }

            // Joins point i to point i-1 for both series. x is originX + (day-1)*dayWidth, so day
            // 1 lies on the y axis. Every days entry must parse as an integer, or Integer.parseInt
            // throws out of onDraw.
            for (int i = 0; i < days.length; i++) {
                // A personal value that maps to -999 skips that day's segment, and the team
                // segment for that day is skipped with it.
                if (i > 0 && (valueToY(personalIncomes[i - 1]) != -999 && valueToY(personalIncomes[i]) != -999)) {

                    dataPaint.setColor(Color.parseColor("#386598"));
                    // The first point ends no segment, so its dot is drawn once here; every later
                    // dot comes from the segment end.
                    if (i == 1)
                        canvas.drawCircle(originX + (Integer.parseInt(days[i - 1])) * dayWidth - dayWidth, valueToY(personalIncomes[i - 1]), pointRadius, dataPaint);
                    canvas.drawLine(originX + (Integer.parseInt(days[i - 1])) * dayWidth - dayWidth, valueToY(personalIncomes[i - 1]), originX + (Integer.parseInt(days[i])) * dayWidth - dayWidth, valueToY(personalIncomes[i]), dataPaint);
                    canvas.drawCircle(originX + (Integer.parseInt(days[i])) * dayWidth - dayWidth, valueToY(personalIncomes[i]), pointRadius, dataPaint);

                    dataPaint.setColor(Color.parseColor("#719E60"));
                    if (i == 1)
                        canvas.drawCircle(originX + (Integer.parseInt(days[i - 1])) * dayWidth - dayWidth, valueToY(teamIncomes[i - 1]), pointRadius, dataPaint);
                    canvas.drawLine(originX + (Integer.parseInt(days[i - 1])) * dayWidth - dayWidth, valueToY(teamIncomes[i - 1]), originX + (Integer.parseInt(days[i])) * dayWidth - dayWidth, valueToY(teamIncomes[i]), dataPaint);
                    canvas.drawCircle(originX + (Integer.parseInt(days[i])) * dayWidth - dayWidth, valueToY(teamIncomes[i]), pointRadius, dataPaint);

                } else if (days.length == 1) {

                    // A single day has no segments, so only the two dots are drawn.
                    dataPaint.setColor(Color.parseColor("#386598"));
                    canvas.drawCircle(originX + (Integer.parseInt(days[i])) * dayWidth - dayWidth, valueToY(personalIncomes[i]), pointRadius, dataPaint);

                    dataPaint.setColor(Color.parseColor("#719E60"));
                    canvas.drawCircle(originX + (Integer.parseInt(days[i])) * dayWidth - dayWidth, valueToY(teamIncomes[i]), pointRadius, dataPaint);

                }

            }


            // Axes are drawn over the grid; the y axis spans chartHeight and the x axis spans
            // chartWidth.
            canvas.drawLine(originX, originY - chartHeight, originX, originY, axisPaint);
            canvas.drawLine(originX, originY, originX + chartWidth, originY, axisPaint);

            canvas.drawRect(new Rect(48, (int) (viewHeight - 48), 48, 8), titlePaint);

            labelPaint.setTextSize(DimenUtil.getDimen(context,R.dimen.label_text_size));
            int singleLine = 10;

            // The first legend entry starts at 3+102+3+10+10 = 128. Each entry is a 10-pixel line,
            // a dot, another 10-pixel line, then the text 10 pixels later.
            int xStartPaddLeft = pointRadius + 102 + pointRadius + 10 + 10;

            // The legend row sits 24 pixels above viewHeight.
            int yStart = (int) (viewHeight - 12 * 2);

            dataPaint.setColor(Color.parseColor("#386598"));


            canvas.drawLine(xStartPaddLeft, yStart, xStartPaddLeft + singleLine, yStart, dataPaint);
            canvas.drawCircle(xStartPaddLeft + singleLine + pointRadius, yStart, pointRadius, dataPaint);
            canvas.drawLine(xStartPaddLeft + singleLine + pointRadius + pointRadius, yStart, xStartPaddLeft + singleLine + pointRadius + pointRadius + singleLine, yStart, dataPaint);
            canvas.drawText("个人收入", xStartPaddLeft + singleLine + pointRadius + pointRadius + singleLine + 10, yStart + pointRadius * 3, labelPaint);

            // The second entry starts at the first text x plus 158: 164 + 10 + 148 = 322.
            xStartPaddLeft = xStartPaddLeft + singleLine + pointRadius + pointRadius + singleLine + 10 + 10 + 148;

            dataPaint.setColor(Color.parseColor("#719E60"));

            canvas.drawLine(xStartPaddLeft, yStart, xStartPaddLeft + singleLine, yStart, dataPaint);
            canvas.drawCircle(xStartPaddLeft + singleLine + pointRadius, yStart, pointRadius, dataPaint);
            canvas.drawLine(xStartPaddLeft + singleLine + pointRadius + pointRadius, yStart, xStartPaddLeft + singleLine + pointRadius + pointRadius + singleLine, yStart, dataPaint);
            canvas.drawText("团队平均收入", xStartPaddLeft + singleLine + pointRadius + pointRadius + singleLine + 10, yStart + pointRadius * 3, labelPaint);

        }

        axisPaint.setTextSize(DimenUtil.getDimen(context,R.dimen.title_text_size));

        // An empty personalIncomes still draws the grid and gets the no-data title.
        if (personalIncomes != null && personalIncomes.length > 0)
            canvas.drawText(String.format("%s月个人收入", month), getScreenWidth(context) / 2, 50, axisPaint);
        else if (!TextUtils.isEmpty(month))
            canvas.drawText(String.format("%s月个人收入（没有数据）", month), getScreenWidth(context) / 2, 50, axisPaint);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                // Returning true on DOWN keeps the following MOVE and UP events coming to this
                // view.
                return true;

            case MotionEvent.ACTION_MOVE:
                float ex = event.getX();
                float ey = event.getY();
                // Scrolls by half the finger movement in the opposite sign, so the content follows
                // the finger at half speed.
                float tx = (float) ((lastTouchX - ex) * 0.5);
                float ty = (float) ((lastTouchY - ey) * 0.5);
                scrollBy((int) tx, (int) ty);
                lastTouchX = ex;
                lastTouchY = ey;

                break;
            case MotionEvent.ACTION_UP:
                // Spring back when scrolled past the content bounds
                int scrollx = getScrollX();
                int scrolly = getScrollY();
                // Vertical offsets within 10 pixels are left in place; beyond that, the branch
                // also returns y to 0. Example: scrollX -30 and scrollY 25 start a scroll of +30,
                // -25 back to the origin.
                if (scrollx < 0 && (scrolly < -10 || scrolly > 10)) {
                    scroller.startScroll(scrollx, scrolly, -scrollx, -scrolly);
                    invalidate();
                } else if (scrollx > (contentWidth - screenWidth) && (scrolly < -10 || scrolly > 10)) {
                    // The right bound is contentWidth - screenWidth; x returns to it and y returns
                    // to 0.
                    float tagx = contentWidth - screenWidth;
                    scroller.startScroll(scrollx, scrolly, (int) (tagx - scrollx), -scrolly);
                    invalidate();
                } else if (scrollx < 0) {
                    scroller.startScroll(scrollx, scrolly, -scrollx, 0);
                    invalidate();
                } else if (scrollx > contentWidth - screenWidth) {
                    scroller.startScroll(scrollx, scrolly, (int) (contentWidth - screenWidth - scrollx), 0);
                    invalidate();
                } else if (scrolly < -10 || scrolly > 10) {
                    // The horizontal position is in range, so only the vertical offset is undone.
                    scroller.startScroll(scrollx, scrolly, 0, -scrolly);
                    invalidate();
                }
                break;
        }
        return super.onTouchEvent(event);
    }

}
