/*
 * Fills a caller-supplied LinearLayout with one inflated patient row per ItemPatientInfo, all in
 * the constructor, and keeps no adapter. For each row it shows the picture, nickname, illness
 * type, city, sex and age, and marks the row by complete_status. A list of zero size hides the
 * container; otherwise the container is cleared first so repeated construction does not stack
 * rows.
 */
package com.velrerel.suns.doctor.main.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.entity.ItemPatientInfo;

import java.util.ArrayList;

/**
 * 
 * @category 推送历史里的内部viewHandler
 *
 */
public class ItemViewHandler {
	/**
	 * Row currently being built; it is replaced on each loop pass and is what initView reads from.
	 */
	private View view;
	private ImageView item_photo;
	private TextView patien_name;
	private TextView  patien_ill_type;
	private TextView patient_location;
	private TextView  patient_sex;
	private TextView  patien_age;
	private LinearLayout  coverView;
	private ImageView iv_check_bg;
	private Context context;
	private DisplayImageOptions imageOptions;
	/**
	 * Container that receives the rows; it comes from the caller and is changed in place.
	 */
	private LinearLayout chat_ll;
	
	public ItemViewHandler(Context context,ArrayList<ItemPatientInfo> pat_infos,ImageLoader loader,DisplayImageOptions imageOptions,LinearLayout ll_chat){
		this.chat_ll=ll_chat;
		this.context=context;
		// imageOptions must be stored before initData runs, because initData passes them to
		// displayImage.
		this.imageOptions=imageOptions;
		initData(pat_infos,loader);
	}
	
	/**
	 * Must run right after each inflate, since every field is taken from the current view.
	 */
	private void initView(){
		item_photo=(ImageView) view.findViewById(R.id.iv_push_history_replay_pat_header);
		patien_name=(TextView) view.findViewById(R.id.item_patien_name);
		patien_age=(TextView) view.findViewById(R.id.item_patient_age);
		patien_ill_type=(TextView) view.findViewById(R.id.item_patient_ill_type);
		patient_sex=(TextView) view.findViewById(R.id.item_patient_sex);
		patient_location=(TextView) view.findViewById(R.id.item_patient_location);
		coverView=(LinearLayout) view.findViewById(R.id.tv_push_history);
		iv_check_bg=(ImageView) view.findViewById(R.id.iv_check_box_gb);
		
	}
	private void initData(ArrayList<ItemPatientInfo> pat_infos, ImageLoader loader) {
		// With zero patients the container is hidden and nothing is inflated.
		if(pat_infos.size()==0){
			chat_ll.setVisibility(View.GONE);
		}else{
			// Rows from an earlier call are removed before the new ones are added.
			chat_ll.removeAllViews();
			for(int i=0;i<pat_infos.size();i++){
				// show at most three patients
				if(i==3){
					// Return leaves initData entirely; for example, with 5 patients only indexes 0
					// to 2 are added.
					return;
				}
				view=View.inflate(context, R.layout.item_push_history_push_pat, null);
				initView();
				// complete_status "0" hides the cover and shows the normal circle; any other value
				// shows the cover and the pressed circle. A null status would throw here.
				if(pat_infos.get(i).getComplete_status().equals("0")){
					coverView.setVisibility(View.GONE);
					iv_check_bg.setBackgroundResource(R.drawable.circle_select_normal);
				}else{
					coverView.setVisibility(View.VISIBLE);
					iv_check_bg.setBackgroundResource(R.drawable.circle_select_press);
				}
				loader.displayImage(pat_infos.get(i).getUser_img(), item_photo, imageOptions);
				patien_name.setText(pat_infos.get(i).getNickname());
				patien_ill_type.setText(pat_infos.get(i).getIllness_type());
				patient_location.setText(pat_infos.get(i).getCity_name());
				patient_sex.setText(pat_infos.get(i).getUser_sex());
				patien_age.setText(pat_infos.get(i).getAge());
				chat_ll.addView(view);
			}
		}
	}
}
