/*
 * Manages the community activity tab: a process-wide singleton that binds a ListView with a
 * fixed-row adapter and tracks an auto-advancing page counter. The first getInstance() call
 * creates a Handler and a Timer whose task posts an empty message every 3 s after a 2 s delay.
 * Each message advances the static count modulo the size of arrayList. The page-change callback
 * resets count to the page after the visible one. Because count, arrayList, timer and mHandler are
 * static, every caller shares them.
 */
package com.velrerel.suns.doctor.community.view;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.velrerel.suns.doctor.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.taptwo.android.widget.CircleFlowIndicator;

public class SheQuActivityViewHelper implements ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener {

	private Fragment fragment;
	private Context context;
	/**
	 * The counter state is static and shared by all callers, so a later initView call replaces
	 * arrayList for the running timer as well.
	 */
	private static Handler mHandler;
	private static int count = 1;
	private static java.util.Timer timer;
	private CircleFlowIndicator indicator;

	private static ArrayList<View> arrayList;
	private static SheQuActivityViewHelper viewHelper;
	private ListView shequ_activity_ll;
	private MyListAdapter listAdapter;
	
	private ArrayList<JSONObject> jsonArray;
	
	private final String CATEGORY_ID = "39";
	private int reset = 1;
	private String listRows = "5";

	/**
	 * The Handler is created on the thread that makes the first call, so that thread needs a
	 * Looper, normally the main thread. The Timer is started only in this first call, and later
	 * calls just return the existing instance.
	 */
	public static synchronized SheQuActivityViewHelper getInstance() {
		if (viewHelper == null) {
			viewHelper = new SheQuActivityViewHelper();
			mHandler = new Handler() {
				public void handleMessage(Message msg) {
					// The timer's task thread only posts a message, so count is advanced on the
					// handler's thread. arrayList must already be filled by initView before the
					// first tick 2 s in, or the size lookup fails.
					synchronized (timer) {
						// For example, with three views, count values of 1, 2 and 3 give positions
						// 1, 2 and 0.
						int position = count++ % arrayList.size();
					}
				}
			};
			TimerTask task = new TimerTask() {
				public void run() {
					mHandler.sendEmptyMessage(0);
				}
			};
			timer = new java.util.Timer();
			timer.schedule(task, 2000, 3000); // 2s后启动任务，每3s执行一次
		}
		return viewHelper;
	}

	private SheQuActivityViewHelper() {
	}
	
	/**
	 * 设置数据
	 */
	@SuppressLint("NewApi")
	public void initView(View view, CircleFlowIndicator indicatore, Fragment fragment) {
		this.fragment = fragment;
		// initView needs a fragment that is attached, because getActivity() supplies the Context
		// used for every inflation.
		context = this.fragment.getActivity();
		this.indicator = indicatore;
		arrayList = new ArrayList<View>();
		shequ_activity_ll = (ListView) view.findViewById(R.id.shequ_activity_ll);
		shequ_activity_ll.setOnItemClickListener(this);
		listAdapter = new MyListAdapter();
		shequ_activity_ll.setAdapter(listAdapter);
		
		// Exactly three placeholder views are added, so the modulo in the handler never divides by
		// zero after initView.
		for (int i = 0; i < 3; i++) {
			View inflate = new View(context);
			inflate.setBackgroundResource(R.drawable.ic_launcher);
			arrayList.add(inflate);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int position, float arg1, int arg2) {
		// An offset of 0 means the pager has settled on a page. count becomes the next index, so
		// the following tick continues from the page after the one now shown.
		if (arg1 == 0) {
			System.out.println("\u5f53\u524d\u9875\u9762\u4f4d\u7f6e\uff1a" + position);
			count = position + 1;

		}
	}

	@Override
	public void onPageSelected(int arg0) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	class MyListAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			
			// The list always reports ten rows, whatever data the fragment holds.
			return 10;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			if(convertView == null){
				// A recycled row is returned as it is, so every row shows the same inflated
				// layout.
				convertView = View.inflate(context, R.layout.shequ_activity_list_item, null);
			}
			return convertView;
		}

	}

	class MyPagerAdapter extends PagerAdapter {
		private ArrayList<View> views;

		public MyPagerAdapter(ArrayList<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			((ViewPager) collection).addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView(views.get(position));
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

}
