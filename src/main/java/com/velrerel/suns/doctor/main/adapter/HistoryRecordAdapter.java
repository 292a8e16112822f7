/*
 * Builds history rows from MessageBoxItemInfo entries in the public detailInfos list. It reuses
 * the doctor_info_item_view layout: picture, name, chengjiu, city and staff_name_name are bound
 * the same way as in BossMessageAdapter, and the row's tv_result view is also revealed and filled
 * with the entry's status.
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

public class HistoryRecordAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Public backing list read directly by getCount and getView; callers must call
	 * notifyDataSetChanged after changing it.
	 */
	public ArrayList<MessageBoxItemInfo> detailInfos;
	private ImageLoader loader;
	private DisplayImageOptions imageOptions;
	public HistoryRecordAdapter(Context context){
		this.context=context;
		detailInfos=new ArrayList<MessageBoxItemInfo>();
		// The loader is the shared singleton, initialised with the default configuration before
		// getView requests any image.
		loader=ImageLoader.getInstance();
		loader.init(ImageLoaderConfiguration.createDefault(context));
		// Failed or empty image URIs show unknow_head; images are cached in memory and on disk.
		imageOptions=new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.showImageOnFail(R.drawable.unknow_head)
		.showImageForEmptyUri(R.drawable.unknow_head)
		.build();
	}
	@Override
	public int getCount() {
		return detailInfos.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null; the data lives only in detailInfos.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup container) {
		ViewHolder holder=null;
		// A new row stores its holder as the tag so that a recycled view can return the same
		// holder.
		if (view==null){
			holder=new ViewHolder();
			holder.view=View.inflate(context, R.layout.doctor_info_item_view, null);
			holder.view.setTag(holder);
			
		}else{
			holder=(ViewHolder) view.getTag();
		}
		MessageBoxItemInfo itemInfo=detailInfos.get(position);
		// Children are found again on each bind, since the holder stores only the root view.
		ImageView iv_captain_head=(ImageView) holder.view.findViewById(R.id.iv_captain_head);
		TextView doctor_info_item_name_tv=(TextView) holder.view.findViewById(R.id.doctor_info_item_name_tv);
		TextView doctor_info_item_chengjiu_tv=(TextView) holder.view.findViewById(R.id.doctor_info_item_chengjiu_tv);
		TextView doctor_info_item_city_tv=(TextView) holder.view.findViewById(R.id.doctor_info_item_city_tv);
		TextView doctor_info_item_title_tv=(TextView) holder.view.findViewById(R.id.doctor_info_item_title_tv);
		TextView tvResult=(TextView) holder.view.findViewById(R.id.tv_result);
		
		loader.displayImage(itemInfo.getD_user_img(), iv_captain_head, imageOptions);
		doctor_info_item_name_tv.setText(itemInfo.getUser_name());
		// TextUtils.isEmpty covers both null and empty text, so either shows the fixed
		// placeholder.
		doctor_info_item_chengjiu_tv.setText(TextUtils.isEmpty(itemInfo.getChengjiu())?"一一":itemInfo.getChengjiu());
		doctor_info_item_city_tv.setText(itemInfo.getCitys());
		doctor_info_item_title_tv.setText(itemInfo.getStaff_name_name());
		// BossMessageAdapter uses the same row layout and never touches tv_result, so this adapter
		// turns the status line on explicitly on every bind.
		tvResult.setVisibility(View.VISIBLE);
		tvResult.setText(itemInfo.getStatus());
		
		return holder.view;
	}
	
	
	class ViewHolder{
		View view;
	}

}
