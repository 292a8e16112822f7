/*
 * Shows one forum post together with the current user's reply to it: the reply arrives as a
 * serialized extra, and the post details come from a JSON response handled by
 * RequestForumDetailCallback. That callback builds a ForumDetailInfo and posts LOAD_DATA to
 * mHandler. The handler then runs loadData on the handler's thread, which fills the header views,
 * the image grid and the reply view. The imgUrls list is shared by the grid adapter and the click
 * listener, so grid positions index straight into it. A loading dialog is shown at creation and
 * dismissed when the callback runs.
 */
package com.velrerel.suns.doctor.my.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.ImagePagerActivity;
import com.velrerel.suns.doctor.community.entity.ForumDetailInfo;
import com.velrerel.suns.doctor.community.entity.ForumReplyInfo;
import com.velrerel.suns.doctor.community.view.TalkItemContentReplyView;
import com.velrerel.suns.doctor.helper.UserHelper;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.ToastUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class MySetMyReplyDetailActivity extends Activity implements View.OnClickListener{
	
	private Context context;
	private ImageLoader loader;
	private DisplayImageOptions imageOptions;
	private TalkContentImageAdapter imageAdapter;
	private View parentView,includeView;
	private ImageButton ibtnReplydetail;
	private LinearLayout reply_detail_ll;
	private ImageView talk_content_photo_main;
	private TextView talk_content_uname_tv,talk_content_time_tv,talk_content_title_tv,
	talk_content_text_tv,tv_my_reply_detail_star_number,tv_my_reply_detail_click_number,
	tv_my_reply_detail_comment_number;
	private GridView talk_content_imgs_gv;
	private View talk_content_divider_view;
	private Dialog loadingDialog;
	private ForumDetailInfo detailInfo;
	private ForumReplyInfo replyInfo;
	private String userId;
	/**
	 * Image URLs parsed from the post's fimgs field, in array order; both TalkContentImageAdapter
	 * and the viewer intent read this one list.
	 */
	private ArrayList<String> imgUrls = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// A separately inflated copy of the layout, distinct from the content view; it is only
		// handed to the reply view's initView.
		parentView = View.inflate(context, R.layout.my_set_my_reply_detail, null);
		setContentView(R.layout.my_set_my_reply_detail);
		// The launching intent must carry a ForumReplyInfo under "replyInfo"; getExtras returns
		// null when there are no extras at all.
		Bundle bundle = this.getIntent().getExtras();
		replyInfo = (ForumReplyInfo) bundle.getSerializable("replyInfo");
		userId = UserHelper.getUserInfo(context).getId();
		initData();
		// initView must run before initListener, because the listeners are attached to fields that
		// initView assigns.
		initView();
		initListener();
		
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MySetMyReplyDetailActivity");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MySetMyReplyDetailActivity");
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Runs only after detailInfo has been set by the detail callback; the views it writes to must
	 * already be bound by initView.
	 */
	protected void loadData() {
		String imgs = detailInfo.getFimgs();
		// An empty fimgs means the post has no pictures, so imgUrls stays empty and the grid shows
		// nothing.
		if (!imgs.equals("")) {
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(imgs);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// An element whose read throws is logged and skipped, so later URLs move up one
			// position in imgUrls.
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					String url = jsonArray.getString(i);
					imgUrls.add(url);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		loader.displayImage(detailInfo.getUimg(),talk_content_photo_main,imageOptions);
		talk_content_uname_tv.setText(detailInfo.getUname());
		talk_content_time_tv.setText(detailInfo.getAdd_time());
		talk_content_title_tv.setText(detailInfo.getForum_title());
		talk_content_text_tv.setText(detailInfo.getForum_text());
		// The counts are passed to setText as the String values returned by the getters.
		tv_my_reply_detail_star_number.setText(detailInfo.getCollect_count());
		tv_my_reply_detail_click_number.setText(detailInfo.getZan_num());
		tv_my_reply_detail_comment_number.setText(detailInfo.getReply_count());
		//显示图片
		talk_content_imgs_gv.setAdapter(imageAdapter);
		
		TalkItemContentReplyView replyView = new TalkItemContentReplyView(context);
		replyView.mHandler.sendEmptyMessage(10010);
		replyView.initView(replyInfo, 0, parentView, null);
		reply_detail_ll.addView(replyView);
	}
	/**
	 * Only shows the loading dialog; the dialog is closed by RequestForumDetailCallback whether
	 * the request succeeds or fails.
	 */
	private void initData() {
		loadingDialog = DialogUtils.createLoadingDialog(context, "加载数据中");
		loadingDialog.show();		
	}
	
	private void initListener() {
		ibtnReplydetail.setOnClickListener(this);
		talk_content_imgs_gv.setOnItemClickListener(new GridViewItemClickListener());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button reuses this id, which initView also looks up for ibtnReplydetail.
		case R.id.regis_authentication_finish_ibtn_back:
			finish();
			break;

		default:
			break;
		}
	}

	public void initView() {
		// The loader is a process-wide singleton that is initialised here with default settings.
		// The display options show unknow_head both for a failed load and for an empty URI, such
		// as a user with no avatar.
		loader = ImageLoader.getInstance();
		loader.init(ImageLoaderConfiguration.createDefault(this));
		imageOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.showImageOnFail(R.drawable.unknow_head)
			.showImageForEmptyUri(R.drawable.unknow_head).build();
		imageAdapter = new TalkContentImageAdapter();
		
		ibtnReplydetail = (ImageButton) findViewById(R.id.regis_authentication_finish_ibtn_back);
		// The post header widgets belong to the included layout and are looked up inside it. The
		// counters and the reply container are looked up in the activity's own content view.
		includeView = (View) findViewById(R.id.reply_detail_include);
		
		talk_content_photo_main = (ImageView)includeView.findViewById(R.id.talk_content_photo_main);
		talk_content_uname_tv = (TextView)includeView.findViewById(R.id.talk_content_uname_tv);
		talk_content_time_tv = (TextView)includeView.findViewById(R.id.talk_content_time_tv);
		talk_content_title_tv = (TextView)includeView.findViewById(R.id.talk_content_title_tv);
		
		talk_content_imgs_gv = (GridView)includeView.findViewById(R.id.talk_content_imgs_gv);
		
		talk_content_text_tv = (TextView)includeView.findViewById(R.id.talk_content_text_tv);
		
		talk_content_divider_view = (View) includeView.findViewById(R.id.talk_content_divider_view);
		talk_content_divider_view.setVisibility(View.GONE);
		
		tv_my_reply_detail_star_number = (TextView) findViewById(R.id.tv_my_reply_detail_star_number);
		tv_my_reply_detail_click_number = (TextView) findViewById(R.id.tv_my_reply_detail_click_number);
		tv_my_reply_detail_comment_number = (TextView) findViewById(R.id.tv_my_reply_detail_comment_number);
		reply_detail_ll = (LinearLayout) findViewById(R.id.reply_detail_ll);
	}
	



	/**
	 * Created as an activity field, so it is bound to the thread that builds the activity. This
	 * lets a request callback hand UI work over through messages.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {

			case LOAD_DATA:
				loadData();
				break;
			default:
				break;
			}
		}

	};
	private static final int LOAD_DATA = 1001;
	//查看点击图片事件
	private class GridViewItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position matches the grid position, which the adapter maps one-to-one to
			// imgUrls.
			imageBrower(position, imgUrls);
		}
		/**
		 * 打开图片查看器
		 */
		private void imageBrower(int position, ArrayList<String> fimgs) {
			Intent intent = new Intent(context, ImagePagerActivity.class);
			// The whole URL list is passed together with the tapped index, so the viewer can page
			// through every image of the post.
			intent.putExtra("image_urls", fimgs);
			intent.putExtra("image_index", position);
			context.startActivity(intent);
		}
	}
	//论坛详情数据更新
	private class RequestForumDetailCallback implements HttpUtils.CallBack {
		@Override
		public void onRequestComplete(String result) {
			// The dialog is dismissed before the result is checked, so it closes on both the error
			// paths and the success path.
			loadingDialog.dismiss();
			String resultCode;
			try {
				// If reading "code" throws, the response is treated as unreachable or malformed,
				// and the method stops after a toast.
				resultCode = JsonUtils.getValueForKey(result, "code");
			} catch (Exception e) {
				ToastUtils.show(context, "连接服务器失败");
				return;
			}
			if (resultCode.equals("1")) {
				String data = JsonUtils.getValueForKey(result, "data");
				// Several constructor arguments are fixed empty strings rather than response
				// fields; the order follows ForumDetailInfo's constructor.
				detailInfo = new ForumDetailInfo(JsonUtils.getValueForKey(data, "id"), JsonUtils.getValueForKey(data, "forum_title"), 
						JsonUtils.getValueForKey(data, "uid"), JsonUtils.getValueForKey(data, "uname"), 
						JsonUtils.getValueForKey(data, "fimgs"), "", 
						JsonUtils.getValueForKey(data, "uimg"), JsonUtils.getValueForKey(data, "forum_text"), 
						JsonUtils.getValueForKey(data, "add_time"), JsonUtils.getValueForKey(data, "is_zan"), 
						"", JsonUtils.getValueForKey(data, "collect"), 
						JsonUtils.getValueForKey(data, "reply"),"",
						JsonUtils.getValueForKey(data, "is_keep"),
						JsonUtils.getValueForKey(data, "check_zan"));
				// The views are not touched here; LOAD_DATA routes the update through mHandler,
				// which then calls loadData.
				mHandler.sendEmptyMessage(LOAD_DATA);
			}else {
				ToastUtils.show(context, "获取数据失败");
			}
		}
	}
	
	private class TalkContentImageAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return imgUrls.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return placeholders; the click listener works from the
			// position alone.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		class ViewHolder {
			ImageView imageView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled row views keep their ViewHolder in the tag, so findViewById runs only when
			// a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.sun_life_talk_item_img_view, null);
				holder.imageView = (ImageView) convertView.findViewById(R.id.sun_life_talk_item_iv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			loader.displayImage(imgUrls.get(position),holder.imageView,imageOptions);
			return convertView;
		}
		
	}
}
