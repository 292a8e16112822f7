/*
 * Shows signed patients, or patients whose contract has ended, as rows of sign_patient_item_view
 * with a head image, nickname, illness type and illness depth. The mode is passed to the
 * constructor and only decides whether the out-of-date marker is made visible. The rows are filled
 * from the public arDetailInfos list.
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

public class SignPatientAdapter extends BaseAdapter {

	private Context context;
	public ArrayList<PatientInfo> arDetailInfos;
	private ImageLoader mLoader;
	private DisplayImageOptions imageOptions;
	/**
	 * These are the two mode values; any value other than TYPE_EXPIRE_PATIENT binds rows as signed
	 * patients.
	 */
	public static final int TYPE_SIGN_PATIENT = 1001;//签约病患
	public static final int TYPE_EXPIRE_PATIENT = 1002;//解约病患
	private int currentType =TYPE_SIGN_PATIENT;

	public SignPatientAdapter(Context context,int type) {
		super();
		this.context = context;
		currentType = type;
		arDetailInfos = new ArrayList<PatientInfo>();
		mLoader = ImageLoader.getInstance();
		mLoader.init(ImageLoaderConfiguration.createDefault(context));
		// Images are cached in memory and on disk, and unknow_head is shown for an empty URL or a
		// failed load.
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnFail(R.drawable.unknow_head).showImageForEmptyUri(R.drawable.unknow_head)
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

		ViewHolder holder=null;
		if (view==null) {
			holder=new ViewHolder();
			holder.view=View.inflate(context, R.layout.sign_patient_item_view, null);
			view=holder.view;
			view.setTag(holder);
		}
		else {
			holder=(ViewHolder) view.getTag();
		}
		// The marker is only ever set to visible here, and only in expire mode. The mode stays the
		// same for the adapter's lifetime because currentType is assigned only in the constructor.
		if (currentType==TYPE_EXPIRE_PATIENT) {
			TextView sign_patient_out_of_date = (TextView)holder.view.findViewById(R.id.sign_patient_out_of_date);
			sign_patient_out_of_date.setVisibility(View.VISIBLE);
		}

		PatientInfo info = arDetailInfos.get(position);

		// Because the holder stores only the root view, each child view is found again on every
		// bind.
		ImageView sign_patient_item_head_iv = (ImageView) holder.view.findViewById(R.id.sign_patient_item_head_iv);
		TextView sign_patient_item_name_tv = (TextView)holder.view.findViewById(R.id.sign_patient_item_name_tv);
		TextView tv_ill_name = (TextView)holder.view.findViewById(R.id.sign_patient_item_ill_name);
		TextView tv_ill_deep = (TextView)holder.view.findViewById(R.id.sign_patient_item_ill_deep);

		sign_patient_item_name_tv.setText(info.getNickname());
		tv_ill_name.setText(info.getIllness_type());
		tv_ill_deep.setText(info.getIllness_deep());
		mLoader.displayImage(info.getUser_img(), sign_patient_item_head_iv, imageOptions);

		return view;
	}

	class ViewHolder {
		View view;
	}
}
