/*
 * Shows two paged lists of RedPacket items on the two pages of a ViewPager, and each page has its
 * own CustomListView, adapter and backing list. Each list fetches pages through
 * TeamApi.getRedPackets, sending status "0" or "1", a page index and a page size of 6. A fetched
 * page waits in pendingFirstItems or pendingSecondItems until updateFirstList or updateSecondList
 * merges it into the shown list. One loadMode field tells both merge methods whether to replace or
 * append, and the latest loadFirstPage or loadSecondPage call sets it. initData and initListeners
 * use views that initViews looks up, so initViews has to run first.
 */
package com.velrerel.suns.doctor.main.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.utils.L;
import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.common.UserSession;
import com.velrerel.suns.doctor.main.adapter.RedPacketAdapter;
import com.velrerel.suns.doctor.main.api.TeamApi;
import com.velrerel.suns.doctor.main.bean.RedPacket;
import com.velrerel.suns.doctor.my.adapter.ViewPagerAdapter;
import com.velrerel.suns.doctor.widget.CustomListView;

import java.util.ArrayList;
import java.util.List;

public class RedPacketsListActivity extends BaseActivity {

	private TextView titleView;
	private ImageView backButton;
	private LinearLayout firstTab,secondTab;
	ImageView cursorView;

	private ViewPager pager;
	private List<View> pageViews;

	private View firstPageView,secondPageView;
	
	CustomListView firstListView,secondListView;
	private RedPacketAdapter firstAdapter, secondAdapter;
	private ArrayList<RedPacket> firstItems, secondItems;
	
	/**
	 * screenWidth comes from the display metrics in initData, and cursorOffset is how far the tab
	 * cursor image is shifted.
	 */
	int screenWidth, cursorOffset = 0,pageOffset = 0;
	private  int firstPageIndex=0,secondPageIndex=0;
	/**
	 * Page sizes are strings because getRedPackets takes the paging values as text.
	 */
	private  String firstPageSize="6",secondPageSize="6";
	// 0 = refresh, 1 = load more
	int loadMode = 0;
	/**
	 * Buffers that hold the latest fetched page for each list until the matching update method
	 * merges it into firstItems or secondItems.
	 */
	ArrayList<RedPacket> pendingFirstItems,pendingSecondItems;
	
	/**
	 * Set to true when a request for that list is issued.
	 */
	boolean firstLoading,secondLoading;
	
	@SuppressLint("HandlerLeak")
	Handler messageHandler = new RedPacketsHandler(this);
	
	/**
	 * Mode 0 resets the page index to 0 and any other mode advances it. For example, a refresh
	 * followed by two load-mores asks for pages 0, 1 and 2. The status argument "0" selects this
	 * list's set of red packets.
	 */
	private void loadFirstPage(int loadMode){
		this.loadMode = loadMode;
		if(this.loadMode == 0){
			firstPageIndex = 0;
		}else{
			firstPageIndex++;
		}
		firstLoading = true;
		TeamApi.getRedPackets(context, 
				UserSession.getAccount(context).getToken(), 
				"0", firstPageIndex+"", firstPageSize, 
				new FirstPageCallback(this));
	}

	/**
	 * The cast to Activity lets the finish task run on the UI thread even when it is called from a
	 * callback thread.
	 */
	private void finishLoading(CustomListView listView) {
		((Activity)context).runOnUiThread(new FirstListFinishTask(this, listView));
	}
	
	public void showMessage(String message){
		((Activity)context).runOnUiThread(new ShowMessageTask(this,message));
	}
	
	/**
	 * Works the same as loadFirstPage but uses secondPageIndex and status "1".
	 */
	private void loadSecondPage(int loadMode){
		this.loadMode = loadMode;
		if(this.loadMode == 0){
			secondPageIndex = 0;
		}else{
			secondPageIndex++;
		}
		secondLoading = true;
		TeamApi.getRedPackets(context, 
				UserSession.getAccount(context).getToken(), 
				"1", secondPageIndex+"", secondPageSize, 
				new SecondPageCallback(this));
	}

	/**
	 * Needs firstPageView and secondPageView, which initViews inflates. Page 0 is the first list,
	 * which matches the tab ids that onClick uses.
	 */
	private void initViewPager(){
		pager = (ViewPager)findViewById(R.id.my_recommends_pager);
		pageViews = new ArrayList<View>();
		pageViews.add(firstPageView);
		pageViews.add(secondPageView);
		pager.setAdapter(new ViewPagerAdapter(pageViews));
		pager.setCurrentItem(0);
		pager.setOnPageChangeListener(new PageChangeListener(this));
	}
	
	/**
	 * A zero translation puts the cursor image back at its starting position under the first tab.
	 */
	private void resetCursor(){
		cursorOffset = 0;
		Matrix matrix = new Matrix();
		matrix.postTranslate(cursorOffset, 0);
		cursorView.setImageMatrix(matrix);
	}
	
	/**
	 * A refresh replaces the whole list. A load-more appends the page, or, if the page came back
	 * empty, steps the index back and sets noData. For example, if page 2 is empty the index drops
	 * back to 1, so the next load-more asks for page 2 again. Either way the list view's refresh
	 * or load indicator is closed.
	 */
	final void updateFirstList(){
		if(loadMode == 0){
			firstItems.clear();
			firstItems.addAll(pendingFirstItems);
			firstAdapter.notifyDataSetChanged();
			firstListView.finishRefresh();
		}else if(loadMode == 1){
			if(pendingFirstItems.size() == 0){
				firstPageIndex--;
				firstListView.noData = true;
			}else{
				firstItems.addAll(pendingFirstItems);
				firstAdapter.notifyDataSetChanged();
			}
			firstListView.finishLoad();
		}
	}
	
	/**
	 * Same merge rules as updateFirstList, applied to the second list and its page index.
	 */
	final void updateSecondList(){
		if(loadMode == 0){
			secondItems.clear();
			secondItems.addAll(pendingSecondItems);
			secondAdapter.notifyDataSetChanged();
			secondListView.finishRefresh();
		}else if(loadMode == 1){
			if(pendingSecondItems.size() == 0){
				secondPageIndex--;
				secondListView.noData = true;
			}else{
				secondItems.addAll(pendingSecondItems);
				secondAdapter.notifyDataSetChanged();
			}
			secondListView.finishLoad();
		}
	}
	
	@Override
	public void initViews() {
		backButton = (ImageView)findViewById(R.id.back_button);
		titleView = (TextView)findViewById(R.id.title_view);
		
		firstTab = (LinearLayout)findViewById(R.id.first_tab);
		secondTab = (LinearLayout)findViewById(R.id.second_tab);
		cursorView = (ImageView)findViewById(R.id.cursor);
		
		firstPageView = View.inflate(context, R.layout.layout_redpackets_list, null);
		firstListView = (CustomListView)firstPageView.findViewById(R.id.first_list);
		
		secondPageView = View.inflate(context, R.layout.layout_redpackets_list, null);
		// Both pages inflate the same layout and look up the same id, which gives two separate
		// list instances.
		secondListView = (CustomListView)secondPageView.findViewById(R.id.first_list);
		
	}
	
	@Override
	public void initData() {
		titleView.setText("我的红包");
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		
		firstItems = new ArrayList<RedPacket>();
		secondItems = new ArrayList<RedPacket>();
		
		pendingFirstItems = new ArrayList<RedPacket>();
		pendingSecondItems = new ArrayList<RedPacket>();
		firstAdapter = new RedPacketAdapter(context, firstItems);
		firstListView.setAdapter(firstAdapter);
		firstListView.init();
		// Both lists start with a refresh right after their adapters are attached.
		loadFirstPage(0);
		
		secondAdapter = new RedPacketAdapter(context, secondItems);
		secondListView.setAdapter(secondAdapter);
		secondListView.init();
		loadSecondPage(0);
	}


	@Override
	public void initListeners() {
		backButton.setOnClickListener(this);
		firstTab.setOnClickListener(this);
		secondTab.setOnClickListener(this);
		
		firstListView.setOnRefreshListener(new FirstRefreshListener(this));
		firstListView.setOnLoadListener(new FirstLoadListener(this));
		secondListView.setOnRefreshListener(new SecondRefreshListener(this));
		secondListView.setOnLoadListener(new SecondLoadListener(this));
	}

	@Override
	public int getLayoutId() {
		return R.layout.layout_my_redpackets;
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.first_tab:
			pager.setCurrentItem(0);
			break;
		case R.id.second_tab:
			pager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			
			initViewPager();
			resetCursor();
		}catch(Exception ex){
			// Any failure during creation is caught and passed to L.e after L.writeLogs(true) instead of
			// propagating.
			L.writeLogs(true);
			L.e(ex);
		}
	}


	@Override
	public void onPause() {
		super.onPause();
		// The page name given to the analytics calls is the same in onPause and onResume, so each
		// visit is counted as one page.
		MobclickAgent.onPageEnd("RedPacketsListActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RedPacketsListActivity");
		MobclickAgent.onResume(this);
	}

}
