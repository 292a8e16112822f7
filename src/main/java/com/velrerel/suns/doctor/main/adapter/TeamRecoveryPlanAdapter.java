/*
 * Adapts the public planInfos list of recovery plans to list rows. Each row shows the add date,
 * the title wrapped in 《》 and the author's image. getView inflates a row only when none is
 * recycled, caches its three views in a ViewHolder tag, and then binds the entry at that position.
 * The loader and display options created in the constructor are shared by all rows.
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
import com.velrerel.suns.doctor.entity.TeamRecoveryPlanInfo;
import com.velrerel.suns.doctor.helper.TimeHelper;

import java.util.ArrayList;

/**
 * 功能：康复计划列表适配器
 */
public class TeamRecoveryPlanAdapter extends BaseAdapter {

	private static final String TITLE_FORMAT = "《%s》";
	private Context context;
	public ArrayList<TeamRecoveryPlanInfo> planInfos;
	private DisplayImageOptions imageOptions;
	private ImageLoader mLoader;

	public TeamRecoveryPlanAdapter(Context context) {
		super();
		this.context = context;
		planInfos = new ArrayList<TeamRecoveryPlanInfo>();
		mLoader = ImageLoader.getInstance();
		// The loader is the process-wide singleton, so this configuration applies to every user of
		// getInstance.
		mLoader.init(ImageLoaderConfiguration.createDefault(context));
		imageOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.showImageOnFail(R.drawable.unknow_head) 
		.showImageForEmptyUri(R.drawable.unknow_head)
		.build(); // 设置图片Uri为空或是错误的时候显示的图片
	}

	@Override
	public int getCount() {
		return planInfos.size();
	}

	@Override
	public TeamRecoveryPlanInfo getItem(int position) {
		return planInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the id, so ids follow list order rather than identifying
		// particular entries.
		return position;
	}

	class ViewHolder {
		ImageView authorIV;//作者头像
		TextView timeTV;// 创建时间
		TextView titleTV;//标题
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		if (convertView == null) {
			
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_team_recovery_plan, null);
			
			holder.timeTV = (TextView) convertView.findViewById(R.id.tv_time);
			holder.titleTV = (TextView) convertView.findViewById(R.id.tv_title);
			holder.authorIV = (ImageView) convertView.findViewById(R.id.author_photo);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		TeamRecoveryPlanInfo planInfo = planInfos.get(position);
		// The month-day pattern gives text made of two-digit month and day numbers, followed by 月
		// and 日.
		holder.timeTV.setText(TimeHelper.getTimeForInt("MM月dd日", planInfo.getAdd_time()));//time
		holder.titleTV.setText(String.format(TITLE_FORMAT, planInfo.getTitle()));//title
		// The options show unknow_head when the author image URI is empty or fails to load,
		// replacing whatever a recycled row displayed.
		mLoader.displayImage(planInfo.getMember_img(), holder.authorIV, imageOptions);

		return convertView;
	}

}
