/*
 * Shows teams as rows with a head image, name, member count and description. Callers fill the
 * public teamInfos list, which starts empty, and getCount and getView read it directly. Rows are
 * reused through convertView, but the ViewHolder keeps only the inflated root, so the child views
 * are looked up again on every bind.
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
import com.velrerel.suns.doctor.entity.TeamInfo;

import java.util.ArrayList;

public class TeamListAdapter extends BaseAdapter {
	public ArrayList<TeamInfo> teamInfos;

	private Context context;
	private ImageLoader loader;
	private DisplayImageOptions imageOptions;

	public TeamListAdapter(Context context) {
		this.context = context;
		teamInfos = new ArrayList<TeamInfo>();
		loader = ImageLoader.getInstance();
		// Same singleton ImageLoader setup as the other adapters; unknow_head stands in for empty
		// or failed image URIs.
		loader.init(ImageLoaderConfiguration.createDefault(context));
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).showImageOnFail(R.drawable.unknow_head)
				.showImageForEmptyUri(R.drawable.unknow_head).build();

	}

	@Override
	public int getCount() {
		return teamInfos.size();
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
		// A newly inflated row stores its holder as its tag, and a recycled row gets the holder
		// back from there.
		if (convertView == null) {
			holder = new ViewHolder();
			holder.view = View.inflate(context,
					R.layout.team_manage_join_team_item, null);
			convertView = holder.view;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The position indexes teamInfos directly, so the list must not shrink between getCount
		// and getView.
		TeamInfo teamInfo = teamInfos.get(position);
		ImageView join_team_item_head_iv = (ImageView) holder.view
				.findViewById(R.id.join_team_item_head_iv);
		TextView join_team_item_name_tv = (TextView) holder.view
				.findViewById(R.id.join_team_item_name_tv);
		TextView join_team_item_count_tv = (TextView) holder.view
				.findViewById(R.id.join_team_item_count_tv);
		TextView join_team_item_desc_tv = (TextView) holder.view
				.findViewById(R.id.join_team_item_desc_tv);
		loader.displayImage(teamInfo.getUser_img(), join_team_item_head_iv,
				imageOptions);
		join_team_item_name_tv.setText(teamInfo.getTeam_name());
		join_team_item_count_tv.setText(teamInfo.getCount());
		join_team_item_desc_tv.setText(teamInfo.getTeam_desc());
		return convertView;
	}

}
