/*
 * Shows recommended patients as rows of the team_fragment_item layout, each with a head image,
 * nickname, illness type, illness depth and city. The data lives in the public arDetailInfos list,
 * which getCount and getView read directly. getItem and getItemId return null and 0 rather than
 * looking anything up.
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
import com.velrerel.suns.doctor.entity.PatientInfo;

import java.util.ArrayList;

public class PatientRecommendListAdapter extends BaseAdapter {

	private Context context;
	public ArrayList<PatientInfo> arDetailInfos;
	private ImageLoader mLoader;
	private DisplayImageOptions imageOptions;

	public PatientRecommendListAdapter(Context context) {
		super();
		this.context = context;
		arDetailInfos = new ArrayList<PatientInfo>();
		mLoader = ImageLoader.getInstance();
		// Runs init again on the ImageLoader singleton. The options built next cache in memory and
		// on disk, and fall back to unknow_head for empty URLs and failed loads.
		mLoader.init(ImageLoaderConfiguration.createDefault(context));
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).showImageOnFail(R.drawable.unknow_head)
				.showImageForEmptyUri(R.drawable.unknow_head)
				.build();
	}

	@Override
	public int getCount() {
		return arDetailInfos.size();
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

		// The holder keeps only the inflated root view, so the five child views are looked up
		// again with findViewById on every bind, whether the row is new or recycled.
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			holder.view = View.inflate(context, R.layout.team_fragment_item,null);
			view = holder.view;
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// position must be below arDetailInfos.size(); otherwise get throws
		// IndexOutOfBoundsException.
		PatientInfo patientlInfo = arDetailInfos.get(position);

		ImageView iv_patient_head = (ImageView) holder.view
				.findViewById(R.id.iv_patient_head);
		TextView tv_patient_name = (TextView) holder.view
				.findViewById(R.id.tv_patient_name);
		TextView tv_ill_name = (TextView) holder.view
				.findViewById(R.id.tv_ill_name);
		TextView tv_ill_deep = (TextView) holder.view
				.findViewById(R.id.tv_ill_deep);
		TextView tv_location_city = (TextView) holder.view
				.findViewById(R.id.tv_location_city);

		mLoader.displayImage(patientlInfo.getUser_img(), iv_patient_head,
				imageOptions);
		tv_patient_name.setText(patientlInfo.getNickname());
		tv_ill_name.setText(patientlInfo.getIllness_type());
		tv_ill_deep.setText(patientlInfo.getIllness_deep());
		tv_location_city.setText(patientlInfo.getCity_name());

		return view;
	}

	class ViewHolder {
		View view;
	}

}
