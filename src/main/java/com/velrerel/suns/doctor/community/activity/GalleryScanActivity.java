/*
 * Displays a title-less, full-screen PicGallery of the images in the static imgUrls list and
 * finishes when an image is tapped. onCreate takes the "position" string extra as the first image
 * to show, inflates the layout and hands off to initView. initView initialises the singleton
 * ImageLoader with cached display options, stores the screen dimensions statically and binds
 * GalleryAdapter. Each adapter view is a MyImageView filled either by ImageLoader, for http or
 * file URIs, or by decoding a plain file path.
 */
package com.velrerel.suns.doctor.community.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.community.view.MyImageView;
import com.velrerel.suns.doctor.community.view.PicGallery;

import java.util.ArrayList;

/**
 * 画廊
 * 
 */
public class GalleryScanActivity extends Activity implements OnItemClickListener {

	private View parentView;
	private GalleryAdapter adapter;
	private PicGallery gallery;
	/**
	 * This list must be set before the activity launches. getCount calls size() on it with no null
	 * check.
	 */
	public static ArrayList<String> imgUrls;
	private ImageLoader loader;
	private DisplayImageOptions imageOptions;
	public static int screenWidth;
	public static int screenHeight;
	private Context context;
	private String currentPosition;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This has to come before setContentView, since Android rejects feature requests once
		// content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);  //隐藏标题栏
		context = this;
		currentPosition = getIntent().getStringExtra("position");
		parentView = View.inflate(context, R.layout.gallery_img_scan_activity, null);
		setContentView(parentView);
		initView();
 
	}

	/**初始化控件*/
	private void initView() {
		loader = ImageLoader.getInstance();
		loader.init(ImageLoaderConfiguration.createDefault(this));
		// With caching in memory and on disk, repeat views of the same URI avoid refetching.
		// unknow_head covers both failed loads and empty URIs.
		imageOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisk(true).showImageOnFail(R.drawable.unknow_head).
		showImageForEmptyUri(R.drawable.unknow_head).build();

		adapter = new GalleryAdapter();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
		// The display size is stored statically and refreshed on every initView call.
		screenWidth = dm.widthPixels; 
		screenHeight = dm.heightPixels; 
		gallery = (PicGallery) parentView.findViewById(R.id.gallery_scan_page_gallery);
		gallery.setAdapter(adapter);
		// A missing or non-numeric extra makes parseInt throw. For example, "0" selects the first
		// image.
		gallery.setSelection(Integer.parseInt(currentPosition));
		gallery.setOnItemClickListener(this);
	}

	/**画廊适配器*/
	private class GalleryAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return imgUrls.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// Loading happens only for freshly created views. When convertView is supplied, its
			// holder comes back from the tag and the view is returned unchanged.
			if(convertView == null){
				vh = new ViewHolder();
				vh.imageView = new MyImageView(context);
				vh.imageView.setLayoutParams(new Gallery.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				String imgUrl = imgUrls.get(position);
				if (imgUrls.get(position).startsWith("http")||imgUrls.get(position).startsWith("file")) {
					loader.displayImage(imgUrls.get(position), vh.imageView, imageOptions);
				}else {
					// If the file is missing or undecodable, decodeFile yields null and the view
					// shows nothing rather than unknow_head.
					Bitmap bm = BitmapFactory.decodeFile(imgUrls.get(position));
					vh.imageView.setImageBitmap(bm);
				}
			
				convertView = vh.imageView;
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}

			return convertView;
		}
		class ViewHolder{
		    ImageView imageView;
		}	
	}

	/**画廊监听器*/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tapping any picture ends the activity.
		finish();
	}
}
