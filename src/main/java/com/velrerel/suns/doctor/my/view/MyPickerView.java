/*
 * Draws a vertical wheel of text items centred on selectedIndex and lets the user drag it. A drag
 * builds up a vertical offset, and once that offset passes half an item spacing the list is
 * rotated one place and the offset is pulled back. This keeps selectedIndex fixed while the items
 * move through it. On release after a drag, a ScrollTask runs on the Timer every 10 ms with the
 * ScrollHandler. Text size and alpha fall off along a parabola with distance from the centre, and
 * state decides the suffix on the centre label.
 */
package com.velrerel.suns.doctor.my.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Paint.Style;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.velrerel.suns.doctor.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class MyPickerView extends View {
    //以控件高度的1/4为中间值
    private float maxTextSize = 80;
    private float minTextSize = 40;

    private float maxAlpha = 255f;
    private float minAlpha = 120f;

    private int normalColor = 0x333333;

    /**
     * 高亮颜色.
     */
    private int highlightColor = 0xff3300;

    private List<String> items;
    private int viewWidth;
    private int viewHeight;
    /**
     * This is the index of the centred item, and it stays the same during a drag because the list
     * is rotated instead.
     */
    private int selectedIndex;
    private boolean isClick;
    private boolean ready = false;
    /**
     * It holds one third of the view height, and a press between this value and twice it falls in
     * the middle third.
     */
    private float upperBound;
    private float lastY;
    private float lastX;
    /**
     * This is the drag offset in pixels, and handleMove keeps it within about half an item
     * spacing.
     */
    float offsetY = 0.0f;
    private float offsetX = 0f;

    ScrollTask scrollTask;

    private Paint paint;
    private Timer timer;

    Handler handler = new ScrollHandler(this);
    private ClickListener clickListener;
    private SelectListener selectListener;

    /**
     * The value must be numeric text, because drawItems parses it to pick the centre label.
     */
    private String state = "0";

    public MyPickerView(Context context) {
        super(context);
        init();
    }

    public MyPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Returns 1-(value/max)^2 clamped at 0, so the centre gives 1, half of max gives 0.75, and max
     * or beyond gives 0. Squaring makes negative offsets behave like positive ones.
     */
    private float parabolaFactor(float max, float value) {
        float a = (float) (1.0 - Math.pow((value / max), 2.0));
        return a < 0.0f ? 0.0f : a;
    }

    /**
     * 递减法绘制item，从正中间往边缘，绘制比较小的一般是显示不全的所以被剪裁了，不影响显示效果.
     * 
     * @param canvas 画布.
     */
    private void drawItems(Canvas canvas) {
		/* 先画中间的，绘制颜色高亮 */
        float percent = parabolaFactor(viewHeight / 4.0f, offsetY);
        // Size and alpha are interpolated linearly by the factor. At a view height of 400, max is
        // 100 and min is 50, so an offset of 50 gives a factor of 0.75 and a size of 87.5.
        float size = minTextSize + percent * (maxTextSize - minTextSize);
        paint.setTextSize(size);
        paint.setAlpha((int) (minAlpha + percent * (maxAlpha - minAlpha)));
        float x = (float) (MyPickerView.this.viewWidth / 2.0);
        float y = (float) (MyPickerView.this.viewHeight / 2.0 + offsetY);
        FontMetricsInt fmi = paint.getFontMetricsInt();
        // The font metrics centre the text vertically on y, and the extra -10 draws the centre
        // label 10px higher than the neighbouring items.
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0)) - 10;

        // "60" draws the full marker. A value from 0 to 59 draws the remaining count 60 - state,
        // so 45 gives 15. -2 draws the plain label, and any other number draws no centre label.
        if (state.equals("60")) {
            paint.setColor(getResources().getColor(R.color.bbb));
            canvas.drawText(items.get(selectedIndex) + "(已满)", x, baseline, paint);
            paint.setColor(normalColor);
        } else if (Integer.parseInt(state)<60 && Integer.parseInt(state)>= 0) {
            paint.setColor(getResources().getColor(R.color.text_color));
            if (items.size()>0) {
                canvas.drawText(items.get(selectedIndex) + "(剩" + (60 - Integer.parseInt(state)) + ")", x, baseline, paint);
            }
            paint.setColor(normalColor);
        }else if(Integer.parseInt(state)==-2){
            paint.setColor(getResources().getColor(R.color.text_color));
            canvas.drawText(items.get(selectedIndex), x, baseline, paint);
        }

		/* 上半部分 */
        for (int i = 1; selectedIndex - i >= 0; ++i) {
            drawItem(canvas, i, -1);
        }
		/* 下半部分 */
        for (int i = 1; selectedIndex + i < items.size(); ++i) {
            drawItem(canvas, i, 1);
        }
    }

    private void drawItem(Canvas canvas, int i, int which) {
        // The i-th neighbour sits i spacings of 2.8 × minTextSize from the centre, and the drag
        // offset is added on one side and taken away on the other.
        float d = minTextSize * 2.8f * i + which * offsetY;
        float percent = parabolaFactor(viewHeight / 4.0f, d);
        float size = minTextSize + percent * (maxTextSize - minTextSize);
        paint.setTextSize(size);
        paint.setAlpha((int) (minAlpha + percent * (maxAlpha - minAlpha)));
        float y = (float) (MyPickerView.this.viewHeight / 2.0 + which * d);
        FontMetricsInt fmi = paint.getFontMetricsInt();
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        canvas.drawText(items.get(selectedIndex + which * i),
                (float) (MyPickerView.this.viewWidth / 2.0), baseline, paint);
    }

    private void handleDown(MotionEvent event) {
        // Cancelling the running scroll lets the finger take over from it.
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        lastY = event.getY();
        lastX = event.getX();

        Log.i("---", "---lastY=" +lastY +"==X" +lastX+"==per==" + upperBound +"----" +(upperBound * 2));
        if ((lastY > upperBound) && (lastY < (upperBound * 2))) {
            isClick = true;
        }
    }

    private void notifyClick() {
        if (clickListener != null) {
            clickListener.onClick(items.get(selectedIndex));
        }
    }

    private void handleMove(MotionEvent event) {
        offsetY += (event.getY() - lastY);
        offsetX += (event.getX() - lastX);

        // Moving more than 5px on either axis between events turns the gesture into a drag.
        if (Math.abs(event.getY() - lastY) > 5 || Math.abs(event.getX() - lastX) > 5) {
            isClick = false;
        }

        // Crossing half a spacing rotates the list by one and moves the offset back by a full
        // spacing. With minTextSize 50 the spacing is 140, so an offset of 75 becomes -65 after
        // shiftDown.
        if (offsetY > minTextSize * 2.8f / 2) {

            shiftDown();
            offsetY -= 2.8f * minTextSize;
        } else if (offsetY < (-(minTextSize * 2.8f / 2))) {
            shiftUp();
            offsetY += 2.8f * minTextSize;
        }

        lastY = event.getY();
        invalidate();
    }

    final void dispatchSelect() {
        if (selectListener != null) {
            selectListener.onSelect(items.get(selectedIndex));
        }
    }

    /**
     * A click calls the click listener, and a negligible offset is set to zero. Otherwise a new
     * ScrollTask starts at once and repeats every 10 ms.
     */
    private void handleUp(MotionEvent event) {
        if (isClick) {
            notifyClick();
        } else if (Math.abs(offsetY) < 0.0001) {
            offsetY = 0.0f;
        } else {
            if (scrollTask != null) {
                scrollTask.cancel();
                scrollTask = null;
            }
            scrollTask = new ScrollTask(this, handler);
            timer.schedule(scrollTask, 0, 10);
        }
    }

    /**
     * Moves the first item to the end, and shiftDown does the reverse. Both change the list that
     * was passed to setItems.
     */
    private void shiftUp() {
        String label = items.get(0);
        items.remove(0);
        items.add(label);
    }

    private void shiftDown() {
        String label = items.get(items.size() - 1);
        items.remove(items.size() - 1);
        items.add(0, label);
    }

    /**
     * Here dispatchSelect does nothing, because no select listener can be set yet during
     * construction.
     */
    private void init() {
    	timer = new Timer();
        items = new ArrayList<String>();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Style.FILL);
        paint.setTextAlign(Align.CENTER);
        paint.setColor(normalColor);
        dispatchSelect();
    }

    public void notifyCurrent() {
        dispatchSelect();
    }

    /**
     * Keeps the caller's list object, which later drags rotate in place, and index must be valid
     * for that list.
     */
    public void setItems(List<String> list, int index) {
        items = list;
        selectedIndex = index;
        invalidate();
    }

    public String getCurrentSelected() {
        return items.get(selectedIndex);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (ready) {
            drawItems(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Text sizes come from the height: at 400px, max is 100, min is 50 and upperBound is about
        // 133. Setting ready lets onDraw begin drawing.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
        //以控件高度的1/4为中间值
        maxTextSize = viewHeight / 4f;
        minTextSize = maxTextSize / 2f;
        upperBound = viewHeight / 3f;
        ready = true;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // This stops parent views from intercepting the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                handleDown(event);
                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(true);
                handleUp(event);
                break;
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                handleMove(event);
                break;
            default:
                break;
        }
        // Returning true consumes each event, so the whole down, move and up sequence reaches this
        // view.
        return true;
    }

    public void setOnMyClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnSelectListener(SelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * This changes only the centred index and does not notify the select listener.
     */
    public void setSelected(int index) {
        selectedIndex = index;
        invalidate();
    }

    public void setState(String state) {
        this.state = state;
        invalidate();
    }
}
