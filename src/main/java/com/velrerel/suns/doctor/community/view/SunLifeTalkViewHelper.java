/*
 * Runs a paged list of forum posts inside a fragment. A single shared instance binds to a
 * CustomListView, asks the server for pages of posts, turns the JSON reply into ForumDetailInfo
 * objects and passes them to the adapter through a Handler. initView(View, Fragment) must run
 * first, because it sets the context, adapter and listeners that every request relies on.
 * Pull-to-refresh fetches page 0 and replaces the list, while load-more fetches the next page and
 * appends it. The loadType field is written by each request and read later by the Handler and the
 * completion code, so it tells them which of the two the latest request was.
 */
package com.velrerel.suns.doctor.community.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.community.activity.SunLifeTalkContentActivity;
import com.velrerel.suns.doctor.community.adapter.MyTalkListAdapter;
import com.velrerel.suns.doctor.community.control.RequestData;
import com.velrerel.suns.doctor.community.entity.ForumDetailInfo;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.helper.UserHelper;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;
import com.velrerel.suns.doctor.widget.CustomListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class SunLifeTalkViewHelper implements
		AdapterView.OnItemClickListener {
	protected static final String TAG = SunLifeTalkViewHelper.class
			.getSimpleName();
	/**
	 * Created once by getInstance and kept afterwards; each call to initView replaces its context,
	 * views and adapter.
	 */
	private static SunLifeTalkViewHelper viewHelper;

	private DisplayImageOptions imageOptions;
	private ImageLoader loader;
	/**
	 * Zero-based page index. It is reset to 0 on refresh, raised before each load-more request and
	 * lowered again if that page returns no data.
	 */
	private int page = 0;
	private int pageSize = 10;
	private CustomListView sun_life_talk_ll;
	private Context context;
	/**
	 * 0 means refresh and 1 means load-more. A newer request overwrites it before an older reply
	 * is handled, and that changes how the older reply is applied.
	 */
	private int loadType = 0;
	/**
	 * Holds only the most recently parsed page. Each successful reply replaces it, and updatData
	 * then copies it into the adapter.
	 */
	private ArrayList<ForumDetailInfo> detailInfos;

	private MyTalkListAdapter listAdapter;

	private static final int LOAD_DATA = 1001;
	private static final int DATA_NO_MORE = 1002;

	private Dialog loadingDialog;

	/**************************************************************
	 * 数据处理
	 ***************************************************************/
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Parsed results reach the adapter through messages, so the adapter is changed on the
			// Handler's thread and not inside the HTTP callback.
			switch (msg.what) {
			case LOAD_DATA:
				updatData();
				break;
			case DATA_NO_MORE:
				// A failed refresh empties the list. A failed load-more rolls the counter back: if
				// page 2 comes back empty, page returns to 1, so the next load-more asks for page
				// 2 again.
				if (loadType == 0) {
					listAdapter.detailInfos.clear();
					listAdapter.notifyDataSetChanged();
				} else {
					page--;
				}
				break;
			}
		}
	};

	private SunLifeTalkViewHelper() {

	};

	/**
	 * Synchronized so that two threads calling at the same time still create only one instance.
	 */
	public static synchronized SunLifeTalkViewHelper getInstance() {
		if (viewHelper == null) {
			viewHelper = new SunLifeTalkViewHelper();
		}
		return viewHelper;
	}

	@SuppressLint("NewApi")
	public void initView(View view, Fragment fragment) {
		this.context = fragment.getActivity();
		loader = ImageLoader.getInstance();
		// Sets up the shared image loader with the default configuration for this context.
		loader.init(ImageLoaderConfiguration.createDefault(context));
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true)
				.showImageOnFail(R.drawable.unknow_head)
				.showImageForEmptyUri(R.drawable.unknow_head).build();

		initView(view);
		initLisener();
		initData();
	}

	private void initView(View view) {
		sun_life_talk_ll = (CustomListView) view
				.findViewById(R.id.sun_life_talk_ll);
	}

	private void initLisener() {
		listAdapter = new MyTalkListAdapter(context);
		sun_life_talk_ll.setOnItemClickListener(this);
		sun_life_talk_ll.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				requestBBSData(0);
			}
		});
		sun_life_talk_ll.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				requestBBSData(1);
			}
		});
		sun_life_talk_ll.setAdapter(listAdapter);
		// Shows the refresh indicator before initData starts the first request.
		sun_life_talk_ll.showRefreshing();

	}

	private void initData() {
		// Must be created before the first request, because every request callback dismisses this
		// dialog, including callbacks for later refreshes.
		loadingDialog = DialogUtils.createLoadingDialog(context, "加载数据");
		loadingDialog.show();
		requestBBSData(0);
	}

	private void requestBBSData(final int type) {
		loadType = type;
		// Worked case: a refresh sets page to 0; three load-mores after it request pages 1, 2 and
		// 3.
		if (loadType == 0) {
			page = 0;
		} else {
			page++;
		}
		RequestData.requestDataForumList(context, String.valueOf(page),
				String.valueOf(pageSize), UserHelper.getUserInfo(context)
						.getId(), new HttpUtils.CallBack() {

					@Override
					public void onRequestComplete(String result) {
						loadingDialog.dismiss();
						String resultCode;
						try {
							// If the code cannot be read from the reply, it is treated as a
							// connection failure: the list indicator is finished, a toast is shown
							// and nothing else is done.
							resultCode = JsonUtils.getValueForKey(result, "code");
						} catch (Exception e) {
							listViewComplete(sun_life_talk_ll);
							showInfo("连接服务器失败");
							return;
						}
						// Only the code "1" counts as success; any other value marks noData and
						// sends DATA_NO_MORE.
						if (resultCode.equals("1")) {
							sun_life_talk_ll.noData = false;
							detailInfos = new ArrayList<ForumDetailInfo>();
							String data = JsonUtils.getValueForKey(result,
									"data");
							ArrayList<JSONObject> jsonArray = JsonUtils
									.getStringFromJsonArray(JsonUtils
											.getValueForKey(data, "Data"));
							// Each array element becomes one ForumDetailInfo built from sixteen
							// string fields, passed to the constructor in a fixed order.
							for (int i = 0; i < jsonArray.size(); i++) {
								ForumDetailInfo detailInfo = new ForumDetailInfo(
										JsonUtils.getValueForKey(
												jsonArray.get(i), "id"),
										JsonUtils.getValueForKey(
												jsonArray.get(i), "forum_title"),
										JsonUtils.getValueForKey(
												jsonArray.get(i), "uid"),
										JsonUtils.getValueForKey(
												jsonArray.get(i), "uname"),
										JsonUtils.getValueForKey(
												jsonArray.get(i), "fimgs"),
										JsonUtils.getValueForKey(
												jsonArray.get(i),
												"forum_status"),
										JsonUtils.getValueForKey(
												jsonArray.get(i), "uimg"),
										JsonUtils.getValueForKey(
												jsonArray.get(i), "forum_text"),
										JsonUtils.getValueForKey(
												jsonArray.get(i), "add_time"),

										JsonUtils.getValueForKey(
												jsonArray.get(i), "is_zan"),
										JsonUtils.getValueForKey(
												jsonArray.get(i), "status"),
										JsonUtils.getValueForKey(
												jsonArray.get(i),
												"collect_count"),
										JsonUtils.getValueForKey(
												jsonArray.get(i),
												"Reply_count"),
										JsonUtils.getValueForKey(
												jsonArray.get(i),
												"Unread_count"),
										JsonUtils.getValueForKey(
												jsonArray.get(i), "is_keep"),
										JsonUtils.getValueForKey(
												jsonArray.get(i), "check_zan"));
								detailInfos.add(detailInfo);
							}
							mHandler.sendEmptyMessage(LOAD_DATA);
						} else {
							sun_life_talk_ll.noData = true;
							mHandler.sendEmptyMessage(DATA_NO_MORE);
						}
						// Runs in both branches after the message is sent, and finishes the
						// refresh or load-more indicator on the activity's UI thread.
						listViewComplete(sun_life_talk_ll);
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions are offset by one, so position 1 maps to index 0 of the adapter's list.
		ForumDetailInfo detailInfo = listAdapter.detailInfos.get(position - 1);
		Intent intent = new Intent(context, SunLifeTalkContentActivity.class);
		intent.putExtra("detailInfo", detailInfo);
		Bundle bundle = new Bundle();
		bundle.putSerializable("detailInfo", detailInfo);
		// The post is handed to the detail screen as a Serializable entry under the key
		// "detailInfo".
		ActivityHelper.gotoNextActivitySerializable(context,
				SunLifeTalkContentActivity.class, bundle);
	}

	/**
	 * A refresh clears the list first so page 0 replaces it; a load-more appends the new page
	 * after the posts already shown.
	 */
	private void updatData() {
		if (loadType == 0) {
			listAdapter.detailInfos.clear();
		}
		listAdapter.detailInfos.addAll(detailInfos);
		listAdapter.notifyDataSetChanged();
	}

	private void showInfo(final String msg) {
		// The context comes from fragment.getActivity(), which is why it can be cast to Activity
		// here.
		Activity activity = (Activity) context;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Reads loadType at the moment the runnable runs, so it finishes whichever indicator matches
	 * the latest request type.
	 */
	private void listViewComplete(final CustomListView customListView) {
		Activity activity = (Activity) context;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loadType == 0) {
					customListView.onRefreshComplete();
				} else {
					customListView.onLoadMoreComplete();
				}
			}
		});
	}
}
