/*
 * Fills a grid of doctor cards, each showing the image from getD_user_img and the name from
 * getUser_name. The public detailInfos list supplies both the item count and the data for each
 * position.
 */
package com.velrerel.suns.doctor.main.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.entity.DoctorDetailInfo;

import java.util.ArrayList;

/**
 * 
 * @Description: 专家主页医生adapter
 *
 */
public class SunTeamGridViewAdapter extends BaseAdapter {

	private Context context;
	public ArrayList<DoctorDetailInfo> detailInfos;
	private ImageLoader loader;
	private DisplayImageOptions imageOptions;
	
	public SunTeamGridViewAdapter(Context context)
	{
		this.context = context;
		detailInfos = new ArrayList<DoctorDetailInfo>();
		loader = ImageLoader.getInstance();
		// init runs on the process-wide ImageLoader singleton. The options that follow cache in
		// memory and on disk and show unknow_head for a missing URL or a failed load.
		loader.init(ImageLoaderConfiguration.createDefault(context));
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnFail(R.drawable.unknow_head).showImageForEmptyUri(R.drawable.unknow_head)
				.build();
	}
	
	
	@Override
	public int getCount() {
		return detailInfos.size();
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
	public View getView(int position, View view, ViewGroup parent) {
		
		ViewHolder holder=null;
		// Only a new row is inflated and tagged with its holder. A recycled row keeps the image
		// and name it last showed until the lines below overwrite them.
		if (view==null) {
			holder=new ViewHolder();
			holder.view=View.inflate(context, R.layout.sun_recovery_team_item_view, null);
			view=holder.view;
			view.setTag(holder);
		}
		else {
			holder=(ViewHolder) view.getTag();
		}

		DoctorDetailInfo detailInfo = detailInfos.get(position);
		
		// The holder keeps just the root view, so both child views are looked up on each bind.
		ImageView recovery_team_item_head_iv = (ImageView) holder.view.findViewById(R.id.recovery_team_item_head_iv);
		TextView recovery_team_item_name_tv = (TextView)holder.view.findViewById(R.id.recovery_team_item_name_tv);
		
		loader.displayImage(detailInfo.getD_user_img(), recovery_team_item_head_iv, imageOptions);
		recovery_team_item_name_tv.setText(detailInfo.getUser_name());
		
		return view;
	}

	
	class ViewHolder {
		View view;
	}
}
