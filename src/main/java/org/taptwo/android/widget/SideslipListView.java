/*
 * A ListView whose rows are ViewGroups: child 0 is the content and child 1 a menu. Swiping left
 * gives the content a negative left margin of up to the menu's width, which reveals the menu. Each
 * down records the pressed row, closes an open menu that belongs to another row, and widens that
 * row's content to the screen width. A move beyond 4 dp is intercepted, and onSlide then shifts
 * the margin. On release, the menu snaps fully open or closed. clickEnabled tells callers whether
 * the gesture slid a row.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

public class SideslipListView extends ListView {
	private int downX;
	private int downY;
	private boolean menuOpen;
	private int pressedPosition;
	/**
	 * The row being slid; closeMenu uses it, so it must have been set by an earlier down on a row.
	 */
	private ViewGroup currentItemView;
	/**
	 * Read from child 1's layout params, so the menu needs an explicit pixel width.
	 */
	private int menuWidth;
	private int screenWidth;
	private boolean clickEnabled;

	private LinearLayout.LayoutParams contentParams;

	public SideslipListView(Context context) {
		this(context, null);
	}

	public SideslipListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SideslipListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initScreenWidth(context);
	}

	private void initScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		// 获取屏幕分辨的上的实际宽高
		DisplayMetrics dm = new DisplayMetrics();

		// 将当前窗口的一些信息放入DisplayMetrics中
		wm.getDefaultDisplay().getMetrics(dm);

		screenWidth = dm.widthPixels;
	}

	private void onActionDown(MotionEvent ev) {
		downX = (int) ev.getX();
		downY = (int) ev.getY();

		// 触点不在任何item上（空白区域或分割线）
		if (pointToPosition(downX, downY) == INVALID_POSITION) {
			return;
		}

		if (menuOpen) {
			ViewGroup currentViewGroup = (ViewGroup) getChildAt(pointToPosition(downX, downY) - getFirstVisiblePosition());

			// Tapping a different row closes the menu on the previously open row first.
			if (!currentItemView.equals(currentViewGroup)) {
				closeMenu();
			}
		}

		currentItemView = (ViewGroup) getChildAt(pointToPosition(downX, downY) - getFirstVisiblePosition());

		menuWidth = currentItemView.getChildAt(1).getLayoutParams().width;

		// 使内容的宽度恢复到屏幕测量宽度
		contentParams = (LinearLayout.LayoutParams) currentItemView.getChildAt(0).getLayoutParams();
		// At screen width, the content pushes the menu off the right edge until the left margin
		// goes negative.
		contentParams.width = screenWidth;
		currentItemView.getChildAt(0).setLayoutParams(contentParams);

	}

	private boolean onSlide(MotionEvent ev) {
		// Stays null until a down lands on a row, so slides and releases before then do nothing.
		if (contentParams == null) {
			return false;
		}
		boolean consumed = false;
		int moveX = (int) ev.getX();
		int moveY = (int) ev.getY();
		int disX = moveX - downX;
		// Slides only when horizontal movement dominates and vertical movement stays under 20 px;
		// dx -30 with dy 10 qualifies.
		if (Math.abs(disX) > Math.abs(moveY - downY) && Math.abs(moveY - downY) < 20) {
			if (!menuOpen && moveX < downX) {
				// Clamps to the menu width: with menuWidth 150, a drag of -200 gives a margin of
				// -150.
				if (-disX >= menuWidth) {
					disX = -menuWidth;
				}
				contentParams.leftMargin = disX;
				currentItemView.getChildAt(0).setLayoutParams(contentParams);
				clickEnabled = false;
			} else if (menuOpen && moveX > downX) {
				if (disX >= menuWidth) {
					disX = menuWidth;
				}
				// Closing starts from -menuWidth: with menuWidth 150, a right drag of 60 gives a
				// margin of -90.
				contentParams.leftMargin = -menuWidth + disX;
				currentItemView.getChildAt(0).setLayoutParams(contentParams);
				clickEnabled = false;
			}
			consumed = true;
		} else {
			consumed = super.onTouchEvent(ev);
		}
		return consumed;
	}

	private void onActionUp(MotionEvent ev) {
		if (contentParams == null) {
			return;
		}
		// Opens when at least half is revealed, using integer division: with menuWidth 150, a
		// margin of -80 opens the menu and -70 closes it.
		if (-contentParams.leftMargin >= (menuWidth / 2)) {
			// 大于一半手指离开时向左滑动至完全显示menu
			contentParams.leftMargin = -menuWidth;
			menuOpen = true;
			currentItemView.getChildAt(0).setLayoutParams(contentParams);

		} else {
			// 小于一半手指离开时向右滑动至完全隐藏menu
			closeMenu();
		}
	}

	public float dpToPx(int dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
	}

	public void closeMenu() {
		contentParams.leftMargin = 0;
		currentItemView.getChildAt(0).setLayoutParams(contentParams);
		menuOpen = false;
	}

	public boolean isClickEnabled() {
		// True from each down until a slide moves some content.
		return clickEnabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // This down handling runs even when a row child consumes the down, in which case
            // onTouchEvent never sees it.
            clickEnabled = true;
            downX = (int) ev.getX();
            downY = (int) ev.getY();
            pressedPosition = pointToPosition(downX, downY);

            if(pressedPosition != INVALID_POSITION){
            	if (menuOpen) {
    				ViewGroup currentViewGroup = (ViewGroup) getChildAt(pressedPosition - getFirstVisiblePosition());

    				if (!currentItemView.equals(currentViewGroup)) {
    					closeMenu();
    				}
    			}
        		currentItemView = (ViewGroup) getChildAt(pressedPosition - getFirstVisiblePosition());

    			menuWidth = currentItemView.getChildAt(1).getLayoutParams().width;

    			// 使内容的宽度恢复到屏幕测量宽度
    			contentParams = (LinearLayout.LayoutParams) currentItemView.getChildAt(0).getLayoutParams();
    			contentParams.width = screenWidth;
    			currentItemView.getChildAt(0).setLayoutParams(contentParams);
            }

            break;
        case MotionEvent.ACTION_MOVE:
            int moveX = (int) ev.getX();
            int moveY = (int) ev.getY();
            // Returning true diverts the rest of the gesture to onTouchEvent once movement exceeds
            // 4 dp.
            if (Math.abs(moveX - downX) > dpToPx(4) || Math.abs(moveY - downY) > dpToPx(4)) {
                return true;
            }
        }
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			onActionDown(ev);
			break;
		case MotionEvent.ACTION_UP:
			onActionUp(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			onSlide(ev);
			break;
		}

		// super is always called, so list scrolling and item clicks still happen.
		return super.onTouchEvent(ev);
	}
}
