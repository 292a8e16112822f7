/*
 * Lays out tag TextViews left to right, wrapping them into rows, and tracks which tag texts are
 * selected. onMeasure measures each child and packs the children greedily into FlowRow objects as
 * wide as the available width. onLayout then has each row place its views, stretching every row
 * except the last when stretchRows is on. setSelectText walks the rows from the latest measure
 * pass, restyles each tag, keeps selectedStrings in step and tells each PopupDismissListener about
 * a matched tag.
 */
package com.velrerel.suns.doctor.my.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;

import java.util.ArrayList;
import java.util.List;

public class BGAFlowLayout extends ViewGroup {

	public boolean multiSelect = false;
	/**
	 * This list is rebuilt on every onMeasure, and onLayout and setSelectText both read the rows
	 * from the most recent pass.
	 */
	List<FlowRow> rows = new ArrayList<FlowRow>();
	private boolean stretchRows = true;
	
	
	ArrayList<PopupDismissListener> listeners = new ArrayList<PopupDismissListener>();

	/**
	 * It holds the trimmed texts of selected tags in the order they were selected, and
	 * getSingleString returns the last one.
	 */
	public ArrayList<String> selectedStrings = new ArrayList<String>();
	
	/**
	 * Switches the tag between the selected and normal background and text colour, and adds or
	 * removes its trimmed text in selectedStrings. It then reapplies the size, single-line
	 * ellipsis and padding that createTag uses, so a restyled tag keeps its original look. The
	 * contains check keeps each text in the list at most once.
	 */
	private void updateTagState(TextView tag,Boolean selected) {
		String curString = tag.getText().toString().trim();
		if (selected) {
			tag.setBackgroundResource(R.drawable.point5);
			tag.setTextColor(Color.parseColor("#ffffff"));
			if (!selectedStrings.contains(curString)) {
				selectedStrings.add(curString);
			}
		} else {
			tag.setBackgroundResource(R.drawable.shape_doctor_my_bg_tag);
			tag.setTextColor(this.getResources().getColor(R.color.text_color));
			for (int i = 0; i < selectedStrings.size(); i++) {
				if (selectedStrings.get(i).equals(curString)) {
					selectedStrings.remove(i);
				}
			}
		}

		tag.setTextSize(spToPx(context, 6));
		tag.setGravity(Gravity.CENTER);
		tag.setSingleLine(true);
		//设置文本省略符在末尾
		tag.setEllipsize(TextUtils.TruncateAt.END);
		int valuePadding = dpToPx(context, 5);
		int sidePadding = dpToPx(context, 10);
		tag.setPadding(sidePadding, valuePadding, sidePadding, valuePadding);
	}

	/**
	 * Builds a clickable tag with the normal background and colour; selected styling is applied
	 * later by updateTagState.
	 */
	private TextView createTag(String text) {
		TextView tv = new TextView(context);
		tv.setTextColor(getResources().getColor(R.color.text_color));
		tv.setTextSize(spToPx(context, 6));
		tv.setBackgroundResource(R.drawable.shape_doctor_my_bg_tag);
		tv.setGravity(Gravity.CENTER);
		tv.setSingleLine(true);
		//设置文本省略符在末尾
		tv.setEllipsize(TextUtils.TruncateAt.END);
		int valuePadding = dpToPx(context, 5);
		int sidePadding = dpToPx(context, 10);
		tv.setPadding(sidePadding, valuePadding, sidePadding, valuePadding);
		tv.setText(text);
		tv.setClickable(true);

		return tv;
	}

	public BGAFlowLayout(Context context) {
		this(context, null);
	}

	public BGAFlowLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Spacing defaults to 10dp in both directions, and any styled attributes then override it. The
	 * context field is assigned after these calls, so the helpers take the context as a parameter.
	 */
	public BGAFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initSpacing(context);
		readAttributes(context, attrs);
		this.context = context;
	}

	@SuppressWarnings("deprecation")
	private void applyAttribute(int attribute, TypedArray a) {
		if (attribute == 0) {
			horizontalSpacing = a.getDimensionPixelOffset(attribute,
					horizontalSpacing);
		} else if (attribute == 1) {
			verticalSpacing = a.getDimensionPixelOffset(attribute,
					verticalSpacing);
		} else if (attribute == 2) {
			stretchRows = a.getBoolean(attribute, stretchRows);
		}
	}

	public int dpToPx(Context context, float dpValue) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dpValue, context.getResources().getDisplayMetrics());
	}

	private void initSpacing(Context context) {
		horizontalSpacing = dpToPx(context, 10);
		verticalSpacing = dpToPx(context, 10);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		// getIndexCount and getIndex cover only the attributes actually set, so the loop visits
		// just those.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BGAFlowLayout);
		int attributeCount = a.getIndexCount();
		for (int i = 0; i < attributeCount; i++) {
			applyAttribute(a.getIndex(i), a);
		}

		a.recycle();
	}

	public void addListener(PopupDismissListener listener) {
		listeners.add(listener);
	}

	/**
	 * Appends one tag view for each non-empty string. A new view has no row until the next measure
	 * pass, so setSelectText cannot reach it before then.
	 */
	public void addTags(String[] tags) {
		for (String tag : tags) {
			if (!TextUtils.isEmpty(tag)) {
				addView(createTag(tag), new MarginLayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				createTag(tag).setSelected(false);   
			}
		}
	}

	public int spToPx(Context context, float spValue) {
		final float scale = context.getResources().getDisplayMetrics().scaledDensity;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 6sp at scaledDensity 3 gives
		// 18.5, which casts to 18.
		return (int) (spValue * scale + 0.5f);
	}

	private Context context;
	int horizontalSpacing;
	private int verticalSpacing;

	public ArrayList<String> getSelectString() {
		return selectedStrings;
	}

	public String getSingleString() {
		return (selectedStrings.size() > 0) ? selectedStrings
				.get(selectedStrings.size() - 1) : "";
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Each row is placed at a running top, which then advances by the row height plus
		// verticalSpacing.
		int count = rows.size();
		int top = getPaddingTop();

		for (int i = 0; i < count; i++) {
			FlowRow row = rows.get(i);
			if (stretchRows && i != count - 1) {
				row.layoutRow(true, top);
			} else {
				row.layoutRow(false, top);
			}

			top += row.height + verticalSpacing;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int MAX_WIDTH = MeasureSpec.getSize(widthMeasureSpec);
		int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
		int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

		rows.clear();

		@SuppressLint("DrawAllocation") FlowRow row = new FlowRow(this, MAX_WIDTH);
		for (int i = 0, count = getChildCount(); i < count; i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);

			// When the child does not fit, the current row is stored and the child starts a new
			// row.
			if (!row.tryAdd(child)) {
				rows.add(row);

				row = new FlowRow(this, MAX_WIDTH);
				row.tryAdd(child);
			}
		}

		// After the loop the last row is still open, so it is added here. With no children this
		// adds one empty row.
		if (!rows.contains(row)) {
			rows.add(row);
		}

		int bHeight = 0;

		for (int i = 0, count = rows.size(); i < count; i++) {
			bHeight += rows.get(i).height;

			if (i != count - 1) {
				bHeight += verticalSpacing;
			}
		}

		// With an EXACTLY height the parent's size is used. Otherwise the height is the rows plus
		// the gaps plus the padding: two rows of 40px with 10px spacing and 8px padding at top and
		// bottom give 40+10+40+16 = 106.
		int heightFinal = (modeHeight == MeasureSpec.EXACTLY) ? sizeHeight
				: bHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(MAX_WIDTH, heightFinal);
	}

	/**
	 * Each tag whose trimmed text equals selectText is selected and reported to every listener,
	 * and all other tags are deselected. A null selectText throws on the first tag.
	 */
	public void setSelectText(String selectText) {
		for (int i = 0; i < rows.size(); i++) {
			FlowRow row = rows.get(i);
			for (int j = 0; j < row.views.size(); j++) {
				TextView _selectTextView = (TextView) row.views.get(j);
				if (selectText.equals(_selectTextView.getText().toString()
						.trim())) {
					_selectTextView.setSelected(true);
					updateTagState(_selectTextView, true);
					for (PopupDismissListener listener : listeners) {
						listener.onTagSelected(_selectTextView);
					}
				} else {
					_selectTextView.setSelected(false);
					updateTagState(_selectTextView, false);
				}
			}
		}
	}
}
