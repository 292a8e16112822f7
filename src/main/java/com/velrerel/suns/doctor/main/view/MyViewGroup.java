/*
 * A FrameLayout that lets its first child be dragged inside its own bounds through a
 * ViewDragHelper and reports a tap on that child through OnViewClick. The child is looked up in
 * onFinishInflate, so all touch handling depends on that having run first. A down event inside the
 * child goes to the drag helper, and every later move is intercepted and fed to it as well. On the
 * up event the listener fires unless a move went further than the child's own size. Touches
 * outside the child fall back to the normal FrameLayout handling.
 */
package com.velrerel.suns.doctor.main.view;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 单独处理第一个子View的拖动与点击
 *
 */

public class MyViewGroup extends FrameLayout {

	/**
	 * Created in init with this callback, and does the actual moving of the captured child.
	 */
	private ViewDragHelper dragHelper;

	/**
	 * The first child, cast to FrameLayout in onFinishInflate, and the only view the drag helper
	 * may capture.
	 */
	private FrameLayout forthChild;

	/**
	 * lastX and lastY hold the down position inside the child, and ACTION_MOVE measures its
	 * distance against them.
	 */
	private int lastX;

	private int lastY;

	private OnViewClick onViewClick;

	public interface OnViewClick {
		void onClick();
	};

	/**
	 * Captures only the first child and keeps its left and top edges inside this layout.
	 */
	private ViewDragHelper.Callback viewDragHelperCallback = new ViewDragHelper.Callback() {

		@Override
		public boolean tryCaptureView(View child, int pointerId) {

			return child == forthChild;
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			// Example: padding 0, parent width 500, child width 100 gives the range [0, 400], so a
			// left of -20 becomes 0 and a left of 450 becomes 400.
			final int leftBound = getPaddingLeft();
			final int rightBound = getWidth() - forthChild.getWidth();
			final int newLeft = Math.min(Math.max(left, leftBound), rightBound);
			return newLeft;
		}

		@Override
		public int clampViewPositionVertical(View child, int top, int dy) {
			final int topBound = getPaddingTop();
			final int bottomBound = getHeight() - forthChild.getHeight();
			final int newTop = Math.min(Math.max(top, topBound), bottomBound);
			return newTop;
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			// A positive range lets the helper's touch-slop check start a horizontal drag, and a
			// range of 0 stops it.
			return getMeasuredWidth() - forthChild.getMeasuredWidth();
		}

		@Override
		public int getViewVerticalDragRange(View child) {
			return getMeasuredHeight() - forthChild.getMeasuredHeight();
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			super.onViewPositionChanged(changedView, left, top, dx, dy);
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			super.onViewReleased(releasedChild, xvel, yvel);
		}

	};

	public MyViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MyViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyViewGroup(Context context) {
		super(context);
		init();
	}

	private void init() {
		dragHelper = ViewDragHelper.create(this, 1.0f, viewDragHelperCallback);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = false;
		// The action is not masked, so pointer-down and pointer-up codes fall through to default.
		switch (ev.getAction()) {

		case MotionEvent.ACTION_DOWN:
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			// Strict comparisons, so a touch exactly on the child's edge counts as outside.
			if (x > forthChild.getLeft() && x < forthChild.getLeft() + forthChild.getMeasuredWidth() && y > forthChild.getTop()
					&& y < forthChild.getTop() + forthChild.getMeasuredHeight()) {// 触摸点在子View内才交给拖动处理
				intercept = dragHelper.shouldInterceptTouchEvent(ev);
			} else {
				intercept = false;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			// Every move is intercepted, so once a gesture reaches here it is handled by
			// onTouchEvent and not by the children.
			intercept = true;
			break;

		default:
			intercept = super.onInterceptTouchEvent(ev);
			break;
		}
		return intercept;
	}
	
	public void setOnViewClick(OnViewClick onViewClick) {
		this.onViewClick = onViewClick;
	}
	
	/**
	 * Cleared by a large move and set back to true only on the following up event, so one long
	 * drag blocks exactly one click.
	 */
	private boolean canClick = true;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean touch = true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			int x = (int) event.getX();
			int y = (int) event.getY();
			// The same bounds test as in onInterceptTouchEvent; only a down inside the child
			// records lastX/lastY and starts the helper.
			if (x > forthChild.getLeft() && x < forthChild.getLeft() + forthChild.getMeasuredWidth() && y > forthChild.getTop()
					&& y < forthChild.getTop() + forthChild.getMeasuredHeight()) {// 触摸点在子View内才交给拖动处理
				lastX = x;
				lastY = y;
				dragHelper.processTouchEvent(event);
			} else {
				return super.onTouchEvent(event);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			x = (int) event.getX();
			y = (int) event.getY();
			// Example: child 100x80, down at (50,40), move to (160,45) gives dx 110 > 100, so the
			// release is not treated as a click.
			int dx = x - lastX;
			int dy = y - lastY;
			// 移动距离超过子View尺寸时不再当作点击
			if (Math.abs(dx) > forthChild.getMeasuredWidth() || Math.abs(dy) > forthChild.getMeasuredHeight()) {
				canClick = false;
			} 
			dragHelper.processTouchEvent(event);
			// Returns false after the helper has handled the move.
			return false;

		case MotionEvent.ACTION_UP:
			// When no large move happened, the listener is called and the event then goes to the
			// FrameLayout handler for the return value.
			if(canClick) {
				onViewClick.onClick();
			} else {
				canClick = true;
			}
			touch = super.onTouchEvent(event);
			break;
		default:
			touch = super.onTouchEvent(event);
			break;
		}
		return touch;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Throws ClassCastException if the first child in the layout is not a FrameLayout.
		forthChild = (FrameLayout) getChildAt(0);
	}

}
