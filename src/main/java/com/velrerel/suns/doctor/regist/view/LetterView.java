/*
 * Side bar that draws 26 letters plus '#' in rows of equal height. A touch maps its y coordinate
 * to a row, highlights that letter and notifies the listener only when the letter changes. Either
 * setter replaces the listener; the LetterChangeListener one is wrapped in an
 * OnLetterChangeLisentener, so only the last one set is kept.
 */
package com.velrerel.suns.doctor.regist.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 列表右边的字母栏: 按下或滑过某个字母时把它的字符编码交给监听器, setSelectLetter 标出当前分组的字母
 */
public class LetterView extends View {

	public interface OnLetterChangeLisentener {
		void OnLetterChange(int letter);
	}

	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnLetterChangeLisentener lisentener;
	/**
	 * -1 means nothing is highlighted; values are char codes compared with LETTERS chars.
	 */
	private int selectLetter = -1;

	public LetterView(Context context) {
		super(context);
	}

	public LetterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnLetterChangeLisentener(OnLetterChangeLisentener lisentener) {
		this.lisentener = lisentener;
	}

	public void setOnLetterChangeLisentener(final LetterChangeListener listener) {
		this.lisentener = new OnLetterChangeLisentener() {
			@Override
			public void OnLetterChange(int letter) {
				listener.onLetterChanged(letter);
			}
		};
	}

	public void setSelectLetter(int letter) {
		if (selectLetter != letter) {
			selectLetter = letter;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each row gets an equal share of the height, e.g. 540 px / 27 rows = 20 px.
		float itemHeight = getHeight() / (float) LETTERS.length();
		// Text is 80% of the row height or the view width, whichever is smaller, so letters fit
		// both ways.
		paint.setTextSize(Math.min(itemHeight * 0.8f, getWidth() * 0.8f));
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < LETTERS.length(); i++) {
			char letter = LETTERS.charAt(i);
			paint.setColor(letter == selectLetter ? Color.parseColor("#38CCCC") : Color.DKGRAY);
			// The baseline is 20% of a row above the row's bottom edge, e.g. row 0 of 20 px draws
			// at 16 px.
			canvas.drawText(String.valueOf(letter), getWidth() / 2f, itemHeight * (i + 1) - itemHeight * 0.2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			// Example: y 270 in a 540 px view gives 270 / 540 * 27 = 13.5, truncated to 13, 'N';
			// drags far enough past either edge fall outside 0..26 and are ignored.
			int index = (int) (event.getY() / getHeight() * LETTERS.length());
			if (index >= 0 && index < LETTERS.length()) {
				int letter = LETTERS.charAt(index);
				if (letter != selectLetter) {
					setSelectLetter(letter);
					if (lisentener != null) {
						lisentener.OnLetterChange(letter);
					}
				}
			}
			// Consuming DOWN and MOVE keeps later moves coming to this view; UP and other actions
			// go to the superclass.
			return true;
		}
		return super.onTouchEvent(event);
	}
}
