/*
 * Feeds team plan history entries into list rows. The public historyInfos list supplies the row
 * count and the entry for each position. getView recycles rows through a ViewHolder tag, then
 * fills in the date, the title and the author image. It shows the comment area only when the entry
 * has patient items. The image loader and display options built in the constructor are shared by
 * every row, and are also passed to ItemViewHandler for the nested items.
 */
package com.velrerel.suns.doctor.main.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.entity.TeamHistoryInfo;
import com.velrerel.suns.doctor.helper.TimeHelper;

import java.util.ArrayList;

public class TeamPlanHistoryAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Public and filled by callers directly, so the rows only match it after the adapter is told
	 * its data changed.
	 */
	public ArrayList<TeamHistoryInfo> historyInfos;
	private DisplayImageOptions imageOptions;
	private ImageLoader loader;

	public TeamPlanHistoryAdapter(Context context) {
		super();
		this.context = context;
		this.historyInfos = new ArrayList<TeamHistoryInfo>();
		loader = ImageLoader.getInstance();
		// ImageLoader is a process-wide singleton, so this configures the same loader that every
		// other getInstance caller uses.
		loader.init(ImageLoaderConfiguration.createDefault(context));
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnFail(R.drawable.unknow_head).showImageForEmptyUri(R.drawable.unknow_head).build(); // 设置图片Uri为空或是错误的时候显示的图片
	}

	@Override
	public int getCount() {
		return historyInfos.size();
	}

	@Override
	public TeamHistoryInfo getItem(int position) {
		return historyInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no row is being recycled, so one is inflated and its child
		// views are cached in the tag; later calls then skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_history_team_push_plan, null);

			holder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);// 用户头像
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);// 日期
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);// title
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);// 时间
			holder.ll_chat_area = (LinearLayout) convertView.findViewById(R.id.ll_chat_area);// 点评内容区域
			holder.ll_chat = (LinearLayout) convertView.findViewById(R.id.ll_chat);// 点评内容
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TeamHistoryInfo historyInfo = historyInfos.get(position);
		
		// The add time is formatted by TimeHelper with a two-digit month and day pattern, followed
		// by 月 and 日.
		holder.tv_date.setText(TimeHelper.getTimeForInt("MM月dd日", historyInfo.getAdd_time()));
		holder.tv_title.setText(String.format("《%s》", historyInfo.getTitle()));
		loader.displayImage(historyInfo.getMember_img(), holder.iv_photo, imageOptions);
		// Visibility is set in both branches because a recycled row may still carry the state of
		// an earlier entry.
		if (historyInfo.getItemPatienInfos().size() == 0) {
			holder.ll_chat_area.setVisibility(View.GONE);
		} else {
			holder.ll_chat_area.setVisibility(View.VISIBLE);
			// The entry's patient items, the shared loader and options are handed to
			// ItemViewHandler, along with ll_chat as the container for this row's comment content.
			new ItemViewHandler(context, historyInfo.getItemPatienInfos(), loader, imageOptions, holder.ll_chat);
		}

		return convertView;
	}

	class ViewHolder {
		ImageView iv_photo;// 用户头像
		TextView tv_time;
		TextView tv_date;
		TextView tv_title;
		LinearLayout ll_chat_area;
		LinearLayout ll_chat;
	}
}
