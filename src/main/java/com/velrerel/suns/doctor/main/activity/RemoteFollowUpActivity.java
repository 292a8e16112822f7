/*
 * Shows one follow-up record taken from the intent extra "hisi": the patient name, the diagnosis
 * text, and two grids of images. Each grid has its own ImageGridAdapter, and clicks on grid items
 * go to dedicated listeners. openImagePager opens ImagePagerActivity at a chosen index within a
 * list of image URLs.
 */
package com.velrerel.suns.doctor.main.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.application.activity.ImagePagerActivity;
import com.velrerel.suns.doctor.patient.view.NoScrollGridView;

import java.util.ArrayList;

public class RemoteFollowUpActivity extends BaseActivity{

	private TextView titleView, nameView,diagnosisView;
	private ImageView backButton;
	
	private NoScrollGridView imagesGrid,otherImagesGrid;
	private ImageGridAdapter imagesAdapter, otherImagesAdapter;
	
	FollowUpItem item;
	
	@Override
	public void initViews() {
		titleView = (TextView)findView(R.id.title_view);
		backButton = (ImageView)findView(R.id.back_button);
		
		nameView = (TextView)findView(R.id.patient_name_view);
		imagesGrid = (NoScrollGridView)findView(R.id.inspect_images);
		otherImagesGrid = (NoScrollGridView)findView(R.id.other_inspect_images);
		diagnosisView = (TextView)findView(R.id.remote_follow_up_remotes);
	}

	/**
	 * Sends the URL list under "image_urls" and the starting position under "image_index". For
	 * example, a position of 2 opens the viewer on the third URL.
	 */
	protected void openImagePager(int position, ArrayList<String> imagesUrls) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("image_urls", imagesUrls);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
	}

	@Override
	public void initData() {
		titleView.setText("随访详情");
		
		imagesAdapter = new ImageGridAdapter(this, this);
		otherImagesAdapter = new ImageGridAdapter(this, this);
		
		imagesGrid.setAdapter(imagesAdapter);
		otherImagesGrid.setAdapter(otherImagesAdapter);
		
		// The extra must hold a FollowUpItem, because the cast and the getters below depend on it.
		item = (FollowUpItem)getIntent().getSerializableExtra("hisi");
		nameView.setText(item.getName());
		// A null image list is skipped and leaves its grid empty. A non-null list is appended to
		// the adapter's items, and the adapter is told to redraw.
		if(item.getImages() != null){
			imagesAdapter.items.addAll(item.getImages());
			imagesAdapter.notifyDataSetChanged();
		}
		if(item.getOtherImages() != null){
			otherImagesAdapter.items.addAll(item.getOtherImages());
			otherImagesAdapter.notifyDataSetChanged();
		}
		
		diagnosisView.setText(item.getDiagnosis());
	}

	@Override
	public void initListeners() {
		backButton.setOnClickListener(this);
		imagesGrid.setOnItemClickListener(new FollowUpImageClickListener(this));
		otherImagesGrid.setOnItemClickListener(new FollowUpOtherImageClickListener(this));
	}

	@Override
	public int getLayoutId() {
		return R.layout.layout_remote_follow_up;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
}
