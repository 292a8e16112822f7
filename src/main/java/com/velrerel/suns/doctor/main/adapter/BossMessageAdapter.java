/*
 * Builds one list row per GrabSingleInfo in the public itemInfos list, which getCount and getView
 * read directly. Each row inflates doctor_info_item_view, loads the d_user_img picture through the
 * shared ImageLoader and writes the name, chengjiu, city and staff_name_name fields into the row's
 * text views.
 */
package com.velrerel.suns.doctor.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.entity.MessageBoxItemInfo;

import java.util.ArrayList;

public class BossMessageAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Public backing list with no copy or wrapper, so after changing it the caller must call
	 * notifyDataSetChanged for the list to redraw.
	 */
	public ArrayList<MessageBoxItemInfo> itemInfos;
	private ImageLoader loader;
	private DisplayImageOptions imageOptions;
	public BossMessageAdapter(Context context){
		this.context=context;
		itemInfos=new ArrayList<MessageBoxItemInfo>();
		// ImageLoader is a process-wide singleton; it is initialised with the default
		// configuration here, before any displayImage call in getView.
		loader=ImageLoader.getInstance();
		loader.init(ImageLoaderConfiguration.createDefault(context));
		// Images are cached in memory and on disk, and a failed download or an empty image URI
		// falls back to the unknow_head drawable.
		imageOptions=new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.showImageOnFail(R.drawable.unknow_head)
		.showImageForEmptyUri(R.drawable.unknow_head)
		.build();
	}
	
	@Override
	public int getCount() {
		return itemInfos.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null; row data is reached only through itemInfos.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		// A new row stores its holder as the view tag, so a recycled convertView hands the same
		// holder back in the else branch.
		if (convertView==null){
			viewHolder=new ViewHolder();
			viewHolder.view=View.inflate(context, R.layout.doctor_info_item_view, null);
			viewHolder.view.setTag(viewHolder);
			
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		MessageBoxItemInfo itemInfo=itemInfos.get(position);
		// Child views are looked up on every bind because the holder keeps only the root view.
		ImageView iv_captain_head=(ImageView) viewHolder.view.findViewById(R.id.iv_captain_head);
		TextView doctor_info_item_name_tv=(TextView) viewHolder.view.findViewById(R.id.doctor_info_item_name_tv);
		TextView doctor_info_item_chengjiu_tv=(TextView) viewHolder.view.findViewById(R.id.doctor_info_item_chengjiu_tv);
		TextView doctor_info_item_city_tv=(TextView) viewHolder.view.findViewById(R.id.doctor_info_item_city_tv);
		TextView doctor_info_item_title_tv=(TextView) viewHolder.view.findViewById(R.id.doctor_info_item_title_tv);
		
		loader.displayImage(itemInfo.getD_user_img(), iv_captain_head, imageOptions);
		doctor_info_item_name_tv.setText(itemInfo.getUser_name());
		// TextUtils.isEmpty is true for both null and zero-length text, so either case shows the
		// fixed placeholder instead of a blank.
		doctor_info_item_chengjiu_tv.setText(TextUtils.isEmpty(itemInfo.getChengjiu())?"一一":itemInfo.getChengjiu());
		doctor_info_item_city_tv.setText(itemInfo.getCitys());
		doctor_info_item_title_tv.setText(itemInfo.getStaff_name_name());
		
		// For a recycled row this is the convertView itself, because the tag holder points back at
		// that view.
		return viewHolder.view;
	}
	
	class ViewHolder{
		View view;
	}

}
