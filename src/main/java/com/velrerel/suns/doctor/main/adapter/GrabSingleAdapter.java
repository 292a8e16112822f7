/*
 * Builds one list row per GrabSingleInfo in the public singleInfos list. Each row inflates
 * grab_single_item_view, loads the user_img picture through the ImageLoader singleton, and fills
 * name, formatted add_time, ill_type and ill_deep text. Callers change singleInfos directly and
 * refresh the adapter themselves.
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
import com.velrerel.suns.doctor.entity.GrabSingleInfo;
import com.velrerel.suns.doctor.helper.TimeHelper;

import java.util.ArrayList;

public class GrabSingleAdapter extends BaseAdapter{

	private Context context;
	/**
	 * Public backing list read by getCount and getView; after any change, notifyDataSetChanged
	 * must be called for the list to redraw.
	 */
	public ArrayList<GrabSingleInfo> singleInfos;
	private ImageLoader mLoader;
	private DisplayImageOptions imageOptions;
	
	public GrabSingleAdapter(Context context){
		super();
		this.context = context;
		singleInfos = new ArrayList<GrabSingleInfo>();
		// Shared singleton loader, initialised with the default configuration before any image is
		// requested.
		mLoader = ImageLoader.getInstance();
		mLoader.init(ImageLoaderConfiguration.createDefault(context));
		// Failed downloads and empty image URIs show ic_launcher; loaded images are cached in
		// memory and on disk.
		imageOptions=new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.showImageOnFail(R.drawable.ic_launcher)
		.showImageForEmptyUri(R.drawable.ic_launcher)
		.build();
	}
	
	@Override
	public int getCount() {
		return singleInfos.size();
	}

	@Override
	public Object getItem(int position) {

		// Always null; callers read singleInfos instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null){
			viewHolder = new ViewHolder();
			viewHolder.view = View.inflate(context, R.layout.grab_single_item_view, null);
			// convertView is pointed at the new row so the single return below covers both the
			// inflated and the recycled case.
			convertView = viewHolder.view;
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		GrabSingleInfo singleInfo = singleInfos.get(position);
		// Lookups run on every bind because the holder keeps only the root view.
		ImageView headImage = (ImageView) viewHolder.view.findViewById(R.id.iv_head);
		TextView tvName = (TextView) viewHolder.view.findViewById(R.id.tv_name);
		TextView tvTime = (TextView) viewHolder.view.findViewById(R.id.tv_time);
		TextView illName = (TextView) viewHolder.view.findViewById(R.id.tv_ill_name);
		TextView illDeep = (TextView) viewHolder.view.findViewById(R.id.tv_ill_deep);
		mLoader.displayImage(singleInfo.getUser_img(), headImage, imageOptions);
		tvName.setText(singleInfo.getUser_name());
		// add_time goes through TimeHelper with the year/month/day hour:minute:second pattern
		// shown.
		tvTime.setText(TimeHelper.getTimeForInt("yyyy/MM/dd HH:mm:ss", singleInfo.getAdd_time()));
		illName.setText(singleInfo.getIll_type());
		illDeep.setText(singleInfo.getIll_deep());
		return convertView;
	}
	
	class ViewHolder{
		View view;
	}

}
