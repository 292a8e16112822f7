/*
 * Lists time plan entries behind one leading row. The count is planItems plus one, and row n shows
 * planItems[n-1] as a morning or afternoon label, a 12-hour time and its content. One input dialog
 * view is inflated in the constructor, and its buttons are wired to this adapter's onClick.
 * showModifyDialog reuses that view and creates the AlertDialog on first call. The adapter is its
 * own Comparator, so itemOrderByTime can sort planItems by hour.
 */
package com.velrerel.suns.doctor.main.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.entity.TimePlanInfo;
import com.velrerel.suns.doctor.helper.TimeHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TimePlanListAdapter extends BaseAdapter implements View.OnClickListener, Comparator {

	private static final String TIME_FORMAT = "(%s:%s)";
	private AlertDialog alertDialog;
	

	private int currentPosition;
	private TextView currentTextView;
	private Context context;
	public ArrayList<TimePlanInfo>planItems;
	private View inflate;
	private Button btnCancel;
	private Button btnSure;
	private EditText etInputContent;

	public TimePlanListAdapter(Context context) {
		super();
		this.context = context;
		this.planItems = new ArrayList<TimePlanInfo>();
		
		// Inflated once and kept, so every dialog reuses the same buttons and text field; initView
		// and initListener depend on it being set first.
		inflate = View.inflate(context, R.layout.dialog_input_content, null);
		
		
		initView();
		initListener();
	}

	private void initListener() {
		btnCancel.setOnClickListener(this);
		btnSure.setOnClickListener(this);
	}

	private void initView() {
		btnCancel = (Button) inflate.findViewById(R.id.btn_cancel);
		btnSure = (Button) inflate.findViewById(R.id.btn_sure);
		etInputContent = (EditText) inflate.findViewById(R.id.et_input_content);
	}

	@Override
	public int getCount() {
		// One extra row sits before the data, so three plan items give four rows.
		return planItems.size()+1;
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
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.time_plan_list_item,null);
			holder.apmTextView = (TextView) convertView.findViewById(R.id.tv_am_or_pm);
			holder.timeTextView = (TextView) convertView.findViewById(R.id.tv_time);
			holder.contentTextView = (TextView) convertView.findViewById(R.id.tv_content);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Row 0 has no plan item, so only positions from 1 up are bound; for example, position 1
		// reads planItems[0].
		if(position>0){//有数据
			TimePlanInfo itemInfo = planItems.get(position-1);
			// Hours of 12 and above count as afternoon. Hour 14 shows 下午 and passes 14 % 12 = 2 to
			// TimeHelper, while hour 12 passes 0.
			holder.apmTextView.setText(itemInfo.getHour()>=12?"下午":"上午");
			holder.timeTextView.setText(String.format(TIME_FORMAT, TimeHelper.getTimeString2Int(itemInfo.getHour()%12),TimeHelper.getTimeString2Int(itemInfo.getMinute())));
			holder.contentTextView.setText(itemInfo.getContent());
		}
		return convertView;
	}

	public void itemOrderByTime() {
		if(planItems.size()>0){
			for(int i=0;i<planItems.size();i++){
				// The sort uses this adapter's compare method, which orders by hour.
				Collections.sort(planItems,   this);
			}
		}
	}

	
	class ViewHolder {
		TextView apmTextView;
		TextView timeTextView;
		TextView contentTextView;
	}
	
	
	

	private void showModifyDialog(String content) {
		if(alertDialog==null){
			alertDialog = new AlertDialog.Builder(context).create();
			// The dialog is built on first use and then kept, so later calls only refresh the text
			// field and show it again.
			alertDialog.setView(inflate);
		}
		etInputContent.setText(content);
		alertDialog.show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both buttons close the dialog; only the sure button copies the edited text into
		// currentTextView.
		case R.id.btn_cancel:
			alertDialog.dismiss();
			break;
		case R.id.btn_sure:
			alertDialog.dismiss();
			currentTextView.setText(etInputContent.getText().toString());
			break;
		}
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		TimePlanInfo itemInfoA = (TimePlanInfo) lhs;
		TimePlanInfo itemInfoB = (TimePlanInfo) rhs;
		// Ordering is by hour alone, so entries within the same hour compare equal, and the stable
		// Collections.sort keeps their existing relative order.
		return itemInfoA.getHour()-itemInfoB.getHour();
	}
}
