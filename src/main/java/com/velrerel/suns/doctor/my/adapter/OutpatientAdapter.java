/*
 * Binds outpatient records to rows showing title, description and add time, with a checkbox whose
 * checked flag is kept per position in hashMap. currentLVStatu switches the rows between two
 * modes. In normal mode the checkbox is removed from the layout and its flag reset to false. In
 * edit mode the checkbox is shown with the remembered flag, which is unchecked for positions not
 * yet stored.
 */
package com.velrerel.suns.doctor.my.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.my.entity.OutpatientInfo;

import java.util.ArrayList;
import java.util.HashMap;

//处理门诊记录的适配器
public class OutpatientAdapter extends BaseAdapter {
	private Context context;
	public ArrayList<OutpatientInfo> outInfos;
	/**
	 * 记录checkBox状态的hashmap
	 */
	public HashMap<Integer, Boolean> hashMap;
	public static final int LISTVIEW_STATU_EDIT = 1001;
	public static final int LISTVIEW_STATU_NORMAL = 1002;
	/**
	 * Read on every getView call, so after changing it the list must redraw before rows reflect
	 * the new mode.
	 */
	public  int currentLVStatu = LISTVIEW_STATU_NORMAL;

	public OutpatientAdapter(Context context) {
		this.context = context;
		outInfos = new ArrayList<OutpatientInfo>();
		hashMap=new HashMap<Integer, Boolean>();
	}

	@Override
	public int getCount() {
		return outInfos.size();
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
		// The four child views are looked up once per inflated row and cached in the holder, so
		// binding a recycled row needs no lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.my_set_my_outpatient_delete, null);
	       holder.content_tv=(TextView) convertView.findViewById(R.id.title_desc_outpatient_delete_item_tv);
	       holder.date_tv=(TextView) convertView.findViewById(R.id.date_outpatient_delete_item_tv);
	       holder.title_tv=(TextView) convertView.findViewById(R.id.title_outpatient_delete_item_tv);
	       holder.sysMsgCB=(CheckBox) convertView.findViewById(R.id.outpatient_delete_item_cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OutpatientInfo outInfo=outInfos.get(position);
		// GONE lays the row out as if the checkbox were absent. Every bound position is reset, so
		// re-entering edit mode starts those rows unchecked.
		if (currentLVStatu == LISTVIEW_STATU_NORMAL) {
			holder.sysMsgCB.setVisibility(View.GONE);
			hashMap.put(position, false);
			holder.sysMsgCB.setChecked(false);
		} else if (currentLVStatu == LISTVIEW_STATU_EDIT) {
			holder.sysMsgCB.setVisibility(View.VISIBLE);
			// Keys are positions, so a stored flag follows the index rather than the record; an
			// absent key counts as unchecked.
			boolean status=hashMap.keySet().contains(position)?hashMap.get(position):false;
			holder.sysMsgCB.setChecked(status);
			hashMap.put(position, holder.sysMsgCB.isChecked());
		}
		holder.content_tv.setText(outInfo.getTitle_desc());
		holder.date_tv.setText(outInfo.getAddtime());
		holder.title_tv.setText(outInfo.getTitle());
		return convertView;
	}

	class ViewHolder {
		TextView title_tv;
		TextView content_tv;
		TextView date_tv;
		CheckBox sysMsgCB;
	}
}
