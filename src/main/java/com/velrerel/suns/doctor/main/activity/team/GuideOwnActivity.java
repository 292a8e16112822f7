/*
 * Lists the chapters the signed-in user owns, in pages, using the same refresh and load-more
 * scheme as the book chapter list. loadData requests a page from TeamApi.getOwnBookChapters, keyed
 * by the session user's id, and onDataLoaded merges pendingItems into the adapter's items. The
 * title comes from a CategoryInfo extra, or a fixed label when the extra is absent. The first load
 * is started from initData, not from onResume, so returning to this screen does not reload it.
 */
package com.velrerel.suns.doctor.main.activity.team;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.model.AccountInfo;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.common.UserSession;
import com.velrerel.suns.doctor.community.model.ChapterInfo;
import com.velrerel.suns.doctor.main.adapter.TeamListAdapter;
import com.velrerel.suns.doctor.main.api.TeamApi;
import com.velrerel.suns.doctor.regist.bean.CategoryInfo;
import com.velrerel.suns.doctor.widget.CustomListView;

import java.util.ArrayList;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

public class GuideOwnActivity extends BaseActivity {
	private CustomListView listView;
	private ImageView backButton;
	private TextView titleText;
	private ViewFlow viewFlow;
	private CircleFlowIndicator flowIndicator;
	private AccountInfo account;
	private CategoryInfo catInfo;
	private TeamListAdapter adapter;
	private ArrayList<ChapterInfo> items;
	private FrameLayout loadingLayout;
	/**
	 * loadType 0 is a refresh from page 0, and 1 appends the next page of pageSize items.
	 */
	private int pageIndex = 0, pageSize = 10, loadType = 0;
	@SuppressLint("HandlerLeak")
	Handler handler = new OwnHandler(this);
	private AdapterView.OnItemClickListener itemClickListener = new OwnItemClickHandler(
			this);
	ArrayList<ChapterInfo> pendingItems; // 待处理

	/**
	 * account must already be set by initData, because its user id goes into every request.
	 * Example: a refresh asks for page "0" with size "10", and the next load-more asks for page
	 * "1".
	 */
	private void loadData(int loadType) {
		this.loadType = loadType;
		if (this.loadType == 0) {
			pageIndex = 0;
		} else {
			pageIndex++;
		}
		TeamApi.getOwnBookChapters(context, pageIndex + "", pageSize + "",
				account.getUserId(), new OwnLoadCallback(this));
	}

	public void showMessage(String message) {
		this.runOnUiThread(new OwnMessageRunnable(this, message));
	}

	/**
	 * An empty load-more page undoes the increment from loadData and sets noData, so the same page
	 * number is requested again next time. An empty refresh clears the list.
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
		viewFlow = (ViewFlow) findViewById(R.id.activity_team_list_gallery);
		flowIndicator = (CircleFlowIndicator) findViewById(R.id.activity_team_list_indicator);
		loadingLayout = (FrameLayout) findViewById(R.id.activity_team_list_loading_layout);
		// The loading overlay is hidden as soon as the views are found, so it is never shown by
		// this screen.
		loadingLayout.setVisibility(View.GONE);
	}

	@Override
	public void initData() {
		// The session object serves as the AccountInfo whose user id loadData sends.
		account = UserSession.getInstance(context);
		catInfo = (CategoryInfo) getIntent().getSerializableExtra("cat_info");
		if (catInfo == null) {
			titleText.setText("已拥有");
		} else {
			titleText.setText(catInfo.getName());
		}

		// Links the dot indicator to the view flow so the dots follow its current page.
		viewFlow.setFlowIndicator(flowIndicator);
		pendingItems = new ArrayList<ChapterInfo>();
		items = new ArrayList<ChapterInfo>();
		adapter = new TeamListAdapter(context, items);
		adapter.setSelectable(true);
		listView.setAdapter(adapter);
		listView.startRefresh();
		// Called last because onDataLoaded writes into items and the adapter, which must exist
		// before any response arrives.
		loadData(0);
	}

	@Override
	public void initListeners() {
		backButton.setOnClickListener(this);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnRefreshListener(new OwnRefreshListener(this));
		listView.setOnLoadListener(new OwnLoadMoreListener(this));
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_team_list;
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.common_back_btn:
			finish();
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
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GuideActivity"); 
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GuideActivity");
		MobclickAgent.onResume(this);
	}
}
