/*
 * Shows a paged team list for the category passed in the intent, with a banner strip above it.
 * initData reads the "cat_info" and "team_id" extras, binds the adapter and asks for banners.
 * Every onResume calls loadData(0), and the refresh and load listeners also trigger loads.
 * onDataLoaded merges teamList into listData according to the mode chosen in loadData, and
 * loadMode and page are the state shared between those two methods.
 */
package com.velrerel.suns.doctor.main.activity.team;

import android.annotation.SuppressLint;
import android.app.Dialog;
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
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.common.UserSession;
import com.velrerel.suns.doctor.community.bean.ChapterInfo;
import com.velrerel.suns.doctor.main.adapter.BannerAdapter;
import com.velrerel.suns.doctor.main.adapter.TeamListAdapter;
import com.velrerel.suns.doctor.main.api.TeamApi;
import com.velrerel.suns.doctor.model.BannerInfo;
import com.velrerel.suns.doctor.regist.bean.CategoryInfo;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.StringUtils;
import com.velrerel.suns.doctor.widget.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

public class GuideActivity extends BaseActivity {
	ArrayList<BannerInfo> bannerList;
	private ImageView backButton, ownButton;
	private TextView titleText;
	CustomListView listView;
	private FrameLayout bannerContainer;
	private ViewFlow bannerFlow;
	private CircleFlowIndicator bannerIndicator;
	Dialog loadingDialog;
	ArrayList<ChapterInfo> teamList;
	private ArrayList<ChapterInfo> listData;
	private TeamListAdapter listAdapter;
	CategoryInfo category;
	/**
	 * Used only for the banner request.
	 */
	private String categoryId = "37";
	/**
	 * Pages are numbered from 0, and each request asks for pageSize items.
	 */
	private int page = 0;
	private int pageSize = 10;
	/**
	 * Mode 0 replaces the list and mode 1 appends to it. Because loadData sets the mode and
	 * onDataLoaded reads it, a second load started before the first result arrives changes how
	 * that first result is merged.
	 */
	private int loadMode = 0;
	private String teamId = "";

	@SuppressLint("HandlerLeak")
	Handler handler = new GuideHandler(this);

	/**
	 * Mode 0 resets page to 0, and any other mode moves to the next page. The request is made for
	 * the current user with teamId, and LoadDataCallback receives the result.
	 */
	private void loadData(int mode) {
		loadMode = mode;
		if (loadMode == 0) {
			page = 0;
		} else {
			page++;
		}
		TeamApi.getTeamList(context, String.valueOf(page),
				String.valueOf(pageSize), UserSession.getInstance(context)
						.getUserId(), teamId, new LoadDataCallback(this));
	}

	/**
	 * Mode 0 swaps in the whole of teamList and ends the refresh, while mode 1 appends it and ends
	 * the load-more.
	 */
	final void onDataLoaded() {
		if (loadMode == 0) {
			listData.clear();
			listData.addAll(teamList);
			listAdapter.notifyDataSetChanged();
			listView.onRefreshComplete();
		} else if (loadMode == 1) {
			// An empty page rolls page back, so a later load asks for the same page again.
			// Example: page 2 comes back empty, page returns to 1, and the next load requests 2.
			// noData is also set.
			if (teamList.size() == 0) {
				page--;
				listView.noData = true;
			} else {
				listData.addAll(teamList);
				listAdapter.notifyDataSetChanged();
			}
			listView.onLoadComplete();
		}
	}

	@Override
	public void initViews() {
		backButton = (ImageView) findViewById(R.id.back);
		ownButton = (ImageView) findViewById(R.id.team_guide_own);
		titleText = (TextView) findViewById(R.id.title);
		listView = (CustomListView) findViewById(R.id.guide_list);
		bannerFlow = (ViewFlow) findViewById(R.id.guide_banner);
		bannerIndicator = (CircleFlowIndicator) findViewById(R.id.guide_banner_indicator);
		bannerContainer = (FrameLayout) findViewById(R.id.guide_banner_container);
	}

	@Override
	public void initData() {
		// The "cat_info" extra must be present, because its name is read without a check.
		category = (CategoryInfo) getIntent().getSerializableExtra("cat_info");
		teamId = getIntent().getStringExtra("team_id");
		// A missing or empty team id becomes "0" before it is used in list requests.
		if(StringUtils.isEmpty(teamId)){
			teamId = "0";
		}
		titleText.setText(category.getName());
		ownButton.setImageResource(R.drawable.nav_btn_edit);
		bannerFlow.setFlowIndicator(bannerIndicator);
		teamList = new ArrayList<ChapterInfo>();
		listData = new ArrayList<ChapterInfo>();

		try {
			loadingDialog = DialogUtils.createLoadingDialog(context, "获取数据中");
			loadingDialog.show();
			TeamApi.getBanners(context, categoryId, new BannerCallback(this));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The adapter keeps the same listData list that onDataLoaded changes, so calling
		// notifyDataSetChanged is enough to refresh the list.
		listAdapter = new TeamListAdapter(context, listData);
		listView.setAdapter(listAdapter);
		listView.initialize();
	}

	@Override
	public void initListeners() {
		ownButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnRefreshListener(new GuideRefreshListener(this));
		listView.setOnLoadListener(new GuideLoadListener(this));
	}

	@Override
	public int getLayoutId() {

		return R.layout.act_teamguide;
	}

	@Override
	public Context getContext() {
		return GuideActivity.this;
	}

	private AdapterView.OnItemClickListener itemClickListener = new GuideItemClickListener(
			this);

	protected void showBanner() {
		// A null or empty banner list hides the whole banner container. Otherwise the flow's side
		// buffer is set to the banner count and automatic scrolling is started.
		if (null == bannerList || bannerList.size() == 0) {
			bannerContainer.setVisibility(View.GONE);
		} else {
			BannerAdapter mAdapter = new BannerAdapter(context, bannerList);
			bannerFlow.setAdapter(mAdapter.build(true));
			bannerFlow.setmSideBuffer(bannerList.size());
			bannerIndicator.setViewFlow(bannerFlow);
			bannerFlow.startAutoFlowTimer();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.team_guide_own:
			ActivityHelper.gotoNextActivity(context, GuideOwnActivity.class,
					(HashMap<String, String>) null);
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
		// The first page is reloaded on every resume, including after returning from
		// GuideOwnActivity.
		loadData(0);
		super.onResume();
		MobclickAgent.onPageStart("GuideActivity");
		MobclickAgent.onResume(this);
	}

}
