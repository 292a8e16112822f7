/*
 * Binds charge records to list rows and keeps a per-row checkbox flag for an edit mode.
 * currentLVStatu picks the mode. In normal mode getView hides each row's checkbox and resets its
 * flag in hashMap. In edit mode it shows the box and restores the stored flag. Each row's title
 * shows a fixed greeting followed by the telphone value of the user returned by UserHelper.
 */
package com.velrerel.suns.doctor.my.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.helper.UserHelper;
import com.velrerel.suns.doctor.my.entity.ChargeRecordInfo;

import java.util.ArrayList;
import java.util.HashMap;

//充值ListView适配器
public class ChargeRecordListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * getCount reports this list's size, so the list shows exactly one row per record added here.
	 */
	public ArrayList<ChargeRecordInfo> recordInfos;
	/**
	 * 记录checkBox状态的hashmap
	 */
	public HashMap<Integer, Boolean> hashMap;
	/**
	 * Mode values compared against currentLVStatu; a value equal to neither leaves both the
	 * checkbox and hashMap untouched in getView.
	 */
	public static final int LISTVIEW_STATU_EDIT = 1001;
	public static final int LISTVIEW_STATU_NORMAL = 1002;
	public int currentLVStatu = LISTVIEW_STATU_NORMAL;

	public ChargeRecordListAdapter(Context context) {
		this.context = context;
		recordInfos = new ArrayList<ChargeRecordInfo>();
		hashMap = new HashMap<Integer, Boolean>();
	}

	@Override
	public int getCount() {
		return recordInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated only when no recycled view is offered, and the holder is stored as its
		// tag so later binds can reuse it; the holder keeps only the root view, so child lookups
		// run on every bind.
		if (convertView == null) {
			holder = new ViewHolder();
			holder.view = View.inflate(context,
					R.layout.my_set_my_recharge_delete, null);
			convertView = holder.view;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CheckBox sysMsgCB = (CheckBox) holder.view
				.findViewById(R.id.sys_msg_item_cb);
		// Flags are keyed by list position, not by record, so a flag describes whatever record
		// currently sits at that index.
		if (currentLVStatu == LISTVIEW_STATU_NORMAL) {
			sysMsgCB.setVisibility(View.GONE);
			hashMap.put(position, false);
			sysMsgCB.setChecked(false);
		} else if (currentLVStatu == LISTVIEW_STATU_EDIT) {
			sysMsgCB.setVisibility(View.VISIBLE);
			// A position never bound before counts as unchecked; writing the value back leaves an
			// entry for every position shown in edit mode.
			boolean status = hashMap.keySet().contains(position) ? hashMap
					.get(position) : false;
			sysMsgCB.setChecked(status);
			hashMap.put(position, sysMsgCB.isChecked());
		}
		ChargeRecordInfo info = recordInfos.get(position);
		TextView timeTv = (TextView) holder.view.findViewById(R.id.charge_record_time_tv);
		TextView charge_record_item_title_tv=(TextView) holder.view.findViewById(R.id.charge_record_item_title_tv);
		charge_record_item_title_tv.setText(String.format("尊敬的%s", UserHelper.getUserInfo(context).getTelphone()));
		return convertView;
	}

	class ViewHolder {
		View view;
	}

	/**
	 * 生成充值记录文本，时间、金额和余额以红色显示
	 */
	private SpannableStringBuilder getChargeRecordContent(String time,
			String money, String balance, String chargeType) {
		// Offsets follow the fixed text: 4 characters before the time, 7 between time and money, 6
		// between money and balance. With a 10-character time and money "50", moneyLocation is
		// 4+7+10=21 and balanceLocation is 21+6+2=29.
		String content = String.format(
				"您账户于%s成功充值人民币%s元，账户余额%s元，[%s]", time, money, balance,
				chargeType);
		SpannableStringBuilder style = new SpannableStringBuilder(content);
		int timeLocation = 4;
		int moneyLocation = timeLocation + 7 + time.length();
		int balanceLocation = moneyLocation + 6 + money.length();
		// SPAN_EXCLUSIVE_INCLUSIVE makes text inserted right after a highlighted value turn red
		// too, while text inserted right before it stays uncoloured.
		style.setSpan(new ForegroundColorSpan(Color.RED), timeLocation,
				timeLocation + time.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		style.setSpan(new ForegroundColorSpan(Color.RED), moneyLocation,
				moneyLocation + money.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		style.setSpan(new ForegroundColorSpan(Color.RED), balanceLocation,
				balanceLocation + balance.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return style;

	}
}
