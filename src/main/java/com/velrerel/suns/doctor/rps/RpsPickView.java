/*
 * Draws a vertical wheel picker that keeps the selected string at the centre, with its neighbours
 * above and below shrinking and fading by their distance from the centre. Dragging changes
 * scrollOffset and rotates the items list, so selectedIndex stays fixed while the strings move
 * under it. On release, a Timer posts a message every 10 ms, and ScrollHandler moves scrollOffset
 * back to zero on the handler's thread. When scrollOffset reaches zero, the listener gets the
 * centred string. onMeasure must run before anything is drawn, because it sets the sizes that
 * drawing uses.
 */
package com.velrerel.suns.doctor.rps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class RpsPickView extends View {

    /**
     * 正文最大尺寸
     */
    private float maxTextSize = 15;

    /**
     * 正文的间距
     */
    private float itemSpacing = 15;

    /**
     * 透明度最大值
     */
    private float maxAlpha = 255;

    /**
     * 透明度的最小值
     */
    private float minAlpha = 120;

    /**
     * 控件的高和宽
     */
    private int viewWidth, viewHeight;

    /**
     * 显示在控件中心，被选中的字符串
     */
    private int selectedIndex;

    /**
     * 控件的当前中心偏移
     */
    float scrollOffset = 0;

    /**
     * 上次手指的位置
     */
    private float lastTouchY;

    /**
     * onDraw draws nothing until onMeasure has set viewWidth, viewHeight and the text sizes.
     */
    private boolean measured = false;

    /**
     * Timer 动画效果
     */
    private Timer timer;

    /**
     * TimerTask 动画效果
     */
    ScrollTask scrollTask;

    private Paint paint;

    /**
     * 通过handler处理定时任务
     */
    Handler handler = new ScrollHandler(this);

    /**
     * 需要展示的字符串集合
     */
    private ArrayList<String> items;

    /**
     * 有数据的item集合
     */
    private ArrayList<String> availableItems;

    private int textColor = 0xcc99;
    private OnSelectListener selectListener;
    /**
     * When false, a downward wrap needs compareTime to allow it.
     */
    private boolean downAllowed = true;

    // ============================================================================================

    public RpsPickView(Context context) {
        super(context);
        init();
    }

    public RpsPickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    // ============================================================================================

    private float computeScale(float half, float cross) {
        // y=1-x^2, 0< x < 1
        float posXRatio = cross / half;
        float scale = (float) (1 - Math.pow(posXRatio, 2));
        if (scale < 0) {
            scale = 0;
        }
        return scale;
    }

    /**
     * Joins the first two '-' separated parts and subtracts them as integers: "03-15" vs "02-20"
     * gives 315 - 220 = 95. Either side empty gives 1. Each string needs at least two numeric
     * parts.
     */
    private int compareTime(String time1, String time2) {
        if (StringUtils.isEmpty(time1) || StringUtils.isEmpty(time2))
            return 1;
        String[] temp1 = time1.split("-");
        String[] temp2 = time2.split("-");
        String tmp1 = temp1[0] + temp1[1];
        String tmp2 = temp2[0] + temp2[1];
        int ii = Integer.parseInt(tmp1) - Integer.parseInt(tmp2);
        return ii;
    }

    /**
     * Reports the string now at the centre; it is called when the settle animation ends.
     */
    final void notifySelected() {
        if (selectListener != null) {
            selectListener.onSelect(items.get(selectedIndex));
        }
    }

    /**
     * 根据当前的偏移绘制所以显示条目
     *
     * @param canvas
     */
    private void drawItems(Canvas canvas) {
        // With viewHeight 200, half is 50, maxTextSize is 40 and itemSpacing is about 33.3. At
        // offset 0 the centre item gets size 40 and alpha 255.
        float scale = computeScale(viewHeight / 4.0f, scrollOffset);
        float size = (maxTextSize - itemSpacing) * scale + itemSpacing;
        paint.setTextSize(size);
        paint.setAlpha((int) (minAlpha + (maxAlpha - minAlpha) * scale));

        // 选中条目的坐标
        float baseX = (float) (viewWidth / 2.0);
        float baseY = (float) (viewHeight / 2.0 + scrollOffset);

        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        // Shifting by the midpoint of top and bottom centres the glyph box vertically on baseY.
        float baseline = (float) (baseY - (fmi.bottom / 2.0 + fmi.top / 2.0));
        if (availableItems != null && availableItems.size() > 0) {
            // The centre string uses color_46c3ac only when it appears in availableItems;
            // otherwise it uses common_black_333.
            if (availableItems.contains(items.get(selectedIndex))) {
                paint.setColor(getResources().getColor(R.color.color_46c3ac));
                canvas.drawText(items.get(selectedIndex), baseX, baseline, paint);
                paint.setColor(getResources().getColor(R.color.common_black_333));
            } else {
                paint.setColor(getResources().getColor(R.color.common_black_333));
                canvas.drawText(items.get(selectedIndex), baseX, baseline, paint);
            }
        } else {
            paint.setColor(getResources().getColor(R.color.common_black_333));
            canvas.drawText(items.get(selectedIndex), baseX, baseline, paint);
        }

        // Every item above and below is drawn. Items past half of viewHeight/4 keep size
        // itemSpacing and alpha 120.
        int cnt = 1;
        while (selectedIndex - cnt >= 0) {
            drawItem(canvas, cnt, -1);
            cnt++;
        }

        cnt = 1;
        while (selectedIndex + cnt < items.size()) {
            drawItem(canvas, cnt, 1);
            cnt++;
        }
    }

    /**
     * 绘制指定的条目
     *
     * @param canvas
     * @param offset    位置偏移值
     * @param direction
     */
    private void drawItem(Canvas canvas, int offset, int direction) {
        // 条目与控件中心的距离
        float destBaseY = 2 * itemSpacing * offset + direction * scrollOffset;

        float scale = computeScale(viewHeight / 4.0f, destBaseY);

        float size = (maxTextSize - itemSpacing) * scale + itemSpacing;
        paint.setTextSize(size);
        paint.setAlpha((int) (minAlpha + (maxAlpha - minAlpha) * scale));

        float baseX = (float) (viewWidth / 2.0);
        float baseY = (float) (viewHeight / 2.0 + destBaseY * direction);

        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        float baseline = (float) (baseY - (fmi.bottom / 2.0 + fmi.top / 2.0));
        canvas.drawText(items.get(selectedIndex + direction * offset), baseX, baseline, paint);
    }

    private void onTouchDown(MotionEvent event) {
        // Stops a running settle so the finger takes over from the current offset; no selection is
        // reported.
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }

        lastTouchY = event.getY();
    }

    private void moveFirstToEnd() {
        String tmp = items.get(0);
        items.remove(0);
        items.add(tmp);
    }

    private void onTouchMove(MotionEvent event) {
        // Adds the finger movement since the last event.
        scrollOffset += (event.getY() - lastTouchY);
        // Past half a row (itemSpacing), the previous string becomes the centre one. With a 40 px
        // drag and itemSpacing 33.3, the offset becomes -26.7, exactly where that string was
        // drawn, so nothing jumps.
        if (scrollOffset > itemSpacing * 2 / 2) {
            if (downAllowed)// 允许回环
            {
                moveLastToFront();
                scrollOffset -= itemSpacing * 2;
            } else {// 不允许回环

                // 仅当当前项的时间晚于上一项时才向下滚动
                int preIndex = selectedIndex == 0 ? items.size() - 1 : selectedIndex - 1;
                if (compareTime(items.get(selectedIndex).substring(0, 5), items.get(preIndex).substring(0, 5)) > 0) {
                    moveLastToFront();
                    scrollOffset -= itemSpacing * 2;
                }
            }
        } else if (scrollOffset < -2 * itemSpacing / 2) {
            moveFirstToEnd();
            scrollOffset += itemSpacing * 2;
        }
        // 记住此时的位置，为下次滑动做准备
        lastTouchY = event.getY();
        invalidate();
    }

    private void moveLastToFront() {
        String last = items.get(items.size() - 1);
        items.remove(items.size() - 1);
        items.add(0, last);
    }

    private void onTouchUp(MotionEvent event) {
        // An offset that is already centred needs no animation, so no selection is reported.
        if (Math.abs(scrollOffset) < 0.0001) {
            scrollOffset = 0;
            return;
        }
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }

        scrollTask = new ScrollTask(this, handler);

        // Runs every 10 ms on the Timer thread, starting at once.
        timer.schedule(scrollTask, 0, 10);
    }

    private void init() {
        timer = new Timer();
        items = new ArrayList<String>();
        availableItems = new ArrayList<String>();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(textColor);
    }

    // ------------------------------------------------------------------------------

    public String getCurrSelected() {
        // An empty list gives "".
        if (null == items || items.size() <= 0)
            return "";
        return items.get(selectedIndex);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (measured) {
            drawItems(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Text sizes follow the measured height, so a resize rescales every row.
        viewHeight = this.getMeasuredHeight();
        viewWidth = this.getMeasuredWidth();

        maxTextSize = viewHeight / 5.0f;
        itemSpacing = maxTextSize / 1.2f;
        measured = true;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
        }
        // Consuming every event is what makes MOVE and UP events reach this view after DOWN.
        return true;
    }

    // ------------------------------------------------------------------------------

    public void setData(ArrayList<String> data) {
        items.clear();
        // Keeps the caller's list itself, and later drags rotate it. For 7 items, the selection
        // starts at index 3.
        items = data;
        selectedIndex = data.size() / 2;
        invalidate();
    }

    /**
     * Passing false limits downward wrapping as described in onTouchMove.
     */
    public void setDownFalse(boolean fal) {
        downAllowed = fal;
    }

    public void setHaveData(ArrayList<String> data) {
        availableItems.clear();
        // A null or empty argument leaves the cleared list, so every centre string is drawn in
        // common_black_333.
        if (null != data && data.size() > 0) {
            availableItems = data;
        }
        invalidate();
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        selectListener = onSelectListener;
    }

    public void setSelected(int selected) {
        // Not range-checked, so the index must fall within the current items.
        selectedIndex = selected;
        invalidate();
    }

    public interface OnSelectListener {
        void onSelect(String item);
    }

    /** 松手后每 10 ms 让 handler 把偏移拉回一步 */
    static class ScrollTask extends TimerTask {
        private final Handler handler;

        ScrollTask(RpsPickView view, Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            handler.sendMessage(handler.obtainMessage());
        }
    }

    /** 偏移每次向 0 移动 2 像素, 回到中心后停下并通知选中项 */
    static class ScrollHandler extends Handler {
        private static final float STEP = 2;
        private final RpsPickView view;

        ScrollHandler(RpsPickView view) {
            this.view = view;
        }

        @Override
        public void handleMessage(Message msg) {
            if (Math.abs(view.scrollOffset) < STEP) {
                view.scrollOffset = 0;
                // Notifying only while scrollTask is set stops a message queued after cancellation
                // from reporting twice.
                if (view.scrollTask != null) {
                    view.scrollTask.cancel();
                    view.scrollTask = null;
                    view.notifySelected();
                }
            } else {
                // For example, an offset of 25 reaches 1 after 12 messages; the 13th sets it to 0
                // (about 130 ms).
                view.scrollOffset -= Math.signum(view.scrollOffset) * STEP;
            }
            view.invalidate();
        }
    }
}
