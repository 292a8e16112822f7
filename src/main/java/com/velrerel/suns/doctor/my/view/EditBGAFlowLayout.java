/*
 * Uses the same row-wrapping tag layout as BGAFlowLayout and adds an EditText for typing new tags
 * plus a confirm tag after it. setTags builds the children in a fixed order: a tag for each
 * non-empty string, then the EditText, then the hidden confirm view. addTag depends on that order,
 * because it inserts each new tag before the last two children. Selection changes report the tag
 * text, editKey and the selected flag to each SelectionListener. postOnMainThread posts through
 * the Activity given to setActivity, so setActivity must be called before it.
 */
package com.velrerel.suns.doctor.my.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;

import java.util.ArrayList;
import java.util.List;

public class EditBGAFlowLayout extends ViewGroup {

	/**
	 * This is read only by postOnMainThread and stays null until setActivity is called.
	 */
	private Activity activity;

	public boolean multiSelect = false;
	List<EditFlowRow> rows = new ArrayList<EditFlowRow>();
	private boolean stretchRows = true;


	/**
	 * setTags creates this as the last child and starts it as GONE.
	 */
	TextView confirmTextView;
	EditText editText;
	/**
	 * It is passed unchanged to every listener call from setSelectText and is set through
	 * setEditBGAKey.
	 */
	String editKey = "";
	String placeholder = "";

	public ArrayList<String> selectedStrings = new ArrayList<String>();

	public void updateTagState(TextView tag, Boolean selected) {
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


	ArrayList<SelectionListener> listeners = new ArrayList<SelectionListener>();

	public void addListener(SelectionListener listener) {
		listeners.add(listener);
	}

	/**
	 * It holds the texts already shown as tags, and addTag checks it to reject duplicates.
	 */
	ArrayList<String> tags;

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

	/**
	 * Each call creates a new EditText and replaces the stored editText reference. The
	 * EditTextWatcher is given this layout.
	 */
	private EditText getEditText() {
		editText = new EditText(context);
		editText.setMinimumWidth(dpToPx(context, 120));
		editText.setBackgroundResource(R.drawable.shape_doctor_my_bg_tag);
		editText.setGravity(Gravity.LEFT);
		int valuePadding = dpToPx(context, 5);
		int sidePadding = dpToPx(context, 15);

		editText.setHint("请输入部位");
		editText.setTextColor(getResources().getColor(R.color.black_normal));
		editText.setHintTextColor(getResources().getColor(R.color.hine));
		editText.setTextSize(spToPx(context, 6));
		editText.setPadding(sidePadding, valuePadding, sidePadding, valuePadding);
		editText.addTextChangedListener(new EditTextWatcher(this));

		return editText;
	}

	public EditBGAFlowLayout(Context context) {
		this(context, null);
	}

	public EditBGAFlowLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EditBGAFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initSpacing(context);
		readAttributes(context, attrs);
		this.context = context;
		// setTags and addTag both use tags, so it must be created here.
		tags = new ArrayList<>();
	}

	@SuppressWarnings("deprecation")
	private void applyAttribute(int attribute, TypedArray a) {
		if (attribute == 0) {
			horizontalSpacing = a.getDimensionPixelOffset(attribute, horizontalSpacing);
		} else if (attribute == 1) {
			verticalSpacing = a.getDimensionPixelOffset(attribute, verticalSpacing);
		} else if (attribute == 2) {
			stretchRows = a.getBoolean(attribute, stretchRows);
		}
	}

	public int dpToPx(Context context, float dpValue) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
	}

	private void initSpacing(Context context) {
		horizontalSpacing = dpToPx(context, 10);
		verticalSpacing = dpToPx(context, 10);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BGAFlowLayout);
		int attributeCount = a.getIndexCount();
		for (int i = 0; i < attributeCount; i++) {
			applyAttribute(a.getIndex(i), a);
		}

		a.recycle();
	}

	/**
	 * Ignores empty text and any text already in tags. setTags must have run first, because this
	 * method reads editText and relies on the two trailing children. With 3 tags there are 5
	 * children, so the new tag goes in at index 3. The tag starts selected, and the EditText is
	 * then cleared for the next entry.
	 */
	public void addTag(String tag) {
		if (!TextUtils.isEmpty(tag) && !tags.contains(tag)) {
			tags.add(tag);
			TextView textView = createTag(tag);
			// 插入到输入框和“确定添加”按钮之前
			addView(textView, getChildCount() - 2, new MarginLayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			textView.setSelected(true);
			updateTagState(textView, true);

			editText.setText("");
			editText.setHint("请输入部位");


			invalidate();
		}
	}

	/**
	 * Runs a TagRunnable built from this layout and str on the stored activity's UI thread, so
	 * activity must already be set.
	 */
	final void postOnMainThread(String str) {
		activity.runOnUiThread(new TagRunnable(this, str));
	}

	/**
	 * A non-empty list replaces the known texts, while an empty list leaves them as they were.
	 * Existing children are kept, so every call appends another set of views.
	 */
	public void setTags(List<String> tags) {
		if (tags.size() > 0) {
			this.tags.clear();
			this.tags.addAll(tags);
		}

		// The loop runs tags.size()+2 times. Indexes below the size become tags, the index equal
		// to the size adds the EditText, and the one after it adds the hidden confirm tag. For
		// ["a","b"] the children are a, b, the EditText and the confirm tag.
		for (int i = 0; i <= tags.size() + 1; i++) {
			if (i == tags.size() + 1) {
				confirmTextView = createTag("确定添加");
				confirmTextView.setSelected(false);
				confirmTextView.setVisibility(GONE);
				addView(confirmTextView, new MarginLayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));

			} else if (i == tags.size()) {
				addView(getEditText());
			} else {
				String tag = tags.get(i);
				if (!TextUtils.isEmpty(tag)) {
					addView(createTag(tag), new MarginLayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					createTag(tag).setSelected(false);
				}
			}
		}

	}

	/**
	 * Adding 0.5 before the cast rounds to the nearest pixel.
	 */
	public int spToPx(Context context, float spValue) {
		final float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * scale + 0.5f);
	}

	Context context;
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
		// This places rows the same way BGAFlowLayout does: the last row is never stretched, and
		// each later row starts verticalSpacing below the one above.
		int count = rows.size();
		int top = getPaddingTop();

		for (int i = 0; i < count; i++) {
			EditFlowRow row = rows.get(i);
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

		EditFlowRow row = new EditFlowRow(this, MAX_WIDTH);
		for (int i = 0, count = getChildCount(); i < count; i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);

			// A child that does not fit closes the current row and starts a new row, and the last
			// open row is added after the loop.
			if (!row.tryAdd(child)) {
				rows.add(row);

				row = new EditFlowRow(this, MAX_WIDTH);
				row.tryAdd(child);
			}
		}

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

		// The parent's EXACTLY height wins; otherwise the height is the sum of the rows and gaps
		// plus the padding.
		int heightFinal = (modeHeight == MeasureSpec.EXACTLY) ? sizeHeight
				: bHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(MAX_WIDTH, heightFinal);
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setEditBGAKey(String key) {
		editKey = key;
	}

	/**
	 * Every view in the rows is cast to TextView, and EditText is a TextView, so the input box is
	 * checked too. The input box is deselected and restyled whenever its text does not match.
	 */
	public void setSelectText(String selectText) {
		for (int i = 0; i < rows.size(); i++) {
			EditFlowRow row = rows.get(i);
			for (int j = 0; j < row.views.size(); j++) {
				TextView _selectTextView = (TextView) row.views.get(j);
				if (selectText.equals(_selectTextView.getText().toString()
						.trim())) {
					_selectTextView.setSelected(true);
					updateTagState(_selectTextView, true);
					for (SelectionListener listener : listeners) {
						// Listeners receive the trimmed text, editKey and the selected flag, which
						// is true at this point.
						listener.onTagSelected(_selectTextView.getText().toString().trim(), editKey, _selectTextView.isSelected());
					}
				} else {
					_selectTextView.setSelected(false);
					updateTagState(_selectTextView, false);
				}
			}
		}
	}
}
