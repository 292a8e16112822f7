/*
 * Shows the current user's own forum posts in a list, opens a post in SunLifeTalkContentActivity,
 * and offers a prompt that opens SunLifeTalkSendActivity. onCreateView inflates the layout, sets
 * up image loading and views, attaches listeners, then shows a loading dialog and requests page
 * "0" of size "30". RequestForumListCallBack dismisses the dialog, appends parsed ForumDetailInfo
 * entries to detailInfos and signals mHandler. mHandler either refreshes the list or shows the
 * empty-state panel. The index of an opened post is kept so the returned copy overwrites that
 * entry.
 */
package com.velrerel.suns.doctor.my.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.community.activity.SunLifeTalkContentActivity;
import com.velrerel.suns.doctor.community.activity.SunLifeTalkSendActivity;
import com.velrerel.suns.doctor.community.entity.ForumDetailInfo;
import com.velrerel.suns.doctor.community.view.TalkItemView;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.helper.UserHelper;
import com.velrerel.suns.doctor.my.control.RequestData;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.ToastUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyPostFragment extends Fragment implements View.OnClickListener {
	/**
	 * Class-name tag for log output.
	 */
	private static final String TAG = MyPostFragment.class.getSimpleName();
	private View view;
	private ListView lv_my_post;
	private Context context;
	private LocalListAdapter listAdapter;
	private ImageLoader loader;
	private DisplayImageOptions imageOptions;
	/**
	 * Message codes for mHandler: LOAD_DATA refreshes the list, NO_MORE shows the empty-state
	 * panel.
	 */
	private static final int LOAD_DATA = 1001;
	private static final int NO_MORE = 1002;
	private TextView noMoreTV;
	private LinearLayout noMoreLL;
	private View childView;
	private Dialog loadingDialog;
	/**
	 * Paging parameters are sent as strings and never changed here, so only the first 30 posts are
	 * requested.
	 */
	private String currentPageSize = "30";
	private String currentPage = "0";
	/**
	 * Backing list for LocalListAdapter, filled by the callback and edited in place by
	 * onActivityResult.
	 */
	private ArrayList<ForumDetailInfo> detailInfos = new ArrayList<ForumDetailInfo>();
	/**
	 * Index of the post last opened, written by the item click and read by onActivityResult.
	 */
	private int curPosition;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.my_set_my_post_fragment, null);
		context = getActivity();
		initView();
		initListener();
		initData();
		// initListener attached a separate adapter, so this call must come after it: the list ends
		// up with listAdapter, the instance loadData notifies.
		lv_my_post.setAdapter(listAdapter);
		return view;
	}
	
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so analytics time covers only the resumed period.
		MobclickAgent.onPageStart("MyPostFragment");
	};

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyPostFragment");
	}

	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case LOAD_DATA:
				// Hiding the panel first means a successful load clears any earlier empty-state
				// message.
				noMoreLL.setVisibility(View.GONE);
				loadData();
				break;
			case NO_MORE:
				noMoreLL.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

	protected void loadData() {
		// Only notifies the adapter; rows are rebuilt from detailInfos.
		listAdapter.notifyDataSetChanged();
	}

	private void initView() {
		loader = ImageLoader.getInstance();
		// The shared ImageLoader must be initialised before TalkItemView rows receive it through
		// updateData.
		loader.init(ImageLoaderConfiguration.createDefault(context));
		// Images are cached in memory and on disk, with unknow_head shown for an empty URI or a
		// failed load.
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).showImageOnFail(R.drawable.unknow_head)
				.showImageForEmptyUri(R.drawable.unknow_head).build();
		lv_my_post = (ListView) view.findViewById(R.id.lv_my_post);
		listAdapter = new LocalListAdapter();
		noMoreTV = (TextView) view
				.findViewById(R.id.my_set_my_forum_no_more_promot_tv);
		noMoreLL = (LinearLayout) view
				.findViewById(R.id.my_set_my_forum_no_more_ll);
		lv_my_post.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				ForumDetailInfo detailInfo=detailInfos.get(position);
				Intent intent = new Intent(getActivity(),SunLifeTalkContentActivity.class);
				 intent.putExtra("detailInfo", detailInfo);
				 // Saved before the activity starts so the asynchronous result can be written back
				 // to this index.
				 curPosition=position;
				// Request code 1 is what onActivityResult matches.
				startActivityForResult(intent, 1);

			}
		});

	}

	private void initData() {
		// The dialog stays up until the callback dismisses it.
		loadingDialog = DialogUtils.createLoadingDialog(context, "数据获取中");
		loadingDialog.show();
		RequestData.requestForumListByUserId(context, UserHelper
				.getUserInfo(context).getId(), currentPageSize, currentPage,
				new RequestForumListCallBack());
	}

	/**
	 * 初始化相关监听
	 */
	private void initListener() {
		// Tapping the no-more prompt opens the post-sending screen through onClick.
		noMoreTV.setOnClickListener(this);
		LocalListAdapter localListAdapter = new LocalListAdapter();
		lv_my_post.setAdapter(localListAdapter);
	}

	/**
	 * Activity 跳转
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_set_my_forum_no_more_promot_tv: {
			ActivityHelper.gotoNextActivity(context,
					SunLifeTalkSendActivity.class, null);
			break;
		}
		default:
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is not inspected; only request code 1 enters this branch.
		if(requestCode==1){
			ForumDetailInfo detailInfo = (ForumDetailInfo) data
			.getSerializableExtra("detailInfo");
			Log.i("MyPostFragment", "---" + detailInfo.getCheck_zan());
		// Overwrites the opened post, e.g. the entry at index 5 takes the copy returned from
		// viewing post 5, keeping list order.
		detailInfos.set(curPosition, detailInfo);
		loadData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 获取帖子列表的回调
	 */
	private class RequestForumListCallBack implements HttpUtils.CallBack {

		public RequestForumListCallBack() {
		}

		@Override
		public void onRequestComplete(String result) {
			// Dismissed first so the dialog closes on every path, including the early return.
			loadingDialog.dismiss();
			String resultCode;
			try {
				// An unreadable "code" is treated as a connection failure: toast, return, list
				// unchanged.
				resultCode = JsonUtils.getValueForKey(result, "code");
			} catch (Exception e) {
				ToastUtils.show(context, "连接服务器失败");
				return;
			}
			// Only "1" is success; any other code shows the empty-state panel through NO_MORE.
			if (resultCode.equals("1")) {
				String str = JsonUtils.getValueForKey(result, "data");
				// Posts are nested under "data" then "Data".
				String str1 = JsonUtils.getValueForKey(str, "Data");
				ArrayList<JSONObject> jisonArray = JsonUtils
						.getStringFromJsonArray(str1);
				for (int i = 0; i < jisonArray.size(); i++) {
					// Each JSON object is read key by key in the constructor's argument order,
					// with keys such as "Reply_count" used in their exact case.
					ForumDetailInfo info = new ForumDetailInfo(
							JsonUtils.getValueForKey(jisonArray.get(i),
									"id"), JsonUtils.getValueForKey(
									jisonArray.get(i), "forum_title"),
							JsonUtils.getValueForKey(jisonArray.get(i),
									"uid"), JsonUtils.getValueForKey(
									jisonArray.get(i), "uname"),JsonUtils.getValueForKey(
									jisonArray.get(i), "fimgs"),JsonUtils.getValueForKey(
									jisonArray.get(i), "forum_status"),
							JsonUtils.getValueForKey(jisonArray.get(i),
									"uimg"), JsonUtils.getValueForKey(
									jisonArray.get(i), "forum_text"),
									JsonUtils.getValueForKey(jisonArray.get(i),
											"add_time"),JsonUtils.getValueForKey(jisonArray.get(i),
													"is_zan"),JsonUtils.getValueForKey(jisonArray.get(i),
															"status"),JsonUtils.getValueForKey(jisonArray.get(i),
																	"collect_count"),JsonUtils.getValueForKey(jisonArray.get(i),
																			"Reply_count"),JsonUtils.getValueForKey(jisonArray.get(i),
																					"Unread_count"),JsonUtils.getValueForKey(jisonArray.get(i),
																							"is_keep"),JsonUtils.getValueForKey(jisonArray.get(i),
																									"check_zan"));
					// Appended, so a repeated request would add to existing rows rather than
					// replace them.
					detailInfos.add(info);
				}
				// UI updates are routed through mHandler rather than done in the callback.
				mHandler.sendEmptyMessage(LOAD_DATA);
			} else {
				mHandler.sendEmptyMessage(NO_MORE);
			}

		}
	}

	/**
	 * 
	 * @Description: 论坛列表的适配器
	 */
	class LocalListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return detailInfos.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Clicks read detailInfos directly, so getItem and getItemId return fixed values.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {

			// A new TalkItemView is built only when no recycled row exists; every row is then
			// rebound to the post at this position by updateData.
			if (view == null) {
				ViewHolder holder = new ViewHolder();
				TalkItemView vi = new TalkItemView(context);

				holder.view = vi;

				view = holder.view;
				view.setTag(holder);
			} else {
				ViewHolder holder = (ViewHolder) view.getTag();
			}
			((TalkItemView) view).updateData(loader, imageOptions,
					detailInfos.get(position));

			return view;
		}

		/**
		 * Holds just the row view, stored as the row's tag.
		 */
		class ViewHolder {
			View view;
		}

	}
}
