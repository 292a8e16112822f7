/*
 * Shows a team's doctors as rows with avatar, name, achievement text, city and title, and marks
 * the first row with a role label. Callers fill the public detailInfos list, which starts empty
 * and is read directly by getCount and getView. Rows reuse convertView, but the holder keeps only
 * the root view, so each bind looks up the child views again.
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
import com.velrerel.suns.doctor.entity.DoctorDetailInfo;

import java.util.ArrayList;

public class TeamManageListAdapter extends BaseAdapter {
	public ArrayList<DoctorDetailInfo> detailInfos;

	private Context context;
	private ImageLoader loader;
	private DisplayImageOptions imageOptions;

	public TeamManageListAdapter(Context context) {
		this.context = context;
		detailInfos = new ArrayList<DoctorDetailInfo>();
		loader = ImageLoader.getInstance();
		// Initializes the singleton ImageLoader with defaults; unknow_head appears when the avatar
		// URI is empty or fails to load.
		loader.init(ImageLoaderConfiguration.createDefault(context));
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).showImageOnFail(R.drawable.unknow_head)
				.showImageForEmptyUri(R.drawable.unknow_head).build();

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

	class ViewHolder {
		View view;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			holder.view = View.inflate(context,R.layout.doctor_info_item_view, null);
			convertView = holder.view;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The position indexes detailInfos directly, so row 0 is whichever entry the caller placed
		// first.
		DoctorDetailInfo detailInfo = detailInfos.get(position);
		ImageView iv_captain_head = (ImageView) holder.view.findViewById(R.id.iv_captain_head);
		TextView doctor_info_item_name_tv = (TextView) holder.view.findViewById(R.id.doctor_info_item_name_tv);
		TextView doctor_info_item_chengjiu_tv = (TextView) holder.view.findViewById(R.id.doctor_info_item_chengjiu_tv);
		TextView doctor_info_item_position_tv = (TextView) holder.view.findViewById(R.id.doctor_info_item_position_tv);
		TextView doctor_info_item_city_tv = (TextView) holder.view.findViewById(R.id.doctor_info_item_city_tv);
		TextView doctor_info_item_title_tv = (TextView) holder.view.findViewById(R.id.doctor_info_item_title_tv);
		loader.displayImage(detailInfo.getD_user_img(), iv_captain_head,imageOptions);
		// The first entry is the team leader
		if(position == 0){
			doctor_info_item_position_tv.setVisibility(View.VISIBLE);
			doctor_info_item_position_tv.setText("团长");
		}
		doctor_info_item_name_tv.setText(detailInfo.getUser_name());
		// TextUtils.isEmpty covers both null and the empty string, so a missing achievement shows
		// the placeholder text instead of a blank field.
		if(TextUtils.isEmpty(detailInfo.getChengjiu())){
			doctor_info_item_chengjiu_tv.setText("一一");
		}else{
			doctor_info_item_chengjiu_tv.setText(detailInfo.getChengjiu());
		}
		doctor_info_item_city_tv.setText(detailInfo.getCitys());
		doctor_info_item_title_tv.setText(detailInfo.getStaff_name_name());
		return convertView;
	}

}
