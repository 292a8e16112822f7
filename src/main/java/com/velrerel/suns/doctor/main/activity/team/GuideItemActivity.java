/*
 * Shows a paged list of chapters for one book, whose id, name and title arrive as intent extras,
 * and offers an order dialog with two ordering paths. loadData asks TeamApi for one page with a
 * callback object, and onDataLoaded merges whatever is then in pendingItems into items, the list
 * the adapter draws from, according to loadType. A refresh (type 0) restarts at page 0 and
 * replaces the list, while a load-more (type 1) appends the next page. The two order buttons start
 * OrderActivity for a result with request codes 1002 and 1003, and onActivityResult opens
 * WebTeachDataActivity with selectedInfo when either returns RESULT_OK. A one-shot Timer task is
 * scheduled in initData and cancelled in onDestroy.
 */
package com.velrerel.suns.doctor.main.activity.team;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.common.UserSession;
import com.velrerel.suns.doctor.community.model.ChapterInfo;
import com.velrerel.suns.doctor.main.adapter.GuideItemAdapter;
import com.velrerel.suns.doctor.main.api.TeamApi;
import com.velrerel.suns.doctor.widget.CustomListView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class GuideItemActivity extends BaseActivity {
	private Timer refreshTimer;
	private TimerTask refreshTask;
	private CustomListView listView;
	private ImageView backButton;
	private TextView titleText;
	private View dialogView;
	String titleName;
	private String bookName;
	String bookId;
	String bauthorId;
	/**
	 * Static, so the value is shared by every instance of this activity and outlives any single
	 * one; it is passed to OrderActivity under the "position" key.
	 */
	static String position;
	ChapterInfo selectedInfo;
	private GuideItemAdapter adapter;
	private ArrayList<ChapterInfo> items;
	private FrameLayout loadingLayout;
	private TextView orderBookButton;
	private TextView orderWithInfoButton;
	private ImageView dialogCloseButton;
	private AlertDialog orderDialog;
	/**
	 * pageIndex counts pages from 0. loadType 0 means refresh and 1 means load-more, and
	 * onDataLoaded reads it to decide how to merge.
	 */
	private int pageIndex = 0,pageSize=10,loadType=0;
	@SuppressLint("HandlerLeak")
	Handler handler = new ItemHandler(this);

	private AdapterView.OnItemClickListener itemClickListener = new ItemClickHandler(
			this);
	ArrayList<ChapterInfo> pendingItems; // 待处理

	/**
	 * Page number and size are sent as strings. Example: a refresh requests page 0, and two
	 * load-mores after it request pages 1 and 2.
	 */
	private void loadData(int loadType) {
		this.loadType = loadType;
		if (this.loadType == 0) {
			pageIndex = 0;
		} else {
			pageIndex++;
		}
		TeamApi.getBookChapters(context, pageIndex + "", pageSize + "", bookId,
				UserSession.getInstance(context).getUserId(),
				new LoadCallback(this));
	}

	public final void showMessage(String message) {
		this.runOnUiThread(new ShowMessageRunnable(this, message));
	}

	/**
	 * The dialog is built once and reused. Its content view is set after the first show(), because
	 * AlertDialog installs its own layout when first shown and would replace a view set earlier.
	 */
	final void showDialog() {
		if (orderDialog == null) {
			orderDialog = new AlertDialog.Builder(context).create();
			orderDialog.show();
			orderDialog.setContentView(dialogView);
		} else {
			orderDialog.show();
		}
	}

	/**
	 * A load-more that returns nothing undoes the page increment and sets noData. Example: page 2
	 * comes back empty, pageIndex drops to 1, and the next load-more asks for page 2 again. A
	 * refresh always replaces the list, even with an empty result, and any loadType other than 0
	 * or 1 changes nothing.
	 */
	final void onDataLoaded() {
		if (loadType == 0) {
			items.clear();
			items.addAll(pendingItems);
			adapter.notifyDataSetChanged();
			listView.onRefreshComplete();
		} else if (loadType == 1) {
			if (pendingItems.size() == 0) {
				pageIndex--;
				listView.noData = true;
			} else {
				items.addAll(pendingItems);
				adapter.notifyDataSetChanged();
			}
			listView.onLoadComplete();
		}
	}

	@Override
	public void initViews() {
		backButton = (ImageView) findViewById(R.id.common_back_btn);
		titleText = (TextView) findViewById(R.id.common_title_text);
		listView = (CustomListView) findViewById(R.id.activity_team_list_listview);
		loadingLayout = (FrameLayout) findViewById(R.id.activity_team_list_loading_layout);
		// Inflated once with no parent, so the same view and its three buttons are reused each
		// time showDialog runs.
		dialogView = View.inflate(context, R.layout.dialog_order, null);
		dialogCloseButton = (ImageView) dialogView
				.findViewById(R.id.dialog_order_close_btn);
		orderBookButton = (TextView) dialogView
				.findViewById(R.id.dialog_order_order_book_btn);
		orderWithInfoButton = (TextView) dialogView
				.findViewById(R.id.dialog_order_order_with_info_btn);
	}

	@Override
	public void initData() {
		loadingLayout.setVisibility(View.GONE);
		titleName = getIntent().getStringExtra("title_name");
		bookName = getIntent().getStringExtra("book_name");
		bookId = getIntent().getStringExtra("bid");
		bauthorId = getIntent().getStringExtra("bauthor_id");
		titleText.setText(titleName);
		// 设置刷新定时器
		refreshTimer = new Timer();
		refreshTask = new RefreshTask(this);
		// Scheduled with a delay only and no period, so the task runs once, 10 seconds after
		// initData.
		refreshTimer.schedule(refreshTask, 10000);
		pendingItems = new ArrayList<ChapterInfo>();
		items = new ArrayList<ChapterInfo>();
		adapter = new GuideItemAdapter(context, items);
		listView.setAdapter(adapter);
		// This only puts the list into its refreshing state; the data request itself is made by
		// loadData(0) in onResume.
		listView.startRefresh();
	}

	@Override
	public void initListeners() {
		backButton.setOnClickListener(this);
		listView.setOnItemClickListener(itemClickListener);
		dialogCloseButton.setOnClickListener(this);
		orderBookButton.setOnClickListener(this);
		orderWithInfoButton.setOnClickListener(this);
		listView.setOnRefreshListener(new RefreshListener(this));
		listView.setOnLoadListener(new LoadMoreListener(this));
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_team_list;
	}

	@Override
	public Context getContext() {
		return this;
	}

	/**
	 * Both request codes are handled the same way, forwarding whatever selectedInfo holds when the
	 * result arrives, together with the title.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1002) {
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle=new Bundle();
				bundle.putSerializable("info", selectedInfo);
				bundle.putString("title_name", titleName);
				ActivityHelper.gotoNextActivitySerializable(context,
						WebTeachDataActivity.class,bundle);
			}
		}
		if (requestCode == 1003) {
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle=new Bundle();
				bundle.putSerializable("info", selectedInfo);
				bundle.putString("title_name", titleName);
				ActivityHelper.gotoNextActivitySerializable(context,
						WebTeachDataActivity.class,bundle);
			}
		}

	}

	@Override
	public void onClick(View view) {
		Bundle bundle;
		switch (view.getId()) {
		case R.id.common_back_btn:
			finish();
			break;
		case R.id.dialog_order_close_btn:
			// The close and order buttons live inside dialogView, so they can only be clicked once
			// showDialog has created orderDialog.
			orderDialog.dismiss();
			break;
		case R.id.dialog_order_order_book_btn:
			bundle=new Bundle();
			// The book-only order sends type 56 without chapter info; the order below sends type
			// 57 and adds the selected info and position.
			bundle.putInt("type", 56);
			bundle.putString("book_id", bookId);
			bundle.putString("book_name", bookName);
			ActivityHelper.gotoNextActivitySerializableForResult(context,
					OrderActivity.class, bundle, 1002);
			orderDialog.dismiss();
			break;
		case R.id.dialog_order_order_with_info_btn:
			bundle=new Bundle();
			bundle.putInt("type", 57);
			bundle.putString("book_id", bookId);
			bundle.putSerializable("info", selectedInfo);
			bundle.putString("position", position);
			bundle.putString("book_name", bookName);
			ActivityHelper.gotoNextActivitySerializableForResult(context,
					OrderActivity.class, bundle, 1003);
			orderDialog.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer keeps the pending refresh task from running after the activity is
		// gone.
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GuideItemActivity"); 
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onResume() {
		// Runs on every resume, so coming back from another screen reloads page 0 and replaces the
		// list.
		loadData(0);
		super.onResume();
		MobclickAgent.onPageStart("GuideItemActivity");
		MobclickAgent.onResume(this);
	}

}
