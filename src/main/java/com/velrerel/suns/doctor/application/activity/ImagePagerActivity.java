/*
 * Shows each image address from the "image_urls" extra full screen, one per ViewPager page. Paging
 * starts at the "image_index" extra, and a text indicator is updated on every page change. The
 * adapter builds an ImageView for a page only when the pager asks for it and loads the image into
 * it through ImageLoaderHelper. initData relies on initView having already found pager and
 * indicator.
 */
package com.velrerel.suns.doctor.application.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.utils.ImageLoaderHelper;

import java.util.ArrayList;

/**
 * 图片查看: 全屏逐张显示 image_urls 中的图片(网络地址或 file://), 从第 image_index 张开始, 左右滑动切换
 */
public class ImagePagerActivity extends BaseActivity {

	private ViewPager pager;
	private TextView indicator;
	private ArrayList<String> urls;
	private DisplayImageOptions options;

	@Override
	public int getLayoutId() {
		return R.layout.image_detail_pager;
	}

	@Override
	public void initView() {
		pager = (ViewPager) findViewById(R.id.pager);
		indicator = (TextView) findViewById(R.id.indicator);
	}

	@Override
	public void initData() {
		// The caller must pass "image_urls": the adapter and showIndicator read urls with no null
		// check.
		urls = getIntent().getStringArrayListExtra("image_urls");
		// With memory and disk caching, a page the pager destroyed and rebuilds is served from
		// cache rather than fetched again.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		pager.setAdapter(new ImagePagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		// The indicator is set directly for the starting page. For example, index 2 of 5 passes 3
		// and 5 to viewpager_indicator.
		int index = getIntent().getIntExtra("image_index", 0);
		pager.setCurrentItem(index);
		showIndicator(index);
	}

	/** 当前第几张/共几张 */
	private void showIndicator(int position) {
		// position is zero-based, so 1 is added for display.
		indicator.setText(getString(R.string.viewpager_indicator, position + 1, urls.size()));
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(context);
			// The view must be in the container before it is returned, because isViewFromObject
			// treats the returned object as the page view.
			container.addView(image);
			ImageLoaderHelper.getInstance(context).displayImage(options, image, urls.get(position));
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view added in instantiateItem, so the pager holds only the pages it
			// keeps alive.
			container.removeView((View) object);
		}
	}
}
