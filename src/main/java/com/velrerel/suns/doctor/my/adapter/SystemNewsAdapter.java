/*
 * Shows system messages as rows of title, description and add time, each with a checkbox for edit
 * mode. The checkbox state lives in hashMap keyed by position rather than in the recycled view.
 * When currentLVStatu is normal, getView hides the box and stores false for that position. When it
 * is edit, the stored value, or false if none, is applied and written back.
 */
package com.velrerel.suns.doctor.my.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.my.entity.SystemNewsInfo;

import java.util.ArrayList;
import java.util.HashMap;

//系统消息的adapter
public class SystemNewsAdapter extends BaseAdapter {
	private Context context;
	public ArrayList<SystemNewsInfo> sysInfos;
	/**
	 * 记录checkBox状态的hashmap
	 */
	public HashMap<Integer, Boolean> hashMap;
	public static final int LISTVIEW_STATU_EDIT = 1001;
	public static final int LISTVIEW_STATU_NORMAL = 1002;
	public  int currentLVStatu = LISTVIEW_STATU_NORMAL;

	public SystemNewsAdapter(Context context) {
		this.context = context;
		sysInfos = new ArrayList<SystemNewsInfo>();
		hashMap=new HashMap<Integer, Boolean>();
	}

	@Override
	public int getCount() {
		return sysInfos.size();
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
		// Only a freshly inflated row runs the child lookups; the holder tag carries them to later
		// binds of the same view.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.my_set_my_sys_delete, null);
			holder.title_tv=(TextView) convertView.findViewById(R.id.title_sys_item_tv);
			holder.content_tv=(TextView) convertView.findViewById(R.id.title_desc_sys_item_tv);
			holder.date_tv=(TextView) convertView.findViewById(R.id.date_sys_item_tv);
			holder.sysMsgCB=(CheckBox) convertView.findViewById(R.id.sys_ms_item_cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SystemNewsInfo sysInfo=sysInfos.get(position);
		if (currentLVStatu == LISTVIEW_STATU_NORMAL) {
			// INVISIBLE still reserves the checkbox's width, so row text stays aligned in both
			// modes; the reset clears any selection made while editing.
			holder.sysMsgCB.setVisibility(View.INVISIBLE);
			hashMap.put(position, false);
			holder.sysMsgCB.setChecked(false);
		} else if (currentLVStatu == LISTVIEW_STATU_EDIT) {
			holder.sysMsgCB.setVisibility(View.VISIBLE);
			// The checked state comes from the map, not the recycled view, because a reused row
			// may still show the previous position's tick.
			boolean status=hashMap.keySet().contains(position)?hashMap.get(position):false;
			holder.sysMsgCB.setChecked(status);
			hashMap.put(position, holder.sysMsgCB.isChecked());
		}
		holder.title_tv.setText(sysInfo.getTitle());
		holder.content_tv.setText(sysInfo.getTitle_desc());
		holder.date_tv.setText(sysInfo.getAddtime());
		return convertView;
	}

	class ViewHolder {
		TextView title_tv;
		TextView content_tv;
		TextView date_tv;
		CheckBox sysMsgCB;
	}
}
