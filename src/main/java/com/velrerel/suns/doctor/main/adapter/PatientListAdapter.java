/*
 * Binds a list of PatientInfo records to rows of the item_pop_patientlist layout. Callers fill the
 * public patientInfos list, and both getCount and getView read it directly, so the list has to be
 * changed before the list view is told to refresh. Each row shows name, age, sex, city, illness
 * type and a photo loaded through the Universal Image Loader singleton.
 */
package com.velrerel.suns.doctor.main.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.entity.PatientInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class PatientListAdapter extends BaseAdapter {

	private Context context;
	public HashMap<Integer, Boolean> hashMap;
	public ArrayList<PatientInfo> patientInfos;
	private ImageLoader mLoader;
	private DisplayImageOptions imageOptions;
	
	public PatientListAdapter(Context context){
		this.context = context;
		patientInfos = new ArrayList<PatientInfo>();
		hashMap = new HashMap<Integer, Boolean>();
		mLoader = ImageLoader.getInstance();
		// ImageLoader is a process-wide singleton, and init runs on it each time an adapter is
		// built; the library keeps the first configuration it receives, so later calls do not
		// replace it.
		mLoader.init(ImageLoaderConfiguration.createDefault(context));
		// Photos are cached in memory and on disk, and the unknow_head drawable is shown when the
		// URL is null or empty or when loading fails.
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnFail(R.drawable.unknow_head).showImageForEmptyUri(R.drawable.unknow_head).build();
	}
	
	@Override
	public int getCount() {
		return patientInfos.size();
	}

	@Override
	public PatientInfo getItem(int position) {
		return patientInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids shift when items are removed or reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// A recycled row already carries its ViewHolder as a tag, so the findViewById lookups run
		// only when a new row is inflated.
		if (convertView == null){
			convertView = View.inflate(context, R.layout.item_pop_patientlist, null);
			vh = new ViewHolder();
			vh.checkBox = (CheckBox) convertView.findViewById(R.id.patient_cb);
			vh.ill_type_tv = (TextView) convertView.findViewById(R.id.patient_getIllType);
			vh.location_tv = (TextView) convertView.findViewById(R.id.patient_location);
			vh.name_tv = (TextView) convertView.findViewById(R.id.patient_name);
			vh.patient_age = (TextView) convertView.findViewById(R.id.patient_age);
			vh.patient_sex = (TextView) convertView.findViewById(R.id.patient_sex);
			vh.patient_photo = (ImageView) convertView.findViewById(R.id.patient_photo);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag(); 
		}
		
		// position must lie between 0 and getCount() - 1; the text and photo fields below are all
		// rewritten on each bind, so a recycled row does not keep the previous patient's values.
		PatientInfo patientInfo = patientInfos.get(position);
		vh.ill_type_tv.setText(patientInfo.getIllness_type());
		vh.location_tv.setText(patientInfo.getCity_name());
		vh.name_tv.setText(patientInfo.getNickname());
		mLoader.displayImage(patientInfo.getUser_img(), vh.patient_photo,imageOptions);
		vh.patient_age.setText(patientInfo.getAge());
		vh.patient_sex.setText(patientInfo.getUser_sex());
		return convertView;
	}
	
	class ViewHolder{
		CheckBox checkBox;
		ImageView patient_photo;
		TextView name_tv;
		TextView patient_age;
		TextView patient_sex;
		TextView location_tv;
		TextView ill_type_tv;
	}

}
