/*
 * A LinearLayout that shows one image for a talk item, with an optional "more" label. The
 * constructor obtains the shared ImageLoader, initializes it with default configuration, and
 * builds display options that cache in memory and on disk and fall back to a placeholder drawable.
 * initView finds the child views, shows or hides the label from moreImg, and loads the image only
 * when the view's tag equals the URL.
 */
package com.velrerel.suns.doctor.community.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velrerel.suns.doctor.R;

public class SunLifeTalkImageView extends LinearLayout{

	private View inflate;
	private Context context;
	private DisplayImageOptions imageOptions;
	private ImageView imageView;
	private TextView tvMore;
	private String imgUrl = null;
	/**
	 * Set moreImg before calling initView, because it is read only there.
	 */
	public boolean moreImg = false;

	private ImageLoader loader;

	public SunLifeTalkImageView(Context context) {
		super(context);
		loader = ImageLoader.getInstance();
		loader.init(ImageLoaderConfiguration.createDefault(context));
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在磁盘中
				.showImageOnFail(R.drawable.unknow_head).showImageForEmptyUri(R.drawable.unknow_head).build();
		this.context = context;
		inflate = View.inflate(context, R.layout.sun_life_talk_item_img_view, null);
		this.addView(inflate);

	}

	/**
	 * The caller must setTag(imgUrl) first. A null tag throws a NullPointerException, and a
	 * different tag leaves the previous image in place, so a recycled view does not start loading
	 * a URL that no longer belongs to it.
	 */
	public void initView(String imgUrl) {
		this.imgUrl = imgUrl;
		imageView = (ImageView) inflate.findViewById(R.id.sun_life_talk_item_iv);
		tvMore = (TextView) inflate.findViewById(R.id.tv_more);
		if (moreImg) {
			tvMore.setVisibility(View.VISIBLE);
		} else {
			tvMore.setVisibility(View.GONE);
		}
		if (getTag().equals(imgUrl))
			loader.displayImage(imgUrl, imageView, imageOptions);
	}

}
