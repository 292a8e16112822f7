/*
 * Binds a list of ItemPatientInfo records to patient summary rows showing avatar, name, illness
 * type, city, sex, age and a completion label. getView reuses convertView when given one and
 * caches the seven child views in a ViewHolder stored as the view's tag, so the lookups happen
 * only when a row is first inflated. The list passed to the constructor is held directly, and
 * getCount and getView read it on every call.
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
import com.velrerel.suns.doctor.entity.ItemPatientInfo;

import java.util.List;

public class TeamHistoryDetailPatientListAdapter extends BaseAdapter {

	private List<ItemPatientInfo> patientInfos;
	private Context context;
	private ImageLoader mLoader;
	private DisplayImageOptions imageOptions;

	public TeamHistoryDetailPatientListAdapter(
			List<ItemPatientInfo> patientInfos, Context context) {
		this.patientInfos = patientInfos;
		this.context = context;
		mLoader = ImageLoader.getInstance();
		// Initializes the shared ImageLoader singleton with defaults. The options show unknow_head
		// for an empty URI or a failed load.
		mLoader.init(ImageLoaderConfiguration.createDefault(context));
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).showImageOnFail(R.drawable.unknow_head)
				.showImageForEmptyUri(R.drawable.unknow_head).build();
	}

	@Override
	public int getCount() {
		return patientInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	static class ViewHolder {
		ImageView item_photo;
		TextView patien_name;
		TextView patien_ill_type;
		TextView patient_location;
		TextView patient_sex;
		TextView patien_age;
		TextView patient_isfinish;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means a new row. It is inflated, its views are looked up once, and
		// the holder is stored as the tag for later reuse.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.item_team_history_patient, null);
			holder = new ViewHolder();
			holder.item_photo = (ImageView) convertView
					.findViewById(R.id.iv_push_history_replay_pat_header);
			holder.patien_name = (TextView) convertView
					.findViewById(R.id.item_patien_name);
			holder.patien_age = (TextView) convertView
					.findViewById(R.id.item_patient_age);
			holder.patien_ill_type = (TextView) convertView
					.findViewById(R.id.item_patient_ill_type);
			holder.patient_sex = (TextView) convertView
					.findViewById(R.id.item_patient_sex);
			holder.patient_location = (TextView) convertView
					.findViewById(R.id.item_patient_location);
			holder.patient_isfinish = (TextView) convertView
					.findViewById(R.id.item_plan_isfinish);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ItemPatientInfo info = patientInfos.get(position);
		mLoader.displayImage(info.getUser_img(), holder.item_photo,
				imageOptions);
		// Status "0" shows the not-completed label and any other value shows the completed one.
		// The status must be non-null, since equals is called on it.
		if (info.getComplete_status().equals("0")) {
			holder.patient_isfinish.setText("未完成");
		} else {
			holder.patient_isfinish.setText("已完成");
		}
		holder.patien_name.setText(info.getNickname());
		holder.patien_ill_type.setText(info.getIllness_type());
		holder.patient_location.setText(info.getCity_name());
		holder.patient_sex.setText(info.getUser_sex());
		holder.patien_age.setText(info.getAge());
		return convertView;
	}

}
