/*
 * A quantity stepper: minus and plus buttons move an integer in an edit field by one. A text
 * watcher keeps minus enabled only while the field is enabled and its value is above zero.
 * getCount reports "0" whenever the field is disabled.
 */
package com.velrerel.suns.doctor.main.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.common.MoneyUtils;

public class SelectNumberView extends LinearLayout implements View.OnClickListener {
    TextView minusButton;
    EditText countEdit;
    private TextView plusButton;
    private View rootView;


    public SelectNumberView(Context context) {
        super(context);
        initView(context);
    }

    public SelectNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SelectNumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void disableMinus() {
        minusButton.setEnabled(false);
    }

    private void initView(Context context) {
        // The inflated layout is added as the only child and fills the width.
        rootView = View.inflate(context, 2130903307, null);

        rootView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        addView(rootView);

        // Views are bound before minus is disabled and listeners are attached, since both use
        // those fields.
        bindViews();

        // Minus starts off; the watcher turns it on once the value rises above zero.
        disableMinus();

        bindListeners();
    }

    private void bindListeners() {
        minusButton.setOnClickListener(this);
        plusButton.setOnClickListener(this);

        countEdit.addTextChangedListener(new CountTextWatcher(this));
    }

    private void bindViews() {
        minusButton = (TextView) rootView.findViewById(R.id.minus);
        plusButton = (TextView) rootView.findViewById(R.id.plus);
        countEdit = (EditText) rootView.findViewById(R.id.edittext);

        // If the layout's initial text converts to 0, minus stays disabled.
        if (MoneyUtils.toInt(countEdit.getText().toString()) == 0) {
            minusButton.setEnabled(false);
        }
    }

    public String getCount() {
        // A disabled field counts as "0" whatever text it holds.
        if (!countEdit.isEnabled()) return "0";
        return countEdit.getText().toString();
    }

    @Override
    public void onClick(View v) {
        Editable editable = countEdit.getText();
        switch (v.getId()) {
            case R.id.minus:
                // For example, "3" becomes "2". Reaching "0" makes the watcher disable minus, so
                // clicks alone stop at zero.
                countEdit.setText(MoneyUtils.toInt(editable.toString()) - 1 + "");
                break;
            case R.id.plus:
                countEdit.setText(MoneyUtils.toInt(editable.toString()) + 1 + "");
                break;
        }
    }

    @Override
    public void setEnabled(boolean editable) {
        // super.setEnabled is not called, so only the buttons and the field change state.
        plusButton.setEnabled(editable);
        countEdit.setEnabled(editable);
        if (editable) {
            // Re-enabling turns minus on only for a positive value; disabling always turns it off.
            if (MoneyUtils.toInt(countEdit.getText().toString()) > 0) {
                minusButton.setEnabled(true);
            } else {
                minusButton.setEnabled(false);
            }
        } else {
            minusButton.setEnabled(false);
        }
    }

    public void setStartNum(String startNum){
        countEdit.setText(startNum);
    }

    public void setTextColor(int textColor){
        countEdit.setTextColor(textColor);
    }

    /** 数量变了: 大于 0 且可编辑时才能再减 */
    static class CountTextWatcher implements TextWatcher {
        /**
         * Kept to reach the outer view's package-private minusButton and countEdit.
         */
        private final SelectNumberView view;

        CountTextWatcher(SelectNumberView view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // For example, "0" disables minus, and "5" enables it only while the field itself is
            // enabled.
            view.minusButton.setEnabled(view.countEdit.isEnabled() && MoneyUtils.toInt(s.toString()) > 0);
        }
    }
}
