/*
 * Runs the community screen: a row of category tabs over either an advert carousel with a paged
 * news list or a forum view. On each resume it resets the tab list to three fixed tabs from the
 * user's advert info, requests the full category list, and loads content for the current tab.
 * Request callbacks parse JSON into shared lists and post message codes to mHandler, which then
 * updates the tab row, the carousel or the news list. A slide-down panel moves categories between
 * selected and unselected grids, and hiding it after an edit saves the chosen ids locally and on
 * the server. Drags and arrow clicks open or close the panel but are ignored while its slide
 * animation runs.
 */
package com.velrerel.suns.doctor.main.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.community.activity.SunLifeNewsContentActivity;
import com.velrerel.suns.doctor.community.activity.SunLifeTalkSendActivity;
import com.velrerel.suns.doctor.community.adapter.CircleFlowAdapter;
import com.velrerel.suns.doctor.community.adapter.ContentAdapter;
import com.velrerel.suns.doctor.community.adapter.NavigationSelectedAdapter;
import com.velrerel.suns.doctor.community.adapter.NavigationUnselectedAdapter;
import com.velrerel.suns.doctor.community.control.RequestData;
import com.velrerel.suns.doctor.community.entity.AdvertContentInfo;
import com.velrerel.suns.doctor.community.entity.AdvertInfo;
import com.velrerel.suns.doctor.community.entity.NavigationContentInfo;
import com.velrerel.suns.doctor.community.entity.NavigationInfo;
import com.velrerel.suns.doctor.community.view.SunLifeTalkViewHelper;
import com.velrerel.suns.doctor.entity.UserInfo;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.helper.DataHelper;
import com.velrerel.suns.doctor.helper.UserHelper;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils.CallBack;
import com.velrerel.suns.doctor.widget.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

/**
 * @ClassName: CommunityFragment
 * @Description: 社区页面
 */
@SuppressLint("HandlerLeak")
public class CommunityFragment extends Fragment implements
		View.OnClickListener, OnTouchListener {

	/**
	 * Values of currentItem: BBS_ITEM shows the forum view and NOT_BBS_ITEM shows the carousel
	 * plus news list, as chosen in initItemContentData.
	 */
	private static final int BBS_ITEM = 1;
	private static final int NOT_BBS_ITEM = 2;
	/**
	 * These three ids are static and not final: they start as negative placeholders and
	 * loadDefaultItemData overwrites them with category ids from the user's advert info, so later
	 * instances start from the last resolved values.
	 */
	private static String NEWS_ID = "-1";//新闻
	private static String ACTIVITY_ID = "-2";//活动
	private static String BBS_ID = "-3";//论坛
	/**
	 * Message codes posted to mHandler by the request callbacks so the matching view update runs
	 * in handleMessage.
	 */
	private static final int ADVERT_ITEM = 3;
	private static final int GET_NAVIGATION_ITEM = 4;
	private static final int GET_NAVIGATION_CONTENT = 5;

	private View view;

	private Context context;

	/**
	 * 
	 * selectedAdapter.currentItemId:当前的选中项id currentItemId：当前展示的业务id
	 * selectedListIdStr：存到本地的一系列选中项id
	 * currentItemValue：当前展示栏目业务的名称
	 *          
	 */
	private Button btnPost;
	/**
	 * Shared image loader, initialised in onCreate and handed to ContentAdapter together with
	 * imageOptions.
	 */
	private ImageLoader loader;
	private DisplayImageOptions imageOptions;
	private CircleFlowIndicator indicator;
	private ViewFlow sun_life_news_viewFlow;
	private View sun_life_talk;
	public LayoutInflater mInflater;
	/**
	 * Set by the add and delete grid listeners; hiding the panel only builds and saves the id
	 * string while this is true, then clears it.
	 */
	private boolean isEdit = false;
	private TextView tv_title;
	private View iv_community_push_down;
	private View iv_community_push_up;
	private RelativeLayout ll_community_push;
	/**
	 * Id of the tab being shown; compared with each tab view's tag to highlight it, and with
	 * BBS_ID to choose the forum layout.
	 */
	private String currentItemId;
	/**
	 * Title of the highlighted tab, captured in loadSunlifeItemTitleView and passed as item_name
	 * when a news item is opened.
	 */
	private String currentItemValue;
	/**
	 * Comma-separated category ids read from local storage, or the user's cart id when none is
	 * stored; hiding the panel compares the new id string with it to decide whether to save.
	 */
	private String selectedListIdStr;

	/**
	 * Holds BBS_ITEM or NOT_BBS_ITEM and is set again by loadContentType on every tab change.
	 */
	private int currentItem;
	private View sun_life_news;
	private LinearLayout ll_community_bbs_content;
	private LinearLayout ll_community_content;
	private GridView gv_community_unselected_item;
	private GridView gv_community_selected_item;

	private LinearLayout ll_community_navigation_items;
	private View llcommunity_custom_content;
	private SunLifeTalkViewHelper sunLifeTalk;

	/**
	 * One-based page number sent with news requests: reset to 1 on refresh, incremented on
	 * load-more, and moved back by one when a load-more page comes back empty.
	 */
	private int page = 0;
	/**
	 * Page size sent with every news request.
	 */
	private int pageItemCount = 10;
	private CustomListView lv_sun_life_news;
	private ContentAdapter contentAdapter;
	private NavigationUnselectedAdapter unselectedAdapter;
	private NavigationSelectedAdapter selectedAdapter;
	private UserInfo userInfo;
	/**
	 * Advert entries from the stored user info, scanned by title in loadDefaultItemData and passed
	 * into each NavigationInfo built from the category list.
	 */
	private ArrayList<AdvertInfo> advertInfoList;
	/**
	 * Tabs shown in the row: loadDefaultItemData fills it with the three fixed tabs and
	 * loadNavigationItemData appends the user's chosen categories after them; the selected grid
	 * adapter holds this same list.
	 */
	private ArrayList<NavigationInfo> itemSelectedList;
	/**
	 * Adverts parsed from the last advert response, read by loadAdvertView.
	 */
	private ArrayList<AdvertContentInfo> advertContentList;
	/**
	 * Backing list of contentAdapter; it is cleared and refilled in place, so the instance must
	 * never be replaced.
	 */
	private ArrayList<NavigationContentInfo> navigationContentInfoList;
	/**
	 * Holds only the page parsed by the last news callback until loadContentView merges it into
	 * navigationContentInfoList.
	 */
	private ArrayList<NavigationContentInfo> tempContentList;
	/**
	 * 0 for refresh, 1 for load-more; stored here because loadContentView reads it later, when the
	 * handler message arrives.
	 */
	private int loadType = 0;
	/**
	 * Category whose news is being loaded; the refresh and load-more listeners reuse it, and
	 * initItemContentData replaces it only when the current id matches a selected tab.
	 */
	private NavigationInfo navInfo;
	/**
	 * Every category from the last successful category request; loadNavigationItemData derives the
	 * selected and unselected lists from it.
	 */
	private ArrayList<NavigationInfo> itemAllList;
	private ArrayList<NavigationInfo> itemUnSelectedList;
	/**
	 * Advert id of the entry whose title contains 首页, used when the current category has no advert
	 * id of its own.
	 */
	private String defaultAdvertId;
	/**
	 * Both flags must be true before loadingDialog is dismissed, so whichever of the advert and
	 * news callbacks finishes second closes it.
	 */
	private boolean advertDataCompelete = false;
	private boolean contentDataConmelete = false;
	private Dialog loadingDialog;

	/** 按下时手指在Y轴上的坐标 */
	float startYLocation = 0;
	/**当前手指在Y轴上的坐标*/
	float currentYLocation =0;
	/**
	 * Creates the loader, image options and all shared lists before onCreateView, because initView
	 * hands these same list instances to the adapters.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		mInflater = LayoutInflater.from(getActivity());
		loader = ImageLoader.getInstance();
		// Initialises the singleton loader with the default configuration on every creation of the
		// fragment.
		loader.init(ImageLoaderConfiguration.createDefault(getActivity()));

		// Images are cached in memory and on disk, and unknow_head is shown both on load failure
		// and for an empty URI.
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).showImageOnFail(R.drawable.unknow_head)
				.showImageForEmptyUri(R.drawable.unknow_head).build();
		userInfo = UserHelper.getUserInfo(context);
		// With no stored user info advertInfoList stays null here.
		if (userInfo != null ) {
			advertInfoList = userInfo.getAdvertInfoList();
		}
		// Starts on the news tab; NEWS_ID is still the placeholder on first creation, which
		// loadDefaultItemData later swaps for the resolved id.
		currentItem = NOT_BBS_ITEM;
		currentItemId = NEWS_ID;

		// Created once per fragment; the adapters keep these references, so later code clears and
		// refills them instead of assigning new lists.
		itemAllList = new ArrayList<NavigationInfo>();
		itemSelectedList = new ArrayList<NavigationInfo>();
		itemUnSelectedList = new ArrayList<NavigationInfo>();
		advertContentList = new ArrayList<AdvertContentInfo>();
		tempContentList = new ArrayList<NavigationContentInfo>();
		navigationContentInfoList = new ArrayList<NavigationContentInfo>();
		navInfo=new NavigationInfo();
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so layout parameters of the root come only from the layout
		// file.
		view = inflater.inflate(R.layout.fragment_community, null);
		initView();
		initListener();
		return view;
	}

	/**
	 * Order matters: loadDefaultItemData resets the tab list to the three fixed tabs and resolves
	 * the ids, and loadContentType then searches that list for currentItemId; the category
	 * request's result is applied later through mHandler, appending the user's categories.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so the analytics page is timed while the fragment is
		// visible.
		MobclickAgent.onPageStart("CommunityFragment");
		sun_life_news_viewFlow.setFlowIndicator(indicator);
		loadDefaultItemData();
		initAllItemData();
		loadContentType(currentItemId);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CommunityFragment");
	}

	/**
	 * 获得控件
	 */
	public void initView() {
		btnPost = (Button) view.findViewById(R.id.btn_post);
		tv_title=(TextView)view.findViewById(R.id.tv_title);
		iv_community_push_down = view
				.findViewById(R.id.iv_community_push_down);
		iv_community_push_up = view.findViewById(R.id.iv_community_push_up);
		llcommunity_custom_content = view
				.findViewById(R.id.llcommunity_custom_content);
		gv_community_unselected_item = (GridView) view
				.findViewById(R.id.gv_community_unselected_item);
		gv_community_selected_item = (GridView) view
				.findViewById(R.id.gv_community_selected_item);
		unselectedAdapter = new NavigationUnselectedAdapter(getActivity(),
				itemUnSelectedList, sunlifeAddItemClickListener);
		selectedAdapter = new NavigationSelectedAdapter(getActivity(),
				itemSelectedList, currentItemId, sunlifeDeleteItemClickListener);
		gv_community_unselected_item.setAdapter(unselectedAdapter);
		gv_community_selected_item.setAdapter(selectedAdapter);

		ll_community_navigation_items = (LinearLayout) view
				.findViewById(R.id.ll_community_navigation_items);
		ll_community_push = (RelativeLayout) view
				.findViewById(R.id.rl_push_show);
		ll_community_content = (LinearLayout) view
				.findViewById(R.id.ll_community_content);
		sun_life_news = View.inflate(context, R.layout.sun_life_news, null);
		ll_community_content.addView(sun_life_news);
		indicator = (CircleFlowIndicator) sun_life_news
				.findViewById(R.id.sun_life_news_flowIndicator);
		sun_life_news_viewFlow = (ViewFlow) sun_life_news
				.findViewById(R.id.sun_life_news_viewFlow);
		contentAdapter = new ContentAdapter(context, loader, imageOptions,
				navigationContentInfoList);
		lv_sun_life_news = (CustomListView) sun_life_news
				.findViewById(R.id.lv_sun_life_news);
		lv_sun_life_news.setAdapter(contentAdapter);
		// Shows the list's refreshing state until the first news callback reaches loadContentView
		// and calls onRefreshComplete.
		lv_sun_life_news.showRefreshing();
		sun_life_talk = View.inflate(context, R.layout.sun_life_talk, null);
		ll_community_bbs_content = (LinearLayout) view
				.findViewById(R.id.ll_community_bbs_content);
	}

	/**
	 * 监听
	 */
	private void initListener() {
		ll_community_push.setOnTouchListener(this);
		btnPost.setOnClickListener(this);
		iv_community_push_down
				.setOnClickListener(showOrHideSunlifeItemClickListener);
		iv_community_push_up
				.setOnClickListener(showOrHideSunlifeItemClickListener);
		llcommunity_custom_content.setOnTouchListener(this);
		lv_sun_life_news.setOnItemClickListener(itemClickListener);
		lv_sun_life_news
				.setOnRefreshListener(new CustomListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						loadContentData(navInfo, 0);
					}
				});
		lv_sun_life_news
				.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						loadContentData(navInfo, 1);
					}
				});
	}

	/**
	 * The shared animationListener clears isClick while the slide runs; visibility is set right
	 * after the animation starts so the view ends up gone.
	 */
	private void hideCustomItem(View view) {
		Animation hiddenAction = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slide_out_top);
		hiddenAction.setAnimationListener(animationListener);
		view.startAnimation(hiddenAction);
		view.setVisibility(View.GONE);
	}

	/**
	 * Mirror of hideCustomItem using the slide-in animation and ending with the view visible.
	 */
	private void showCustomItem(View view) {
		Animation shownAction = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slide_in_top);
		shownAction.setAnimationListener(animationListener);
		view.startAnimation(shownAction);
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * 获取所有的栏目
	 */
	private void initAllItemData(){
		RequestData.requestDateGetNavigationItem(getActivity(),new CallBack() {
			@Override
			public void onRequestComplete(String result) {
				String code =null;
				try {
					code = JsonUtils.getValueForKey(result, "code");
				} catch (Exception e) {
					showInfo("连接服务器失败");
					return;
				}
				if(code.equals("1")){
					String data=JsonUtils.getValueForKey(result, "data");
					ArrayList<JSONObject> re_list=JsonUtils.getStringFromJsonArray(data);
					itemAllList.clear();
					for(int i=0;i<re_list.size();i++){
						NavigationInfo info=new NavigationInfo(re_list.get(i),advertInfoList);
						itemAllList.add(info);
					}		
					mHandler.sendEmptyMessage(GET_NAVIGATION_ITEM);
					return;
				}else{
					mHandler.sendEmptyMessage(GET_NAVIGATION_ITEM);
				}
			}
		});
	}
	/**
	 * 业务项内容
	 */
	private void initItemContentData(int item_type) {
		String itemId="0";
		if(currentItemId==null||currentItemId.isEmpty()){
			itemId="0";
		}else{
			itemId=currentItemId;
		}
		for(int i=0;i<itemSelectedList.size();i++){
			if(itemSelectedList.get(i).getId()!=null&&itemSelectedList.get(i).getId().equals(itemId)){
				navInfo=itemSelectedList.get(i);
				break;
			}
		}
		switch (item_type) {
		case BBS_ITEM:
			sunLifeTalk = SunLifeTalkViewHelper.getInstance();
			sunLifeTalk.initView(sun_life_talk, this);
			break;
		case NOT_BBS_ITEM:
			advertDataCompelete = false;
			contentDataConmelete = false;
			loadingDialog=DialogUtils.createLoadingDialog(getActivity(), "加载数据中");
			loadingDialog.show();
			loadAdvertData(navInfo);
			loadContentData(navInfo, 0);
			break;
		}
	}
	/**
	 * 加载广告数据
	 */
	private void loadAdvertData(NavigationInfo navInfo){
		String advertId=defaultAdvertId;
		if(navInfo!=null&&!TextUtils.isEmpty(navInfo.getAdvert_id())){
			advertId=navInfo.getAdvert_id();
		}
		
		RequestData.requestDataGetAdvert(getActivity(),advertId,new CallBack() {
			@Override
			public void onRequestComplete(String result) {
				// The flag is set before parsing so the dialog still closes when the response
				// cannot be read.
				advertDataCompelete=true;
				if(advertDataCompelete&&contentDataConmelete)
					loadingDialog.dismiss();
				String code = null;
				try {
					code = JsonUtils.getValueForKey(result, "code");

				} catch (Exception e) {
					showInfo("连接服务器失败");
					return;
				}
				// Code "1" rebuilds the advert list and posts ADVERT_ITEM; code "0" is ignored
				// silently and any other code shows a failure toast.
				if (code.equals("1")) {
					String data = JsonUtils.getValueForKey(result, "data");
					ArrayList<JSONObject> re_list = JsonUtils
							.getStringFromJsonArray(data);
					advertContentList.clear();
					for (int i = 0; i < re_list.size(); i++) {
						AdvertContentInfo cart_info = new AdvertContentInfo(
								re_list.get(i));
						advertContentList.add(cart_info);
					}
					mHandler.sendEmptyMessage(ADVERT_ITEM);
					return;
				} else if (!code.equals("0")) {
					showInfo("获取数据失败");
				}
			}
		});
	}
	
	/**
	 * 加载广告视图
	 */
	private void loadAdvertView(){
		if (advertContentList != null && advertContentList.size() > 0) {
			sun_life_news_viewFlow.setAdapter(new CircleFlowAdapter(context,
					advertContentList).setIsLooper(true));
			sun_life_news_viewFlow.setmSideBuffer(advertContentList.size());
			sun_life_news_viewFlow.startAutoFlowTimer();
		}
	}
	
	/**
	 * 加载内容数据
	 * 
	 * @param navInfo
	 *            业务对象
	 */
	private void loadContentData(NavigationInfo navInfo,int lt) {
		this.loadType=lt;
		if(loadType==0){
			page=1;
		}else{
			page++;
		}
		
		RequestData.requestDataGetNews(context, navInfo.getId(), String.valueOf(page), String.valueOf(pageItemCount),new CallBack() {
					@Override
					public void onRequestComplete(String result) {
						contentDataConmelete=true;
						if(advertDataCompelete&&contentDataConmelete)
							loadingDialog.dismiss();
						String code = null;
						try {
							code = JsonUtils.getValueForKey(result, "code");
						} catch (Exception e) {
							showInfo("访问服务器失败");
							return;
						}
						// Cleared before parsing, so any code other than "1" still posts
						// GET_NAVIGATION_CONTENT with an empty page; on a refresh that empties the
						// shown list.
						tempContentList.clear();
						if (code.equals("1")) {	
							String data = JsonUtils.getValueForKey(result, "data");
							ArrayList<JSONObject> list = JsonUtils.getStringFromJsonArray(data);
							for (int i = 0; i < list.size(); i++) {
								NavigationContentInfo nivgationContent = new NavigationContentInfo(list.get(i));
								tempContentList.add(nivgationContent);
							}	
						}
						mHandler.sendEmptyMessage(GET_NAVIGATION_CONTENT);
					}
				});
	}
	
	/**
	 * Runs from mHandler. A refresh replaces the list contents with the new page; a load-more
	 * appends it, or marks the list as having no more data when the page is empty.
	 */
	private void loadContentView(){
		if (loadType == 0) {
			navigationContentInfoList.clear();
			navigationContentInfoList.addAll(tempContentList);
			contentAdapter.notifyDataSetChanged();
			lv_sun_life_news.onRefreshComplete();
		} else if (loadType == 1) {
			if(tempContentList.size()==0){
				page--;
				lv_sun_life_news.noData=true;
			}else{
				navigationContentInfoList.addAll(tempContentList);
				contentAdapter.notifyDataSetChanged();
			}
			lv_sun_life_news.onLoadMoreComplete();
		}
	}
	
	/**
	 * 加载导航栏目项
	 */
	private void loadNavigationItemData() {
		selectedListIdStr = (String) DataHelper
				.getUserSelectedItemFromMemory(getActivity());
		if (selectedListIdStr == null && userInfo.getCart_id() != null) {// 取购物车一样的栏目项
			selectedListIdStr = userInfo.getCart_id();
		}
		String[] selectedList = selectedListIdStr.split(",");
		if (selectedList != null && selectedList.length > 0) {// 获取已经选择的栏目
			for (int i = 0; i < itemAllList.size(); i++) {
				for (int j = 0; j < selectedList.length; j++) {
					if (selectedList[j] != null && !selectedList[j].equals("")
							&& selectedList[j].equals(itemAllList.get(i)
									.getId())
							&& !itemAllList.get(i).getTitle().contains("新闻")
							&& !itemAllList.get(i).getTitle().contains("活动")
							&& !itemAllList.get(i).getTitle().contains("论坛")) {
						itemSelectedList.add(itemAllList.get(i));
						break;
					}
				}
			}
		}
		itemUnSelectedList.clear();
		itemUnSelectedList.addAll(itemAllList);
		for (int i = 0; i < itemSelectedList.size(); i++) {// 获取余下的栏目
			for (int j = 0; j < itemUnSelectedList.size(); j++) {
				if (itemUnSelectedList.get(j).equals(itemSelectedList.get(i))
						|| itemUnSelectedList.get(j).getTitle()
								.contains("新闻")
						|| itemUnSelectedList.get(j).getTitle()
								.contains("活动")
						|| itemUnSelectedList.get(j).getTitle()
								.contains("论坛")) {
					itemUnSelectedList.remove(j);
				}
			}
		}
		// Rebuilds the tab row now that the user's categories are in itemSelectedList.
		loadSunlifeItemTitleView(ll_community_navigation_items, itemSelectedList);
	}
	/**
	 * 加载默认数据（新闻，活动，论坛）
	 */
	private void loadDefaultItemData() {
		String news_advert_id = "";
		String activity_advert_id = "";
		if (userInfo != null )
			advertInfoList = userInfo.getAdvertInfoList();
		for (int j = 0; j < advertInfoList.size(); j++) {
			if (advertInfoList.get(j).getTitle().contains("新闻")) {
				NEWS_ID = advertInfoList.get(j).getCat_id();
				news_advert_id = advertInfoList.get(j).getId();
			} else if (advertInfoList.get(j).getTitle().contains("活动")) {
				ACTIVITY_ID = advertInfoList.get(j).getCat_id();
				activity_advert_id = advertInfoList.get(j).getId();
			} else if (advertInfoList.get(j).getTitle().contains("论坛")) {
				if(advertInfoList.get(j).getCat_id()!=null){
					BBS_ID = advertInfoList.get(j).getCat_id();
				}
				
			} else if (advertInfoList.get(j).getTitle().contains("首页")) {
				defaultAdvertId = advertInfoList.get(j).getId();
			}
		}
		currentItem = NOT_BBS_ITEM;

		if (currentItemId.equals("-1")) {
			currentItemId = NEWS_ID;
		}

		NavigationInfo newsItem = new NavigationInfo();
		newsItem.setId(NEWS_ID);
		newsItem.setTitle("新闻");
		newsItem.setAdvert_id(news_advert_id);

		NavigationInfo activityItem = new NavigationInfo();
		activityItem.setId(ACTIVITY_ID);
		activityItem.setTitle("活动");
		activityItem.setAdvert_id(activity_advert_id);

		NavigationInfo bbsItem = new NavigationInfo();
		bbsItem.setId(BBS_ID);
		bbsItem.setTitle("论坛");
		itemSelectedList.clear();
		itemSelectedList.add(newsItem);
		itemSelectedList.add(activityItem);
		itemSelectedList.add(bbsItem);
	}

	/**
	 * 所有的可以选择的导航栏目
	 */
	private void loadSelectedItemView() {
		selectedAdapter.currentItemId = currentItemId;
		selectedAdapter.notifyDataSetChanged();
		unselectedAdapter.notifyDataSetChanged();
	}

	/**
	 * 动态加载业务名称
	 * 
	 * @param ll
	 *            业务名称容器
	 * @param list
	 *            业务列表
	 */
	@SuppressLint("InflateParams")
	private void loadSunlifeItemTitleView(LinearLayout ll,
										  ArrayList<NavigationInfo> list) {
		ll.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			View itemView = mInflater.inflate(R.layout.sunlife_selected_item,
					null);
			TextView sunlife_item_tv_name = (TextView) itemView
					.findViewById(R.id.sunlife_item_tv_name);
			View sunlife_item_v_baseline = itemView
					.findViewById(R.id.sunlife_item_v_baseline);
			if(list.get(i).getId()!=null){
				if (list.get(i).getId().equals(currentItemId)) {
					currentItemValue = list.get(i).getTitle();
					sunlife_item_tv_name.setSelected(true);
					sunlife_item_v_baseline.setVisibility(View.VISIBLE);
				} else {
					sunlife_item_tv_name.setSelected(false);
					sunlife_item_v_baseline.setVisibility(View.INVISIBLE);
				}
			}
			sunlife_item_tv_name.setText(list.get(i).getTitle());
			sunlife_item_tv_name.setTag(list.get(i).getId());
			sunlife_item_tv_name.setOnClickListener(sunlifeItemClickListener);
			ll.addView(itemView);
		}
	}

	/**
	 * 显示、隐藏选择社区子项
	 * 
	 * @param isShow
	 *            是否显示
	 */
	private void isShowAllNavigation2Choice(boolean isShow) {
		if (isShow) {// 显示
			loadSelectedItemView();
			showCustomItem(llcommunity_custom_content);

		} else {// 隐藏
			hideCustomItem(llcommunity_custom_content);
			if (isEdit) {
				isEdit = false;
				String tempStrIds = "";
				String strIds = "";
				for (int i = 0; i < itemSelectedList.size(); i++) {
					if (!itemSelectedList.get(i).getTitle().contains("新闻")
							&& !itemSelectedList.get(i).getTitle().contains("论坛")
							&& !itemSelectedList.get(i).getTitle().contains("活动")) {
						tempStrIds += itemSelectedList.get(i).getId() + ",";
					}
				}
				if (tempStrIds != "") {
					strIds = tempStrIds.substring(0, tempStrIds.length() - 1);
				}
				if (!strIds.equals(selectedListIdStr)) {
					loadSunlifeItemTitleView(ll_community_navigation_items,
							itemSelectedList);
					DataHelper.saveSelectedItemToMemory(getActivity(), strIds);
					RequestData.requestDateSaveSunlifeItem(getActivity(),
											userInfo.getId(), strIds,new CallBack() {
									@Override
									public void onRequestComplete(String result) {
										String code =null;
										try {
											 code = JsonUtils.getValueForKey(result, "code");
											
										} catch (Exception e) {
											showInfo("连接服务器失败");
											return;
										}
										if(code.equals("1")){
											showInfo("编辑成功");
										}else{
											showInfo("编辑失败");
										}
									}
								});
				}
			}

		}
	}

	/**
	 * 加载内容类型
	 * 
	 * @param id
	 *            业务id
	 */
	private void loadContentType(String id) {
		if (id.equals(BBS_ID)) {
			tv_title.setText("论坛");
			btnPost.setVisibility(View.VISIBLE);
			ll_community_bbs_content.setVisibility(View.VISIBLE);
			ll_community_content.setVisibility(View.INVISIBLE);
			currentItem = BBS_ITEM;
			ll_community_bbs_content.removeAllViews();
			ll_community_bbs_content.addView(sun_life_talk);
			initItemContentData(currentItem);
		} else {
			tv_title.setText("社区");
			btnPost.setVisibility(View.INVISIBLE);
			ll_community_bbs_content.setVisibility(View.INVISIBLE);
			ll_community_content.setVisibility(View.VISIBLE);
			currentItem = NOT_BBS_ITEM;
			initItemContentData(currentItem);
		}
	}

	/**
	 * 显示、隐藏导航栏目 监听
	 */
	private OnClickListener showOrHideSunlifeItemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isClick) {
				if (v.getId() == R.id.iv_community_push_down) {
					isShowAllNavigation2Choice(true);
				} else if (v.getId() == R.id.iv_community_push_up) {
					isShowAllNavigation2Choice(false);
				}
			}

		}
	};

	/**
	 * 导航栏目项监听
	 */
	private OnClickListener sunlifeItemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			currentItemId = String.valueOf(v.getTag());
			loadSunlifeItemTitleView(ll_community_navigation_items,
					itemSelectedList);

			loadContentType(currentItemId);
		}
	};

	/**
	 * 删除业务栏目监听
	 */
	private OnClickListener sunlifeDeleteItemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			isEdit = true;
			NavigationInfo move_info = new NavigationInfo();
			for (int i = 0; i < itemSelectedList.size(); i++) {
				if (itemSelectedList.get(i).getId().equals(v.getTag())) {
					move_info = itemSelectedList.get(i);
					itemSelectedList.remove(i);
				}
			}
			itemUnSelectedList.add(move_info);
			loadSelectedItemView();
		}
	};

	/**
	 * 添加业务栏目监听
	 */
	private OnClickListener sunlifeAddItemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			isEdit = true;
			NavigationInfo move_info = new NavigationInfo();
			for (int i = 0; i < itemUnSelectedList.size(); i++) {
				if (itemUnSelectedList.get(i).getId().equals(v.getTag())) {
					move_info = itemUnSelectedList.get(i);
					itemUnSelectedList.remove(i);
				}
			}
			itemSelectedList.add(move_info);
			loadSelectedItemView();
		}
	};

	/**
	 * 业务列表项点击监听
	 */
	private OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			NavigationContentInfo info = (NavigationContentInfo) parent
					.getAdapter().getItem(position);
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("id", info.getId());
			hashMap.put("title", info.getTitle());
			hashMap.put("create_time", info.getCreate_time());
			hashMap.put("item_name", currentItemValue);
			ActivityHelper.gotoNextActivity(context,
					SunLifeNewsContentActivity.class, hashMap);
		}
	};
	/**
	 * 设置滑动是否正常执行状态 
	 * 参数=true 可以执行下一个任务 =false 等待上个状态
	 */
	private boolean isClick = true;
	/**
	 * 动画状态监听器
	 */
	AnimationListener animationListener = new AnimationListener() {
		// Both slide animations share this listener, so isClick is false from the start to the end
		// of either one.
		@Override
		public void onAnimationStart(Animation animation) {
			isClick = false;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			isClick = true;
		}
	};

	/**
	 * Only the post button is handled; it opens the forum send screen with no extras.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 发表论坛消息
		case R.id.btn_post:
			ActivityHelper.gotoNextActivity(context,
					SunLifeTalkSendActivity.class, null);
			break;
		default:
			break;
		}
	}
	/**
	 * 显示信息
	 * @param msg
	 */
	private void showInfo(String msg) {
		Activity activity = getActivity();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Bound to the Looper of the thread that constructs the fragment; the request callbacks post
	 * message codes here so list and view updates run on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_NAVIGATION_ITEM:
				loadNavigationItemData();
				break;
			case ADVERT_ITEM:
				loadAdvertView();
				break;
			case GET_NAVIGATION_CONTENT:
				loadContentView();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Records the Y position on press and compares it on each move with a 15-pixel threshold:
	 * pressing the strip at Y 100 and moving to 120 gives 20 and opens the panel, while dragging
	 * the panel upward by more than 15 closes it. Every branch returns false, so the touch is
	 * never reported as consumed.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			//获得按下时手指在y轴上的坐标
			startYLocation = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			//获得当前手指在y轴上的坐标
			currentYLocation = event.getY();
			switch (v.getId()) {
			case R.id.rl_push_show:
				if (currentYLocation - startYLocation > 15 && isClick) {// 向下拉动
					isShowAllNavigation2Choice(true);
				}else{
					return false;
				}
				break;
			case R.id.llcommunity_custom_content:
				if (startYLocation - currentYLocation > 15 && isClick) {// 向上拉动
					isShowAllNavigation2Choice(false);
				} else {
					return false;
				}
				break;
			}	
		}
		return false;
	}
}
