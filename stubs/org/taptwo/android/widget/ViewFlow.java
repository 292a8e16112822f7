package org.taptwo.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.FrameLayout;

import com.velrerel.suns.doctor.R;

/**
 * Stand-in for ViewFlow of the android-viewflow widgets: shows the views of an Adapter one at a
 * time; a horizontal fling or the auto-flow timer moves to the next or previous one, and the
 * CircleFlowIndicator shows which. With a looping adapter (a count larger than its items) the side
 * buffer (attribute sidebuffer, or setmSideBuffer) is the number of real items.
 */
public class ViewFlow extends FrameLayout {

	private static final long AUTO_FLOW_INTERVAL = 3000;

	private Adapter adapter;
	private int position;
	private int sideBuffer;
	private CircleFlowIndicator indicator;
	private final GestureDetector gestures;

	private final Runnable autoFlow = new Runnable() {
		@Override
		public void run() {
			show(position + 1 < adapter.getCount() ? position + 1 : 0);
			postDelayed(this, AUTO_FLOW_INTERVAL);
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewFlow);
		sideBuffer = a.getInt(R.styleable.ViewFlow_sidebuffer, 0);
		a.recycle();
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				show(position + (velocityX < 0 ? 1 : -1));
				return true;
			}
		});
	}

	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		position = -1;
		removeAllViews();
		show(0);
	}

	public void setmSideBuffer(int sideBuffer) {
		this.sideBuffer = sideBuffer;
		if (indicator != null) {
			indicator.invalidate();
		}
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		this.indicator = indicator;
		indicator.setViewFlow(this);
	}

	public void startAutoFlowTimer() {
		removeCallbacks(autoFlow);
		postDelayed(autoFlow, AUTO_FLOW_INTERVAL);
	}

	/** The number of items the indicator shows */
	int getItemCount() {
		return sideBuffer > 0 ? sideBuffer : adapter == null ? 0 : adapter.getCount();
	}

	int getSelectedItemPosition() {
		return position;
	}

	private void show(int next) {
		if (adapter == null || next < 0 || next >= adapter.getCount() || next == position) {
			return;
		}
		position = next;
		removeAllViews();
		addView(adapter.getView(next, null, this));
		if (indicator != null) {
			indicator.invalidate();
		}
	}

	/** A fling moves to the next view; the children then get a cancel instead of its end */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (gestures.onTouchEvent(event)) {
			event.setAction(MotionEvent.ACTION_CANCEL);
		}
		super.dispatchTouchEvent(event);
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(autoFlow);
		super.onDetachedFromWindow();
	}
}
