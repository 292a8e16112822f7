/*
 * Shows plan chat messages from the public chatInfos list, one row per message. Each row holds a
 * doctor half and a patient half, and only one of them is shown, chosen by the message's sender.
 * The isMore map records per position whether the text is expanded; a tap on the text switches it
 * between two lines and unlimited lines. Tapping the patient picture opens PatientInfoActivity.
 * The adapter also acts as a Comparator, so itemOrderByTime can sort chatInfos in place by numeric
 * add_time.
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
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.entity.PlanItemChatInfo;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.main.activity.PatientInfoActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class PLanReplyListAdapter extends BaseAdapter implements Comparator{

	private Context context;
	public ArrayList<PlanItemChatInfo> chatInfos;
	private ImageLoader loader;
	private DisplayImageOptions imageOptions;
	/**
	 * Maps list position to expanded state; getView adds a false entry for each position before
	 * binding, so the click handlers can unbox the stored value without a null check.
	 */
	private HashMap<Integer, Boolean> isMore;

	public PLanReplyListAdapter(Context context,ImageLoader loader,DisplayImageOptions imageOptions){
		super();
		this.context = context; 
		// Loader and options come from the caller and are not initialised here.
		this.loader = loader;
		this.imageOptions = imageOptions;
		isMore = new HashMap<Integer, Boolean>();
		chatInfos = new ArrayList<PlanItemChatInfo>();
	}
	
	@Override
	public int getCount() {
		return chatInfos.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.view_plan_reply_item, null);
			holder.view_doc_replay = convertView.findViewById(R.id.view_doc_replay);
			holder.view_pat_replay = convertView.findViewById(R.id.view_pat_replay);
			// Both halves use the same ids tv_content and iv_photo, so each lookup is scoped to
			// its own half.
			holder.tv_content_pat = (TextView) holder.view_pat_replay.findViewById(R.id.tv_content);
			holder.tv_content_doc = (TextView) holder.view_doc_replay.findViewById(R.id.tv_content);
			holder.iv_photo_pat = (ImageView) holder.view_pat_replay.findViewById(R.id.iv_photo);
			holder.iv_photo_doc = (ImageView) holder.view_doc_replay.findViewById(R.id.iv_photo);
			holder.iv_photo_pat.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens PatientInfoActivity through ActivityHelper, passing null as the last
					// argument.
					ActivityHelper.gotoNextActivity(context,PatientInfoActivity.class, null);
				}
			});
			holder.tv_content_pat.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// When a row is expanded (true), it collapses to 2 lines and stores false;
					// otherwise it expands to Integer.MAX_VALUE lines and stores true.
					if(isMore.get(position)){
						holder.tv_content_pat.setMaxLines(2);
						isMore.put(position, false);
					}else{
						holder.tv_content_pat.setMaxLines(Integer.MAX_VALUE);
						isMore.put(position, true);
					}
				}
			});
			holder.tv_content_doc.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(isMore.get(position)){
						holder.tv_content_doc.setMaxLines(2);
						isMore.put(position, false);
					}else{
						holder.tv_content_doc.setMaxLines(Integer.MAX_VALUE);
						isMore.put(position, true);
					}
				}
			});
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// A first-seen position starts collapsed; later binds keep whatever state was stored for
		// it.
		if(!isMore.keySet().contains(position)){
			isMore.put(position, false);
		}
		PlanItemChatInfo chatInfo = chatInfos.get(position);
		// Sender "0" shows the patient half and hides the doctor half; any other value does the
		// opposite. A null sender would throw.
		if(chatInfo.getSender().equals("0")){
			holder.view_doc_replay.setVisibility(View.GONE);
			holder.view_pat_replay.setVisibility(View.VISIBLE);
			holder.tv_content_pat.setText(chatInfo.getMsg());
			loader.displayImage(chatInfo.getImg(),holder.iv_photo_pat,imageOptions);
		}else{
			holder.view_doc_replay.setVisibility(View.VISIBLE);
			holder.view_pat_replay.setVisibility(View.GONE);
			holder.tv_content_doc.setText(chatInfo.getMsg());
			loader.displayImage(chatInfo.getImg(),holder.iv_photo_doc,imageOptions);
		}
		return convertView;
	}
	
	
	class ViewHolder{
		View view_doc_replay,view_pat_replay;
		ImageView iv_photo_doc,iv_photo_pat;
		TextView tv_content_doc,tv_content_pat;
	}

	/**
	 * Sorts chatInfos in place with this adapter's compare, oldest add_time first; the caller must
	 * refresh the adapter afterwards.
	 */
	public void itemOrderByTime(){
		if(chatInfos.size() > 0){
			for(int i = 0;i < chatInfos.size();i++){
				Collections.sort(chatInfos, this);
			}
		}
	}

	
	@Override
	public int compare(Object lhs, Object rhs) {
		PlanItemChatInfo chatInfoA = (PlanItemChatInfo) lhs;
		PlanItemChatInfo chatInfoB = (PlanItemChatInfo) rhs;
		// Integer.parseInt throws NumberFormatException when add_time is not a decimal integer.
		// For example, "100" against "40" gives 60, which is positive, so the first entry sorts
		// after the second and the order is ascending.
		int result = Integer.parseInt(chatInfoA.getAdd_time())-Integer.parseInt(chatInfoB.getAdd_time());
		return result;
	}
}
