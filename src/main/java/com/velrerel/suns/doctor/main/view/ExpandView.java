/*
 * A collapsible panel whose content is picked once, at construction, by the viewType string read
 * from the styled attributes. inflateChild inflates the layout for that type, looks up its pickers
 * and buttons, and attaches listener objects that are each given this view. expand and collapse
 * flip the expanded flag and play the matching animation. The view starts GONE. Callers then fill
 * the content through setOptionList, setViewText, setViewListSix, setEditorPain or setHintString,
 * and each of these assumes the layout of its own type and reaches child views by position.
 */
package com.velrerel.suns.doctor.main.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.common.DateUtils;
import com.velrerel.suns.doctor.my.entity.TimeItem;
import com.velrerel.suns.doctor.my.view.MyPickerView;
import com.velrerel.suns.doctor.utils.PickerUtil;
import com.velrerel.suns.doctor.widget.MyMPickerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint("InflateParams")
public class ExpandView extends FrameLayout {

    /**
     * Must be set from XML: inflateChild, expand, collapse and setHintString all call equals on
     * it, so a missing attribute stops construction.
     */
    private String viewType;
    private View childView = null;
    public String title = "";
    /**
     * Scratch values that each formatTime call overwrites.
     */
    private String hourText = "";
    private String minuteText = "";
    /**
     * Guards expand and collapse, so calling either one twice does not restart its animation.
     */
    private boolean expanded;
    private Animation showAnimation, hideAnimation;
    /**
     * The same object as childView, cast to ViewGroup. Its direct children are reached by index,
     * so the order of the inflated layout matters.
     */
    ViewGroup contentLayout;
    /**
     * Taken once in inflateChild; setClick walks only this many children.
     */
    private int childCount;
    /**
     * Replaced by a new list on each call to setOptionList, setViewText or setViewListSix, so
     * earlier buttons are dropped.
     */
    ArrayList<RadioButton> radioButtons;
    ArrayList<TextView> textViews;
    /**
     * Filled by addFirstCallback and addSecondCallback; duplicates are kept.
     */
    ArrayList<FirstCallback> firstCallbacks;
    ArrayList<SecondCallback> secondCallbacks;
    private MyPickerView firstPicker, secondPicker, thirdPicker;
    private TextView submitButton;
    String stateText = "";
    String valueText = "";
    String extraText = "";
    DatePicker startDatePicker, endDatePicker, optionDatePicker, singleDatePicker;
    private TextView doubleTimeConfirm;
    private RelativeLayout optionOneLayout, optionTwoLayout;
    RadioButton optionOneRadio, optionTwoRadio;
    private TextView confirmView,singleConfirmView;
    private String hintText;
    private TextView sixButton;
    private TextView tipView;
    private TextView timeLabel;
    /**
     * Set by setEditorPain. updateMinutes scans it for the selected hour.
     */
    public ArrayList<TimeItem> timeItems;
    MyPickerView hourPicker;
    MyMPickerView minutePicker;
    /**
     * Rows shown by setViewText or setViewListSix, capped at 12.
     */
    int itemCount;

    public ExpandView(Context context) {
        this(context, null);
    }

    public ExpandView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ExpandView);
        // Index 0 of the styleable array is taken as the type. It is read before initAnimations,
        // which builds the content from it.
        viewType = array.getString(0);
        firstCallbacks = new ArrayList<>();
        secondCallbacks = new ArrayList<>();
        // Hides the view, loads both animations, then inflates the content, so the child views
        // exist as soon as the constructor returns.
        initAnimations(context);
    }

    // Zero-pads hour and minute and joins them with a dash.
    private String formatTime(int hour, int minute){
        if(hour>=10){
            hourText=hour+"";
        }
        else{
            hourText="0"+hour;
        }
        if(minute>=10){
            minuteText=minute+"";
        }
        else{
            minuteText="0"+minute;
        }
        // For example, hour 7 and minute 5 give "07-05", and 12 and 30 give "12-30".
        return hourText+"-"+minuteText;
    }

    // Collects the NumberPickers of a group; a nested layout that holds any is returned instead.
    private List<NumberPicker> findNumberPickers(ViewGroup viewGroup) {
        List<NumberPicker> npList = new ArrayList<NumberPicker>();
        if(viewGroup!=null){
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof NumberPicker) {
                    npList.add((NumberPicker) child);
                } else if (child instanceof LinearLayout) {
                    // Depth-first. The first LinearLayout child that yields any picker wins: its
                    // list is returned at once, dropping pickers already collected at this level
                    // and any later siblings.
                    List<NumberPicker> result = findNumberPickers((ViewGroup) child);
                    if (result.size() > 0) {
                        return result;
                    }
                }
            }
        }
        return npList;
    }

    private void initAnimations(Context context) {
        this.setVisibility(View.GONE);
        showAnimation = AnimationUtils.loadAnimation(getContext(), 2130968581);
        showAnimation.setAnimationListener(new ShowAnimationListener(this));

        hideAnimation = AnimationUtils.loadAnimation(getContext(), 2130968578);
        hideAnimation.setAnimationListener(new HideAnimationListener(this));

        // Inflating here, after the view is hidden, means the panel holds its content but stays
        // invisible until expand.
        inflateChild();
    }

    private void setupDatePicker(DatePicker datePicker) {
        PickerUtil.setPickerColor(getContext(), datePicker, getContext().getResources().getColor(2131296300));
        // The maximum is the moment of setup and is not moved forward later. The minimum is parsed
        // from a fixed start-of-1900 timestamp.
        datePicker.setMaxDate(System.currentTimeMillis());
        datePicker.setMinDate(DateUtils.toMillis("19000101000000", "yyyyMMddHHmmss"));
    }

    private void setupNumberPickers(FrameLayout parent) {
        List<NumberPicker> pickerList = findNumberPickers((ViewGroup) parent);
        for (int j = 0; j < pickerList.size(); j++) {
            // Widths step down by 20 in discovery order: 130, 110, 90 for the first three pickers
            // found.
            setPickerWidth(pickerList.get(j), 130 - 20 * j);
        }
    }

    private void setPickerWidth(NumberPicker picker, int width) {
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
        // A 10-pixel margin on each side. LayoutParams sizes are pixels, not dp.
        param.setMargins(10, 0, 10, 0);
        picker.setLayoutParams(param);
    }

    private void updateMinutes(String name) {
        if (name == null) return;
        for (int i = 0; i < timeItems.size(); i++) {
            // Compares as integers, so an item formatted "08" matches the name "8". Every matching
            // item overwrites the minutes and the tip, so the last match wins. A non-numeric name
            // throws NumberFormatException.
            if (Integer.parseInt(DateUtils.format("HH", timeItems.get(i).getTime())) == Integer.parseInt(name)) {
                minutePicker.setUseMinutesList(timeItems.get(i).getMinutesList());
                tipView.setText(timeItems.get(i).getLabel());
                // A label of exactly "60" also shows a toast asking the user to choose the next
                // slot.
                if (timeItems.get(i).getLabel().equals("60")) {
                    showToast("该时间段已满请选择下一个！");
                }
            }
        }
    }

    private void showToast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    @SuppressLint("InflateParams")
    private void inflateChild() {
        // "two" and "six" inflate the same layout; "six" also reveals and wires six_btn.
        if (viewType.equals("one")) {
            childView = LayoutInflater.from(getContext())
                    .inflate(2130903204, null);
        } else if (viewType.equals("two")) {
            childView = LayoutInflater.from(getContext())
                    .inflate(2130903400, null);
        } else if (viewType.equals("click_five")) {
            childView = LayoutInflater.from(getContext())
                    .inflate(2130903205, null);
        } else if (viewType.equals("three")) {
            childView=LayoutInflater.from(getContext()).inflate(2130903203,null);
            singleDatePicker=(DatePicker)childView.findViewById(R.id.dp_single_date);
            singleConfirmView=(TextView)childView.findViewById(R.id.tv_single_confirm);
            setupDatePicker(singleDatePicker);
            singleConfirmView.setOnClickListener(new SingleConfirmClickListener(this));
        }

        else if (viewType.equals("four")) {
            childView = LayoutInflater.from(getContext()).inflate(
                    2130903458, null);
            firstPicker = (MyPickerView) childView.findViewById(R.id.pickView_left);
            secondPicker = (MyPickerView) childView.findViewById(R.id.pickView_middle);
            thirdPicker = (MyPickerView) childView.findViewById(R.id.pickView_right);
            submitButton = (TextView) childView.findViewById(R.id.btn_confirm);

        } else if (viewType.equals("five")) {
            childView = LayoutInflater.from(getContext())
                    .inflate(2130903399, null);
            optionOneLayout = (RelativeLayout) childView.findViewById(R.id.option_layout_one);
            optionTwoLayout = (RelativeLayout) childView.findViewById(R.id.option_layout_two);
            optionOneRadio = (RadioButton) childView.findViewById(R.id.option_one_radio);
            optionTwoRadio = (RadioButton) childView.findViewById(R.id.option_two_radio);
            confirmView = (TextView) childView.findViewById(R.id.confirm_btn);
            optionDatePicker = (DatePicker) childView.findViewById(R.id.options_datepicker);

            setupDatePicker(optionDatePicker);
            optionOneLayout.setOnClickListener(new OptionOneClickListener(this));
            optionTwoLayout.setOnClickListener(new OptionTwoClickListener(this));
            confirmView.setOnClickListener(new OptionConfirmClickListener(this));
        } else if (viewType.equals("six")) {
            childView = LayoutInflater.from(getContext())
                    .inflate(2130903400, null);
            sixButton = (TextView) childView.findViewById(R.id.six_btn);
            sixButton.setVisibility(View.VISIBLE);
            sixButton.setOnClickListener(new SixClickListener(this));

        } else if (viewType.equals("pick_time")) {

            childView = LayoutInflater.from(getContext())
                    .inflate(2130903199, null);
            timeLabel = (TextView) childView.findViewById(R.id.tv_title_label);
            hourPicker = (MyPickerView) childView.findViewById(R.id.hour_pv);
            hourPicker.setState("-2");
            minutePicker = (MyMPickerView) childView.findViewById(R.id.minute_pv);
            tipView = (TextView) childView.findViewById(R.id.tips_tv);
            List<String> minutes = new ArrayList<String>();
            // Fills the minute picker with "00" through "59". setEditorPain may later narrow it
            // through setUseMinutesList.
            for (int k = 0; k < 60; k++) {
                if (k < 10) {
                    minutes.add("0" + k);
                } else {
                    minutes.add(k + "");
                }
            }
            minutePicker.setData(minutes);
        } else if (viewType.equals("therapy_dose")) {
        } else if(viewType.equals("doubleTime")){
            childView=LayoutInflater.from(getContext()).inflate(2130903198,null);
            startDatePicker=(DatePicker)childView.findViewById(R.id.dp_start);
            endDatePicker=(DatePicker)childView.findViewById(R.id.dp_end);
            doubleTimeConfirm=(TextView)childView.findViewById(R.id.tv_double_confirm);
            setupDatePicker(startDatePicker);
            setupDatePicker(endDatePicker);
            // Of all the types, only "doubleTime" narrows the inner NumberPickers of its date
            // pickers.
            setupNumberPickers((FrameLayout) startDatePicker);
            setupNumberPickers((FrameLayout) endDatePicker);
            doubleTimeConfirm.setOnClickListener(new DoubleTimeClickListener(this));

        }
        // childCount is taken from the inflated layout before it is attached, so later additions
        // are not counted.
        contentLayout = (ViewGroup) childView;
        childCount = contentLayout.getChildCount();
        // Clears any earlier children so the frame holds only this content.
        removeAllViews();
        addView(childView);

        // The "one" layout must have an EditText at child 1, set to phone input, and a clickable
        // view at child 2.
        if (viewType.equals("one")) {
            EditText et = (EditText) contentLayout.getChildAt(1);
            et.setInputType(InputType.TYPE_CLASS_PHONE);
            contentLayout.getChildAt(2).setOnClickListener(new OneClickListener(this));
        } else if (viewType.equals("four")) {
            // Only the "four" type wires its three pickers and submit button, through
            // setPickerListeners.
            setPickerListeners();
        }
    }

    private void setPickerListeners() {
        firstPicker.setOnSelectListener(new FirstPickerSelectListener(this));
        secondPicker.setOnSelectListener(new SecondPickerSelectListener(this));
        thirdPicker.setOnSelectListener(new ThirdPickerSelectListener(this));
        submitButton.setOnClickListener(new SubmitClickListener(this));
    }


    // Today's date at the picked hour and minute, in milliseconds.
    final long getChooseTime() {
        // The date comes from DateUtils.format on the current millis passed as a string. With hour
        // "08" and minute "30", today's date followed by "-08-30" is parsed with
        // "yyyy-MM-dd-HH-mm". Needs the "pick_time" pickers.
        String dateStr = DateUtils.format("yyyy-MM-dd", System.currentTimeMillis() + "") + "-" + hourPicker.getCurrentSelected() + "-"
                + minutePicker.getCurrSelectString();
        long nowTimestamp = DateUtils.toMillis(dateStr, "yyyy-MM-dd-HH-mm");
        return nowTimestamp;
    }

    public void collapse() {
        if (expanded) {
            expanded = false;
            this.clearAnimation();
            // The flag is cleared before the animation starts, so isExpanded reports false during
            // the hide.
            this.startAnimation(hideAnimation);
            if (viewType.equals("four")) {

                // For "four", each picker is asked to report its current selection as the panel
                // closes.
                firstPicker.notifyCurrent();
                secondPicker.notifyCurrent();
                thirdPicker.notifyCurrent();

            } else if (viewType.equals("one")) {

            } else if (viewType.equals("therapy_dose")) {

            }
        }
    }


    public void addFirstCallback(FirstCallback listener) {
        // Registration only; callbacks are added in call order.
        firstCallbacks.add(listener);
    }

    public void addSecondCallback(SecondCallback listener) {
        secondCallbacks.add(listener);
    }


    public void setOptionList(List<String> optionList, String id) {
        this.radioButtons = new ArrayList<RadioButton>();
        // Rows are filled only when exactly five options are given. Any other size leaves
        // radioButtons empty and the rows untouched.
        if (optionList.size() == 5) {
            for (int i = 1; i < 6; i++) {
                // Option i lives at child 2*(i-1), so children 0, 2, 4, 6 and 8. In each row,
                // child 0 is the radio, child 1 the number text and child 2 the label.
                RelativeLayout frameLayout = (RelativeLayout) contentLayout.getChildAt(2 * (i - 1));
                TextView tv = (TextView) frameLayout.getChildAt(2);
                tv.setText(optionList.get(i - 1).trim());
                TextView numberTv = (TextView) frameLayout.getChildAt(1);
                RadioButton radioButton = (RadioButton) frameLayout.getChildAt(0);
                radioButtons.add(radioButton);
                frameLayout.setOnClickListener(new OptionItemClickListener(this, radioButton, numberTv, id));
            }
        }
    }

    public void expand() {
        if (!expanded) {
            expanded = true;
            clearAnimation();
            startAnimation(showAnimation);

            if (viewType.equals("one")) {
                EditText et = (EditText) contentLayout.getChildAt(1);
                // A non-empty entry is cleared on reopening, and the hint saved by setHintString
                // is put back.
                if (!et.getText().toString().isEmpty()) {
                    et.setText("");
                    et.setHint(hintText);
                }


            } else if (viewType.equals("four")) {
            }
        }
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public String getExpandViewChildType() {
        return viewType;
    }

    public void setClick(OnClickListener listener) {
        // Covers only the childCount children counted at inflation.
        for (int i = 0; i < childCount; i++) {
            contentLayout.getChildAt(i)
                    .setOnClickListener(listener);
        }
    }

    public void setEditorPain(ArrayList<TimeItem> items) {
        timeItems = items;
        List<String> hours = new ArrayList<String>();
        // Hours come from a string array resource. Only the "pick_time" layout sets hourPicker,
        // minutePicker, tipView and timeLabel.
        hours.addAll(Arrays.asList(getResources().getStringArray(2131361808)));
        hourPicker.setItems(hours, 1);
        // Starts the minute list and the tip at the items whose hour is 8.
        updateMinutes("8");
        hourPicker.setOnSelectListener(new HourSelectListener(this));
        timeLabel.setOnClickListener(new TimeClickListener(this));
    }

    public void setHintString(String hint) {
        // Kept so expand can restore the hint after clearing the field.
        this.hintText = hint;
        if (viewType.equals("one")) {
            EditText et = (EditText) contentLayout.getChildAt(1);
            et.setHint(hint);
        }
    }

    public void setViewListSix(ArrayList<String> textIdList) {
        this.radioButtons = new ArrayList<RadioButton>();
        this.textViews = new ArrayList<TextView>();
        itemCount = textIdList.size();
        // For example, 15 entries give 12 rows; entries past the twelfth are ignored.
        itemCount = itemCount <= 12 ? itemCount : 12;
        // The empty check uses the original size. With no entries, the lists stay empty and no
        // rows are shown.
        if (textIdList.size() == 0) return;
        for (int i = 1; i < (itemCount+1); i++) {
            // Entry i uses the row at odd index 2i-1 and shows the view just before it: i=1 uses
            // children 0 and 1, i=12 uses 22 and 23. Child 0 of the row is the title and child 1
            // the radio.
            RelativeLayout radioLayout = (RelativeLayout) contentLayout.getChildAt(2 * i - 1);
            contentLayout.getChildAt(2 * (i - 1)).setVisibility(View.VISIBLE);
            radioLayout.setVisibility(View.VISIBLE);
            TextView titleTv = (TextView) radioLayout.getChildAt(0);
            titleTv.setText(textIdList.get(i - 1));
            RadioButton radioButton = (RadioButton) radioLayout.getChildAt(1);
            radioButtons.add(radioButton);
            textViews.add(titleTv);
            // The listener gets the 1-based row position.
            radioLayout.setOnClickListener(new SixItemClickListener(this, radioButton, i));
        }
    }

    public void setViewText(List<String> textIdList) {
        this.radioButtons = new ArrayList<RadioButton>();
        this.textViews = new ArrayList<TextView>();
        itemCount = textIdList.size();
        itemCount = itemCount <= 12 ? itemCount : 12;
        if (textIdList.size() == 0) return;
        for (int i = 1; i < (itemCount+1); i++) {
            RelativeLayout radioLayout = (RelativeLayout) contentLayout.getChildAt(2 * i - 1);
            contentLayout.getChildAt(2 * (i - 1)).setVisibility(View.VISIBLE);
            radioLayout.setVisibility(View.VISIBLE);
            TextView titleTv = (TextView) radioLayout.getChildAt(0);
            titleTv.setText(textIdList.get(i - 1));
            RadioButton radioButton = (RadioButton) radioLayout.getChildAt(1);
            radioButtons.add(radioButton);
            textViews.add(titleTv);
            // Same row layout as setViewListSix, but the listener gets the title view and radio
            // instead of a position.
            radioLayout.setOnClickListener(new TextItemClickListener(this, titleTv, radioButton));
        }
    }

}
