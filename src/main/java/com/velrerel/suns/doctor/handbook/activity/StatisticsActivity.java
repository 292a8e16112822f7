/*
 * Collects numbers one at a time through a dialog and shows statistics computed from them. The
 * reset button clears the dialog field and opens the dialog. Confirm validates the text, appends
 * it to values and to the displayed history, and closes the dialog. The calculate button passes
 * values to CalculatorFormulas and shows the first eight returned strings in eight text views. The
 * clear icon empties both values and history, and InputWatcher enables confirm only while the
 * field holds non-blank text.
 */
package com.velrerel.suns.doctor.handbook.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.common.MoneyUtils;
import com.velrerel.suns.doctor.handbook.formula.CalculatorFormulas;
import com.velrerel.suns.doctor.utils.StringUtils;
import com.velrerel.suns.doctor.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class StatisticsActivity extends BaseActivity {
    private TextView titleView;
    private ImageView backButton;
    private ImageView clearButton;


    private TextView inputLabel;
    private TextView resultView;
    private Button calcButton;
    private Button resetButton;

    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    private TextView tv4;
    private TextView tv5;
    private TextView tv6;
    private TextView tv7;
    private TextView tv8;

    /**
     * Inflated once in initViews and reused for every showing, so the buttons and field found in
     * it keep their listeners.
     */
    private View dialogView;
    private AlertDialog inputDialog;
    private EditText inputField;
    private Button cancelButton;
    Button confirmButton;

    /**
     * The dialog is created on first use and reused after that, so dialogView is attached to it
     * only once.
     */
    private void showInputDialog() {
        if (inputDialog == null) {
            inputDialog = new AlertDialog.Builder(context).create();
            inputDialog.setView(dialogView);
        }
        inputDialog.show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_statistics;
    }

    @Override
    public void initViews() {

        titleView = (TextView) findViewById(R.id.titleBar_txt_title);
        backButton = (ImageView) findViewById(R.id.titleBar_img_back);
        calcButton = (Button) findViewById(R.id.btn_calc);
        resetButton = (Button) findViewById(R.id.btn_reset);
        inputLabel = (TextView) findViewById(R.id.input_label);
        resultView = (TextView) findViewById(R.id.input_result);

        dialogView = View.inflate(context, R.layout.dialog_input, null);
        cancelButton = (Button) dialogView.findViewById(R.id.btn_cancel);
        confirmButton = (Button) dialogView.findViewById(R.id.btn_confirm);
        clearButton = (ImageView) findViewById(R.id.img_clear);
        inputField = (EditText) dialogView.findViewById(R.id.edt_input);

        tv1 = (TextView) findViewById(R.id.tv_1);
        tv2 = (TextView) findViewById(R.id.tv_2);
        tv3 = (TextView) findViewById(R.id.tv_3);
        tv4 = (TextView) findViewById(R.id.tv_4);
        tv5 = (TextView) findViewById(R.id.tv_5);
        tv6 = (TextView) findViewById(R.id.tv_6);
        tv7 = (TextView) findViewById(R.id.tv_7);
        tv8 = (TextView) findViewById(R.id.tv_8);
    }

    @Override
    public void setListeners() {

        backButton.setOnClickListener(this);
        calcButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        inputField.addTextChangedListener(new InputWatcher(this));
    }

    /**
     * Accepted entries kept as the validated strings, in the order they were entered; this list is
     * what CalculatorFormulas receives.
     */
    private List<String> values;

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void loadData() {

        values = new ArrayList<String>();
        titleView.setText("统计小工具");

        inputField.setHint("请输入一个数字");
        inputField.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    /**
     * Running text shown in resultView, with one " --> value" segment per accepted entry: entering
     * 3 and then 4.5 gives " --> 3 --> 4.5".
     */
    private String history = "";

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titleBar_img_back:
                this.finish();
                break;
            case R.id.btn_calc:
                // With no values, the calculation is skipped and the user is asked to enter data.
                if (values.size() == 0) {
                    ToastUtils.show(context, "请输入数据");
                    return;
                }
                // The result is read at indexes 0 to 7, so it must hold at least eight entries.
                List<String> result = CalculatorFormulas.calculate(values);
                tv1.setText(result.get(0));
                tv2.setText(result.get(1));
                tv3.setText(result.get(2));
                tv4.setText(result.get(3));
                tv5.setText(result.get(4));
                tv6.setText(result.get(5));
                tv7.setText(result.get(6));
                tv8.setText(result.get(7));
                break;
            case R.id.img_clear:
                // Clears the data and its history text together; the eight result views keep the
                // last calculation.
                history = "";
                values.clear();
                resultView.setText("");
                break;
            case R.id.btn_reset:
                // Emptying the field before showing the dialog also disables confirm through
                // InputWatcher.
                inputField.setText("");
                this.showInputDialog();
                break;
            case R.id.btn_confirm:
                String value_str = inputField.getText().toString().trim();
                // Confirm is already limited to non-blank text, but the value is still checked
                // with MoneyUtils.isNumber. Invalid text keeps the dialog open and shows a toast.
                if (!StringUtils.isEmpty(value_str) && MoneyUtils.isNumber(value_str)) {
                    values.add(value_str);
                    history += " --> " + value_str;
                    resultView.setText(history);
                    inputDialog.dismiss();
                } else {
                    ToastUtils.show(context, "请填写正确的数字");
                }
                break;
            case R.id.btn_cancel:
                // Closes the dialog without changing values; the typed text is cleared the next
                // time reset opens it.
                this.inputDialog.dismiss();
                break;
        }
    }

    /** 输入框有内容时才能点确定 */
    static class InputWatcher implements TextWatcher {
        private final StatisticsActivity activity;

        InputWatcher(StatisticsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The trimmed length is used, so input of only whitespace keeps confirm disabled.
            activity.confirmButton.setEnabled(s.toString().trim().length() > 0);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
