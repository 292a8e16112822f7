/*
 * Shows a list of NavigationInfo entries as rows, each with a title label and a delete button.
 * Both views in a row are tagged with the entry's id, so the one delete listener passed in can
 * tell which entry was tapped. getView marks the row whose id equals currentItemId as selected and
 * hides the delete button on entries whose title holds one of three fixed substrings.
 */
package com.velrerel.suns.doctor.community.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.community.entity.NavigationInfo;

import java.util.List;

public class NavigationSelectedAdapter extends BaseAdapter {

	private Context context;

	private List<NavigationInfo> list;
	
	/**
	 * getView compares each entry's id with this on every call, so changing it affects only rows
	 * built after the change.
	 */
	public String currentItemId ;
	
	public NavigationSelectedAdapter(Context context, List<NavigationInfo> list,String currentItemId,
			View.OnClickListener deleteItemListener) {
		super();
		this.context = context;
		this.currentItemId = currentItemId ;
		this.list = list;
		this.deleteItemListener = deleteItemListener;
	}

	/**
	 * One listener is shared by every row; it can tell rows apart only by the entry id stored as
	 * the delete view's tag.
	 */
	private View.OnClickListener deleteItemListener;

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		RelativeLayout layout;
		// Recycled rows are reused as they are, so every view state set below must be set again on
		// each call.
		if(convertView == null){
			layout = (RelativeLayout)View.inflate(context, R.layout.navigation_edit_item, null);
		}else{
			layout = (RelativeLayout) convertView ;
		}
		
		TextView sunlife_item_tv_name = (TextView) layout.findViewById(R.id.sunlife_item_tv_name);
		View sunlife_item_iv_delete = layout.findViewById(R.id.sunlife_item_iv_delete);
		
		sunlife_item_tv_name.setText(list.get(position).getTitle());
		sunlife_item_tv_name.setTag(list.get(position).getId());
		
		// Reset to VISIBLE first, because a recycled row may have been hidden for an earlier
		// entry.
		sunlife_item_iv_delete.setVisibility(View.VISIBLE);
		sunlife_item_iv_delete.setTag(list.get(position).getId());
		
		sunlife_item_iv_delete.setOnClickListener(deleteItemListener);
		// INVISIBLE rather than GONE, so the hidden button still takes up its space and row
		// layouts stay aligned.
		if(list.get(position).getTitle().contains("新闻")||list.get(position).getTitle().contains("活动")||list.get(position).getTitle().contains("论坛")){
			sunlife_item_iv_delete.setVisibility(View.INVISIBLE);
		}
		// Both branches are needed: a recycled row could otherwise keep the selected state of the
		// entry it showed before.
		if(list.get(position).getId().equals(currentItemId)){
			sunlife_item_tv_name.setSelected(true);
		}else{
			sunlife_item_tv_name.setSelected(false);
		}
		
		
		
		return layout;
	}

}
