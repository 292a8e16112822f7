/*
 * Draws a vertical text picker: the entry at selectedIndex sits in the middle, and every other
 * entry is drawn above or below it. Each entry's text size and alpha shrink with its distance from
 * the middle, following a parabolic falloff. Dragging adds to offsetY. Once offsetY passes half a
 * row spacing, the data list itself is rotated by one and offsetY wraps, so selectedIndex stays
 * fixed while the contents move past it. On release, a touch that started in the middle third and
 * barely moved is reported as a click; otherwise a ScrollTask is scheduled on the timer. onMeasure
 * derives the text sizes and the click band from the view height, and drawing waits until it has
 * run.
 */
package com.velrerel.suns.doctor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.velrerel.suns.doctor.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class MyMPickerView extends View {

    private Paint paint;

    private int viewWidth;
    private int viewHeight;

    /**
     * The fixed position in data that is drawn in the middle; scrolling reorders data around it
     * rather than changing it.
     */
    private int selectedIndex = 0;
    /**
     * Replaced in onMeasure by height/4, with minTextSize set to height/8.
     */
    private float maxTextSize = 80f;
    private float minTextSize = 40f;

    private float maxAlpha = 255;
    private float minAlpha = 120;

    private OnSelectListener selectListener;
    private OnMyClickListener clickListener;

    private Timer timer;
    ScrollTask scrollTask;

    private List<String> data;
    private List<String> useMinutesList;

    private int textColor = 0x333333;

    /**
     * How far the middle row has been dragged from the centre; onActionMove keeps it within about
     * half a row spacing.
     */
    float offsetY = 0;
    private float offsetX = 0;
    private float lastY;
    private float lastX;
    /**
     * One third of the view height; a touch-down whose Y lies strictly between this value and
     * twice this value may become a click.
     */
    private float selectThreshold;

    private boolean ready = false;
    private boolean clickFlag;

    Handler handler = new ScrollHandler(this);

    public MyMPickerView(Context context) {
        super(context);
        initView();
    }

    public MyMPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MyMPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Returns 1 - (current/range)^2, clamped at 0. Squaring makes the sign irrelevant. For
     * example, range 50 and current 25 give 0.75, and any |current| of 50 or more gives 0.
     */
    private float computeScale(float range, float current) {
        float result = (float) (1 - Math.pow(current / range, 2));
        return result < 0 ? 0 : result;
    }

    private void notifyClicked() {
        if (clickListener != null) {
            clickListener.onClick(data.get(selectedIndex));
        }
    }

    /**
     * 绘制滚动的每个item
     *
     * @param canvas
     */
    private void drawItems(Canvas canvas) {
        float scale = computeScale(viewHeight / 4f, offsetY);

        // With max 80, min 40 and scale 0.75, the size is 40*0.75+40 = 70.
        float size = (maxTextSize - minTextSize) * scale + minTextSize;
        paint.setTextSize(size);
        paint.setAlpha((int) ((maxAlpha - minAlpha) * scale + minAlpha));

        float x = (float) (viewWidth / 2.0);
        float y = (float) (viewHeight / 2.0 + offsetY);

        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        // Subtracting the mean of the top and bottom font metrics centres the glyphs vertically on
        // y.
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));

        // Entries found in useMinutesList replace the distance-based alpha with a fixed 125.
        if (useMinutesList.contains(data.get(selectedIndex))) {
            paint.setColor(getResources().getColor(R.color.doctor_gray));
            paint.setAlpha(125);
            canvas.drawText(data.get(selectedIndex), x, baseline - 10, paint);
        } else {
            paint.setColor(getResources().getColor(R.color.doctor_gray));
            canvas.drawText(data.get(selectedIndex), x, baseline - 10, paint);
        }

        // i is the distance from the middle; every entry before selectedIndex is drawn above and
        // every entry after it below.
        for (int i = 1; (selectedIndex - i) >= 0; i++) {
            drawItem(canvas, i, -1);
        }

        for (int i = 1; (selectedIndex + i) < data.size(); i++) {
            drawItem(canvas, i, 1);
        }

    }

    /**
     * 绘制 item
     *
     * @param canvas
     * @param rate      离中心item的距离
     * @param direction 滚动方向
     */
    private void drawItem(Canvas canvas, int rate, int direction) {
        // Rows are spaced 2.8 × minTextSize apart; with minTextSize 25 that is 70 px.
        float baseOffsetY = 2.8f * minTextSize * rate;

        // Multiplying by direction keeps totalOffset a distance, so y = centre +
        // direction*totalOffset moves every row by +offsetY.
        float scaleOffsetY = direction * offsetY;

        float totalOffset = baseOffsetY + scaleOffsetY;

        float scale = computeScale(viewHeight / 4f, totalOffset);
        float size = (maxTextSize - minTextSize) * scale + minTextSize;
        paint.setTextSize(size);
        paint.setAlpha((int) ((maxAlpha - minAlpha) * scale + minAlpha));

        float y = (float) (viewHeight / 2.0 + totalOffset * direction);

        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));

        canvas.drawText(data.get(selectedIndex + direction * rate), (float) (viewWidth / 2.0), baseline, paint);
    }

    private void onActionDown(MotionEvent event) {
        // A new touch stops any running ScrollTask so the finger takes over.
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }

        lastY = event.getY();
        lastX = event.getX();
        Log.i("---", "---lastY="+lastY+"==X"+lastY+"==per=="+selectThreshold+"----"+(selectThreshold*2f));

        if (lastY > selectThreshold && lastY < (selectThreshold * 2f)) {
            clickFlag = true;
        }
    }

    final void notifySelected() {
        if (selectListener != null) {
            selectListener.onSelect(data.get(selectedIndex));
        }
    }

    private void onActionMove(MotionEvent event) {
        // Only the change since the previous event is added; lastY is updated at the end of this
        // method.
        this.offsetY += (event.getY() - lastY);
        this.offsetX += (event.getX() - lastX);

        // Moving more than 5 px on either axis between two events cancels the click.
        if (Math.abs(event.getY() - lastY) > 5 || Math.abs(event.getX() - lastX) > 5) {
            clickFlag = false;
        }

        // Past half a row, the list rotates and offsetY drops by one row. With minTextSize 25 (row
        // 70, half 35), offsetY 40 becomes -30 after rotateDown.
        if (this.offsetY > minTextSize * 2.8f / 2) {
            rotateDown();
            this.offsetY = this.offsetY - minTextSize * 2.8f;
        } else if (this.offsetY < -2.8f * minTextSize / 2) {
            rotateUp();
            this.offsetY = this.offsetY + minTextSize * 2.8f;
        }
        lastY = event.getY();
        invalidate();
    }

    private void rotateUp() {
        // Moves the first entry to the end, so the entry after selectedIndex lands on it. This
        // needs a non-empty list, since remove(0) throws on an empty one.
        String first = data.get(0);
        data.remove(0);
        data.add(first);
    }

    private void rotateDown() {
        // Moves the last entry to the front, so the entry before selectedIndex lands on it.
        String last = data.get(data.size() - 1);
        data.remove(data.size() - 1);
        data.add(0, last);
    }

    private void onActionUp(MotionEvent event) {
        if(clickFlag){
            notifyClicked();
        }else {
            // A negligible offset snaps to zero without starting a ScrollTask.
            if (Math.abs(this.offsetY) < 0.0001) {
                this.offsetY = 0;
                return;
            }
            if (scrollTask != null) {
                scrollTask.cancel();
                scrollTask = null;
            }
            // Runs immediately and then every 10 ms on the Timer's own thread, receiving this view
            // and the handler.
            scrollTask = new ScrollTask(this, handler);
            timer.schedule(scrollTask, 0, 10);
        }
    }

    private void initView() {
        timer = new Timer();
        data = new ArrayList<>();
        useMinutesList = new ArrayList<>();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(android.graphics.Paint.Align.CENTER);
        paint.setColor(textColor);
        // selectListener is always null during construction, so this returns without reading the
        // still-empty data list.
        notifySelected();
    }

    public String getCurrSelectString(){
        return data.get(selectedIndex);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (ready)
            drawItems(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();

        // For a height of 200 this gives max 50, min 25 and selectThreshold ≈ 66.7.
        maxTextSize = viewHeight / 4f;
        minTextSize = maxTextSize / 2f;

        selectThreshold = viewHeight / 3.f;
        ready = true;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops the parent from intercepting the drag; returning true consumes every
                // event.
                getParent().requestDisallowInterceptTouchEvent(true);
                onActionDown(event);
                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(true);
                onActionUp(event);
                break;
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                onActionMove(event);
                break;
        }
        return true;
    }

    public void setData(List<String> data) {
        // The list is stored, not copied, and rotateUp/rotateDown reorder it in place as the user
        // scrolls. A size of 5 selects 2, and a size of 4 also selects 2.
        this.data = data;
        if (data.size() > 1) {
            selectedIndex = data.size() / 2;
        } else {
            selectedIndex = 0;
        }
        invalidate();
    }

    public void setOnMyClickListener(OnMyClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setSelected(int selected) {
        // The caller must pass an index within data; there is no redraw here.
        selectedIndex = selected;
    }

    /**
     * 根据已占用的list列表  默认显示当前可选的第一个时间
     *
     * @param useMinutesList 已经用过的时间list
     */
    public void setUseMinutesList(List<String> useMinutesList) {
        // Scans data, so call it after setData. It selects the entry after the last used one, or
        // the one before it if that match is among the last two. With 10 entries, a match at 7
        // gives 8 and a match at 8 gives 7. If there is no match, the selection is unchanged; on
        // duplicate matches the last one wins; an empty list selects 1.
        this.useMinutesList = useMinutesList;
        if (useMinutesList.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).equals(useMinutesList.get(useMinutesList.size() - 1))) {
                    selectedIndex = (i + 2) >= data.size() ? i - 1 : i + 1;
                }
            }
        } else {
            selectedIndex = 1;
        }
        invalidate();
    }
}
