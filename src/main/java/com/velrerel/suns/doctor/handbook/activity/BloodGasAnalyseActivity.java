/*
 * Blood gas screen that reads nine lab values, checks that each is present and numeric, and passes
 * them to CalculatorFormulas.calculateBloodGas. The returned text is written into a view from a
 * separately inflated pop_result layout, which is shown centred in a PopupWindow while the window
 * behind is dimmed. The popup is built on first use and then reused. Its OK button, or any other
 * dismissal, restores full opacity through PopupDismissListener.
 */
package com.velrerel.suns.doctor.handbook.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.common.MoneyUtils;
import com.velrerel.suns.doctor.handbook.formula.CalculatorFormulas;
import com.velrerel.suns.doctor.utils.StringUtils;
import com.velrerel.suns.doctor.utils.ToastUtils;

public class BloodGasAnalyseActivity extends BaseActivity {
	private TextView tvTitle;
	private ImageView iv_back;
	private EditText et_ph, et_pco2, et_po2, et_hco3;
	private EditText et_na, et_k, et_cl, et_lactate;
	private EditText et_albumin;
	private Button btn_calculate;

	/**
	 * Created lazily by showResultPopup and kept for reuse. It is null until the first successful
	 * calculation.
	 */
	private PopupWindow resultPopup;
	private TextView tv_ok;// 结果弹出窗中的确定按钮
	private TextView tv_result;// 结果弹出窗中的结果数据显示
	/**
	 * Content root inflated from pop_result in findViews. tv_result and tv_ok are looked up inside
	 * it, not in the activity layout.
	 */
	private View view;// pop

	private void showResultPopup() {
		// Built only once. Later calls just show the existing popup, whose content view already
		// holds the new result text.
		if (resultPopup == null) {
			resultPopup = new PopupWindow(context);
			resultPopup.setContentView(view);
			resultPopup.setHeight(LayoutParams.WRAP_CONTENT);
			resultPopup.setWidth(LayoutParams.WRAP_CONTENT);
			resultPopup.setFocusable(true);
			resultPopup.setTouchable(true);
			// PopupWindow needs a background drawable so that outside touches and Back dismiss it
			// on older Android versions. An empty BitmapDrawable is enough for that.
			resultPopup.setBackgroundDrawable(new BitmapDrawable());
			resultPopup.setOutsideTouchable(true);
			resultPopup.setOnDismissListener(new PopupDismissListener(this));
			resultPopup.update();
		}

		resultPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
		// Dims the activity to 70% while the popup is showing. PopupDismissListener restores it to
		// 1 however the popup is dismissed.
		setBackgroundAlpha(0.7f);
	}

	@Override
	public void findViews() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		et_ph = (EditText) findViewById(R.id.et_ph);
		et_pco2 = (EditText) findViewById(R.id.et_pco2);
		et_po2 = (EditText) findViewById(R.id.et_po2);
		et_hco3 = (EditText) findViewById(R.id.et_hco3);
		et_na = (EditText) findViewById(R.id.et_gas_na);
		et_k = (EditText) findViewById(R.id.et_k);
		et_cl = (EditText) findViewById(R.id.et_cl);
		et_lactate = (EditText) findViewById(R.id.et_lactate);
		et_albumin = (EditText) findViewById(R.id.et_albumin);
		btn_calculate = (Button) findViewById(R.id.btn_calculate);
		// Must be inflated before bindListeners attaches the click listener to tv_ok, since tv_ok
		// lives in this view.
		view = View.inflate(context, R.layout.pop_result, null);
		tv_result = (TextView) view.findViewById(R.id.tv_pop_result);
		tv_ok = (TextView) view.findViewById(R.id.tv_ok);
	}

	@Override
	public void setTitleText() {
        tvTitle.setText("血气分析");		
	}

	@Override
	public void bindListeners() {
		btn_calculate.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		tv_ok.setOnClickListener(this);
	}

	@Override
	public int getLayoutId() {
		return R.layout.blood_gas_analyse;
	}

	@Override
	public Context getContext() {
		return BloodGasAnalyseActivity.this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_calculate:
			String ph = et_ph.getText().toString().trim();
			String pCO2 = et_pco2.getText().toString().trim();
			String pO2 = et_po2.getText().toString().trim();
			// 碳酸氢根
			String hCO3 = et_hco3.getText().toString().trim();
			// 血钠
			String na = et_na.getText().toString().trim();
			// 血钾
			String k = et_k.getText().toString().trim();
			// 电解质氯离子
			String cl = et_cl.getText().toString().trim();
			// 血乳酸
			String lacticAcid = et_lactate.getText().toString().trim();
			// 血白蛋白
			String albumin = et_albumin.getText().toString().trim();
			// A single check over all nine trimmed fields: any empty or non-numeric value gives
			// one generic message and no result.
			if (StringUtils.isEmpty(ph) || !MoneyUtils.isValidNumber(ph)
					|| StringUtils.isEmpty(pCO2)
					|| !MoneyUtils.isValidNumber(pCO2)
					|| StringUtils.isEmpty(pO2)
					|| !MoneyUtils.isValidNumber(pO2) || StringUtils.isEmpty(hCO3)
					|| !MoneyUtils.isValidNumber(hCO3) || StringUtils.isEmpty(na)
					|| !MoneyUtils.isValidNumber(na) || StringUtils.isEmpty(k)
					|| !MoneyUtils.isValidNumber(k) || StringUtils.isEmpty(cl)
					|| !MoneyUtils.isValidNumber(cl)
					|| StringUtils.isEmpty(lacticAcid)
					|| !MoneyUtils.isValidNumber(lacticAcid)
					|| StringUtils.isEmpty(albumin)
					|| !MoneyUtils.isValidNumber(albumin)) {
				ToastUtils.show(context, "填写正确的数字");
				return;
			}

			// The argument order differs from the read order: na is passed before hCO3.
			String answer = CalculatorFormulas.calculateBloodGas(ph, pCO2, pO2, na, hCO3, k, cl,
					lacticAcid, albumin);
			tv_result.setText(answer);
			showResultPopup();
			break;
		case R.id.tv_ok:
			// tv_ok can only be clicked inside the shown popup, so resultPopup is non-null here.
			resultPopup.dismiss();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("BloodGasAnalyseActivity");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BloodGasAnalyseActivity");
		MobclickAgent.onPause(this);
	}

	/** 结果弹出窗关闭时恢复窗口透明度 */
	static class PopupDismissListener implements PopupWindow.OnDismissListener {
		/**
		 * Holds the activity so that any dismissal, whether by OK, an outside touch or Back, can
		 * reset its background alpha.
		 */
		private final BloodGasAnalyseActivity activity;

		PopupDismissListener(BloodGasAnalyseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onDismiss() {
			activity.setBackgroundAlpha(1f);
		}
	}

}
