/*
 * Binds sign-in entries to rows with title, description and add time, plus a checkbox used in an
 * edit mode. hashMap remembers the checked flag for each bound position. In normal mode getView
 * hides the checkbox and sets that position's flag to false. In edit mode it shows the checkbox
 * and reapplies the stored flag.
 */
package com.velrerel.suns.doctor.my.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.my.entity.SignInfo;

import java.util.ArrayList;
import java.util.HashMap;

//签到动态适配器
public class SignAdapter extends BaseAdapter {
	private Context context;
	public ArrayList<SignInfo> signInfos;
	/**
	 * 记录checkBox状态的hashmap
	 */
	public HashMap<Integer, Boolean> hashMap;
	public static final int LISTVIEW_STATU_EDIT = 1001;
	public static final int LISTVIEW_STATU_NORMAL = 1002;
	/**
	 * Compared against the two mode constants in getView; any other value leaves the checkbox as
	 * it was on the recycled row.
	 */
	public  int currentLVStatu = LISTVIEW_STATU_NORMAL;

	public SignAdapter(Context context) {
		this.context = context;
		signInfos = new ArrayList<SignInfo>();
		hashMap=new HashMap<Integer, Boolean>();
	}

	@Override
	public int getCount() {
		return signInfos.size();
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
		// Views are inflated and their children cached only for new rows; recycled rows get their
		// holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.my_set_my_sign_delet, null);
			holder.title_sign_delete_item_tv=(TextView) convertView.findViewById(R.id.title_sign_delete_item_tv);
			holder.title_desc_sign_delete_item_tv=(TextView) convertView.findViewById(R.id.title_desc_sign_delete_item_tv);
			holder.date_sign_delete_item_tv=(TextView) convertView.findViewById(R.id.date_sign_delete_item_tv);
			holder.sysMsgCB=(CheckBox) convertView.findViewById(R.id.sign_delete_item_cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SignInfo signInfo=signInfos.get(position);
		if (currentLVStatu == LISTVIEW_STATU_NORMAL) {
			// INVISIBLE keeps the checkbox's space, so the text does not shift when the list
			// toggles between modes.
			holder.sysMsgCB.setVisibility(View.INVISIBLE);
			hashMap.put(position, false);
			holder.sysMsgCB.setChecked(false);
		} else if (currentLVStatu == LISTVIEW_STATU_EDIT) {
			holder.sysMsgCB.setVisibility(View.VISIBLE);
			// Positions never stored default to false; the put keeps an entry for every position
			// displayed while editing.
			boolean status=hashMap.keySet().contains(position)?hashMap.get(position):false;
			holder.sysMsgCB.setChecked(status);
			hashMap.put(position, holder.sysMsgCB.isChecked());
		}
		holder.title_sign_delete_item_tv.setText(signInfo.getTitle());
		holder.title_desc_sign_delete_item_tv.setText(signInfo.getTitle_desc());
		holder.date_sign_delete_item_tv.setText(signInfo.getAddtime());
		return convertView;
	}

	class ViewHolder {
		 TextView title_sign_delete_item_tv;
		 TextView title_desc_sign_delete_item_tv;
		 TextView date_sign_delete_item_tv;
		CheckBox sysMsgCB;
	}
}
