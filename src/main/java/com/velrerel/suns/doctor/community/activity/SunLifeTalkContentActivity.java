/*
 * Shows one forum post passed in through the launching intent, with its author, text, images,
 * like/collect/reply counts and a paged list of replies fetched from the server. initData copies
 * the ForumDetailInfo extra into fields and views and then asks for reply page 0. This activity is
 * itself the HttpUtils callback for reply pages: it parses the JSON into arrayList and posts
 * LOAD_REPLY to mHandler, so loadAllReply merges the rows into replyInfos on the main thread.
 * Like, collect and send each use their own inline callback and post handler messages that move
 * the shown counts and detailInfo together. On back, the updated detailInfo is returned to the
 * caller as the result.
 */
package com.velrerel.suns.doctor.community.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.application.activity.ImagePagerActivity;
import com.velrerel.suns.doctor.community.control.RequestData;
import com.velrerel.suns.doctor.community.entity.ForumDetailInfo;
import com.velrerel.suns.doctor.community.entity.ForumReplyInfo;
import com.velrerel.suns.doctor.community.view.TalkItemContentReplyView;
import com.velrerel.suns.doctor.entity.UserInfo;
import com.velrerel.suns.doctor.helper.TimeHelper;
import com.velrerel.suns.doctor.helper.UserHelper;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.FilePathUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.ToolFor9Ge;
import com.velrerel.suns.doctor.utils.http.HttpUtils;
import com.velrerel.suns.doctor.utils.http.NetUtils;
import com.velrerel.suns.doctor.widget.CustomListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SunLifeTalkContentActivity extends BaseActivity implements
		View.OnClickListener, HttpUtils.CallBack {
	private static final String 	TAG 							= SunLifeTalkContentActivity.class.getName();
	/**
	 * Message codes for mHandler (1000–1004, 1008, 1009) and request codes for onActivityResult
	 * (1005–1007) share one numbering, so every value here is distinct.
	 */
	private static final int 		UP_ZAN 							= 1000;
	private static final int 		UP_KEEP 						= 1001;
	private static final int 		START_COMMENT					= 1002;
	private static final int 		HID_BOTTOM						= 1003;
	private static final int		LOAD_REPLY						= 1004;
	private static final int 		PHOTO_REQUEST_CAMERA 			= 1005;		// 拍照
	private static final int 		PHOTO_REQUEST_GALLERY 			= 1006;		// 从相册中选择
	private static final int 		PHOTO_REQUEST_CUT 				= 1007; 	// 裁剪
	private static final int 		UPDATE_PIC_CHOICE_PROMOT 		= 1008;
	private static final int 		DEL_ONE_ITEM 					= 1009; 	// 删除了一条回复
	private CustomListView			talk_page_all_reply_lv;						//		回复列表
	private View					popupWindowView;							// 	评论框布局
	private View					headView;									//		头布局
	private TextView				talk_content_pic_choice_promot;				// 	添加图片按钮提示文本框
	private GridLayout 				talk_content_img_gl;						// 	添加图片GridLayout
	private ImageView 				talk_content_add_pic_iv;					// 	默认图片
	private ImageButton 			sun_life_talk_item_content_btn_back;		// 	返回按钮
	private TextView 				talk_content_uname_tv;						// 	发帖人名
	private TextView 				talk_content_time_tv;						//  添加时间
	private TextView 				talk_content_title_tv;						//  帖子标题
	private TextView 				talk_content_text_tv;						//  帖子文本内容
	private TextView 				talk_content_collect_tv;					//  收藏数量
	private TextView 				talk_content_zan_tv;						//  赞数量
	private TextView 				talk_content_message_tv;					//  留言数量
	private LinearLayout 			talk_content_zan_ll;						// 	赞按钮
	private LinearLayout 			talk_content_keep_ll;						// 	收藏按钮
	private LinearLayout 			talk_content_add_pic_ll;					// 	添加图片布局
	private RelativeLayout			talk_content_comment_btn_rl;				// 	底部留言按钮
	private ImageView 				talk_content_zan_iv;						// 	底部赞按钮
	private ImageView 				talk_content_collect_iv;					// 	底部收藏按钮
	private ImageView 				talk_content_photo_main;					//  头像**
	private ImageView				talk_content_add_pic_btn_iv;				// 	添加图片按钮
	private EditText				talk_content_comment_content_et;			//  评论内容**
	private Button 					talk_content_send_comment_btn;				//  提交评论按钮
	private GridView 				talk_content_imgs_gv;						//  帖子内容图片**
	private LinearLayout			talk_page_bbs_content_ll;					// 	bbs内容
	private ForumDetailInfo			detailInfo;									// 	帖子实体信息
	private AllReplyAdapter			replyAdapter;								//		回复列表适配器
	private UserInfo				userInfo;									// 	用户信息
	private DisplayImageOptions 	imageOptions; 								// 	用于展示详情图片
	private TalkContentImageAdapter	imageAdapter;								//		帖子图片适配器
	private PopupWindow 			popupWindow;								// 	pop
	private ImageLoader 			loader; 									// 	用于加载图片
	private Dialog					loadingDialog;								//		加载进度条
	private Dialog					sendCommentLoading;							// 	发送评论等待框加载
	private AlertDialog				alertDialog;								// 	照片选择框
	private boolean 				isZan = false;								// 	是否点赞了
	private boolean 				isKeep = false;								// 	是否收藏了
	private String 	 				check_zan;									// 	是否赞了本条信息
	/**
	 * Set true only when the last reply-page response carried code 1, and reset to false on every
	 * response.
	 */
	private boolean 				haveReply = false;
	private String 	 				is_zan; 									// 	点赞次数
	/**
	 * Zero-based reply page index sent to the server. It is reset to 0 on refresh, raised on
	 * load-more, and stepped back when a load-more page comes back empty.
	 */
	private int 					page = 0;
	/**
	 * Number of reply rows asked for in each page request.
	 */
	private int						pageSize = 30;
	private String 	 				is_keep;									//  是否收藏了
	private String 	 				collect_count;								//  收藏次数
	private String 	 				Reply_count;								//  评论次数
	private String 	 				uname;										//  发帖人名字
	private String 	 				add_time;									//  添加时间
	private String 	 				forum_title;								//  帖子标题
	private String 	 				forum_text; 								//  帖子内容
	private String 	 				id; 										//  帖子id
	protected String 				fd_id;										//	回复的ID
	private String 	 				imgs;										//  帖子图片集合
	private String 	 				imgUrl;										//  头像图片地址
	private ArrayList<String> 		imgUrls = new ArrayList<String>();			//  帖子图片地址集合
	/**
	 * Raw reply objects from the latest reply-page response. They are replaced on success and
	 * emptied otherwise, then read by loadAllReply.
	 */
	private ArrayList<JSONObject>	arrayList;
	private ArrayList<String> 		arrayListPicPath = new ArrayList<String>();	//  存放照片地址本地路径集合
	private ArrayList<ForumReplyInfo> replyInfos = new ArrayList<ForumReplyInfo>();// 评论列表
	/**
	 * 0 for refresh, 1 for load-more. requestAllReplyData sets it and loadAllReply reads it when
	 * the response arrives, so it always reflects the most recent reply request.
	 */
	private int loadType = 0;
	/**
	 * Holds the text of the comment being sent, so hideCommentArea can build the local reply row
	 * once the server confirms it.
	 */
	private String currentCommentContent ;			//		当前评论的内容
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Page start and resume are reported to the analytics agent here; onPause reports the
		// matching end under the same page name.
		MobclickAgent.onPageStart("SunLifeTalkContentActivity"); //统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SunLifeTalkContentActivity");
		MobclickAgent.onPause(this);
	}
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Each case maps a message code posted from a network callback or a reply row to its
			// view update, so views are touched only on the thread that owns this handler.
			switch (msg.what) {
			case UP_ZAN:
				resetPressZanImg();
				break;
			case UP_KEEP:
				resetKeepImg();
				break;
			case START_COMMENT:
				startComment();
				break;
			case HID_BOTTOM:
				hideCommentArea();
				// Runs after a comment succeeds. The send callback has already raised detailInfo's
				// reply count, so resetCommentCount(true) only shows the new value.
				resetCommentCount(true);
				break;
			case LOAD_REPLY:
				loadAllReply(arrayList);
				break;
			case UPDATE_PIC_CHOICE_PROMOT:
				// Nine is the picture limit; with 3 paths stored, for example, the prompt says 6
				// more may be added.
				talk_content_pic_choice_promot.setText("您还可以上传"+ (9-arrayListPicPath.size()) +"张图片");
				break;
			case DEL_ONE_ITEM:
				// A reply row was deleted, so the shown and stored reply counts both drop by one.
				resetCommentCount(false);
				break;
			}
		}
	};
	// lt：0 刷新，其他 加载更多
	private void requestAllReplyData(int lt){
		// Example: a refresh sends page 0, then three load-mores send pages 1, 2 and 3. The
		// response arrives in this activity's onRequestComplete, because this is passed as the
		// callback.
		loadType = lt;
		if(loadType == 0){
			page = 0;
		}else{
			page++;
		}
		RequestData.requestDataForumReply(this, id, String.valueOf(page),String.valueOf(pageSize),userInfo.getId(),this);
	}
	
	@Override
	public void onClick(View v) {
		// Handles every view wired in initListener. Like, collect and send each show a loading
		// dialog, call the server, and reach the views afterwards only through mHandler or
		// showInfo.
		switch (v.getId()) {
		case R.id.sun_life_talk_item_content_btn_back:
			onBackPressed();
			break;
		case R.id.talk_content_keep_ll:
			final Dialog dialog1 = DialogUtils.createLoadingDialog(this, "加载中...");
			dialog1.show();
			String is_type;
			// The request type comes from the current state: 0 removes the collect, 1 adds it.
			if (isKeep) {
				//取消收藏
				is_type = "0";
			} else {
				//收藏
				is_type = "1";
			}
			RequestData.requestKeepForum(this,is_type,id,userInfo.getId() , new  HttpUtils.CallBack() {
				@Override
				public void onRequestComplete(String result) {
					dialog1.dismiss();
					String code;
					try {
						// A response without a readable code counts as a server failure and leaves
						// isKeep unchanged.
						code = JsonUtils.getValueForKey(result, "code");
					} catch (Exception e) {
						showInfo("访问服务器失败");
						return;
					}
					if(code.equals("1")){
						// The flag flips only after code 1, so resetKeepImg sees the new state and
						// moves the count by one in that direction.
						isKeep = !isKeep;
						mHandler.sendEmptyMessage(UP_KEEP);
					}else{
						showInfo("操作失败");
					}
				}
			});
			break;
		case R.id.talk_content_zan_ll:
			final Dialog dialog = DialogUtils.createLoadingDialog(this, "加载中...");
			dialog.show();
			String state;
			// 0 removes an existing like, 1 adds one.
			if (isZan) {
				//点赞过
				state = "0";
			} else {
				state = "1";
			}
			RequestData.requestPressZan(this, state,  id ,userInfo.getId(), new HttpUtils.CallBack() {
				@Override
				public void onRequestComplete(String result) {
					dialog.dismiss();
					String code;
					try {
						code = JsonUtils.getValueForKey(result, "code");
					} catch (Exception e) {
						showInfo("访问服务器失败");
						return;
					}
					if(code.equals("1")){
						// As with collect, isZan flips only on success, and resetPressZanImg then
						// moves the like count to match.
						isZan = !isZan;
						mHandler.sendEmptyMessage(UP_ZAN);
					}else{
						showInfo("操作失败");
					}
				}
			});
			break;
		case R.id.talk_content_comment_btn_rl:
			mHandler.sendEmptyMessage(START_COMMENT);
			break;
		case R.id.talk_content_add_pic_btn_iv:
			// The picture-picking area in the comment popup is shown or hidden on each tap.
			if (talk_content_add_pic_ll.getVisibility() == View.VISIBLE) {
				talk_content_add_pic_ll.setVisibility(View.GONE);
			} else {
				talk_content_add_pic_ll.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.talk_content_send_comment_btn:
			final String talk_content_comment_content = talk_content_comment_content_et.getText().toString();
			// An empty text box sends nothing, even if pictures are attached.
			if (!talk_content_comment_content.equals("")) {
				Map<String, File> files = new HashMap<String, File>();
				// Each stored path becomes a File keyed by its file name, so two paths with the
				// same name would leave one entry in the map.
				for (int i = 0; i < arrayListPicPath.size(); i++) {//arrayListPicPath中存放的是图片的本地路径
					File file = new File(arrayListPicPath.get(i));
					files.put(file.getName(), file);
				}
				sendCommentLoading = DialogUtils.createLoadingDialog(this, "发送中...");
				sendCommentLoading.show();
				// Saved before the request, because hideCommentArea builds the local reply row
				// from this text.
				currentCommentContent = talk_content_comment_content;
				RequestData.requestDataAddForum(this, userInfo.getId(),id,talk_content_comment_content, files, new  HttpUtils.CallBack() {
					@Override
					public void onRequestComplete(String result) {
						sendCommentLoading.dismiss();
						String code;
						try {
							code = JsonUtils.getValueForKey(result, "code");
						} catch (Exception e) {
							showInfo("访问服务器失败");
							return;
						}
						if(code.equals("1")){//评论成功
							showInfo("评论成功");
							// The stored reply count is raised before HID_BOTTOM is posted. For
							// example, "4" becomes "5", and resetCommentCount(true) then shows 5.
							detailInfo.setReply_count(String.valueOf(Integer.parseInt(detailInfo.getReply_count()) + 1));
							// The response's data field is taken as the new reply's id and given
							// to the locally built row.
							fd_id = JsonUtils.getValueForKey(result, "data");
							mHandler.sendEmptyMessage(HID_BOTTOM);
						}else{
							// On failure the chosen picture paths are dropped, while the typed
							// text stays in the box.
							arrayListPicPath.clear();
							showInfo("评论失败");
						}
					}
				});
			}
			break;
		case R.id.talk_content_add_pic_iv:
			// This opens the camera/gallery chooser. The case has no break and falls into default,
			// which does nothing.
			showSelectPic();
		default:
			break;
		}
	}
	
	@Override
	public void onRequestComplete(String result) {
		// Handles reply-page responses only. The loading dialog created in initData is dismissed
		// on every response, including refreshes and load-mores after the first.
		loadingDialog.dismiss();
		String resultCode;
		try {
			resultCode = JsonUtils.getValueForKey(result, "code");
		} catch (Exception e) {
			showInfo("访问服务器失败");
			return;
		}
		// The previous rows are emptied before parsing. After any code other than 1, loadAllReply
		// therefore sees zero rows: a refresh empties the list, and a load-more steps the page
		// back.
		arrayList.clear();
		haveReply = false;
		if(resultCode.equals("1")){
			// Reply rows sit under data, then Data, in the response.
			String replyJsonArray = JsonUtils.getValueForKey(JsonUtils.getValueForKey(result, "data"), "Data");
			arrayList = JsonUtils.getStringFromJsonArray(replyJsonArray);
			haveReply = true;
		}else if(resultCode.equals("0")){
		}else if(resultCode.equals("2")){
		}
		// The rows are handed to the main thread, where loadAllReply changes the adapter and the
		// list view.
		mHandler.sendEmptyMessage(LOAD_REPLY);
	}
	private void showInfo(final String msg){
		// Posting to the main thread lets the network callbacks call this directly.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(SunLifeTalkContentActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	private void loadAllReply(ArrayList<JSONObject> arrayList){
		// Each JSON row becomes a ForumReplyInfo. Fifteen keys are read in the order the
		// constructor takes them, and the result is then merged according to loadType.
		ArrayList<ForumReplyInfo> replyInfoTempList = new ArrayList<ForumReplyInfo>();
		for (int i = 0; i < arrayList.size(); i++) {
			ForumReplyInfo replyInfo = new ForumReplyInfo(JsonUtils.getValueForKey(arrayList.get(i), "img_url"), 
					JsonUtils.getValueForKey(arrayList.get(i), "user_info"), JsonUtils.getValueForKey(arrayList.get(i), "idtype"),
					JsonUtils.getValueForKey(arrayList.get(i), "status"), JsonUtils.getValueForKey(arrayList.get(i), "dateline"), 
					JsonUtils.getValueForKey(arrayList.get(i), "ip"), JsonUtils.getValueForKey(arrayList.get(i), "id"), 
					JsonUtils.getValueForKey(arrayList.get(i), "message"), JsonUtils.getValueForKey(arrayList.get(i), "author"), 
					JsonUtils.getValueForKey(arrayList.get(i), "user_name"), JsonUtils.getValueForKey(arrayList.get(i), "forum_id"), 
					JsonUtils.getValueForKey(arrayList.get(i), "authorid"), JsonUtils.getValueForKey(arrayList.get(i), "user_img"), 
					JsonUtils.getValueForKey(arrayList.get(i), "user_id"), JsonUtils.getValueForKey(arrayList.get(i), "type"));
			replyInfoTempList.add(replyInfo);
		}
		if(loadType == 0){
			// A refresh replaces the whole list and ends the pull-to-refresh state.
			replyInfos.clear();
			replyInfos.addAll(replyInfoTempList);
			replyAdapter.notifyDataSetChanged();
			talk_page_all_reply_lv.onRefreshComplete();
			
		}else if(loadType == 1){
			if (replyInfoTempList.size() == 0) {
				// An empty load-more page undoes the page increment and marks the list as having
				// no more data. For example, with pages 0 and 1 loaded, load-more sends 2, gets
				// nothing, and page returns to 1, so the next try asks for 2 again.
				page--;
				talk_page_all_reply_lv.noData = true;
			}else{
				replyInfos.addAll(replyInfoTempList);
				replyAdapter.notifyDataSetChanged();
			}
			talk_page_all_reply_lv.onLoadMoreComplete();
		}
	}
	
	private void resetPressZanImg(){
		// Runs on UP_ZAN after isZan has flipped. Both the visible like count and detailInfo's
		// zan_num move by one in the new direction, and check_zan is stored as "1"/"0" to match
		// what initData reads. An empty label counts as 0, so a like then shows 1.
		String numberOfZan = (String) talk_content_zan_tv.getText();
		if(TextUtils.isEmpty(numberOfZan)){
			numberOfZan = "0";
			isKeep = false;
		}
		if (isZan) {
			// 已点赞
			detailInfo.setCheck_zan("1");
			detailInfo.setZan_num(String.valueOf((Integer.parseInt(detailInfo.getZan_num()) + 1)));
			talk_content_zan_iv.setImageResource(R.drawable.click_zambia_press);
			talk_content_zan_tv.setText(String.valueOf((Integer.parseInt(numberOfZan) + 1)));
		} else {
			// 未点赞
			talk_content_zan_iv.setImageResource(R.drawable.click_zambia_normal);
			talk_content_zan_tv.setText(String.valueOf((Integer.parseInt(numberOfZan) - 1)));
			detailInfo.setCheck_zan("0");
			detailInfo.setZan_num(String.valueOf((Integer.parseInt(detailInfo.getZan_num()) - 1)));
		}
	}
	
	private void resetKeepImg() {
		// Works like resetPressZanImg, but for collects. Note that is_keep uses 0 for collected,
		// the reverse of check_zan, where 1 means liked.
		String numberOfKeep = (String) talk_content_collect_tv.getText();
		if(TextUtils.isEmpty(numberOfKeep)){
			numberOfKeep = "0";
			// With an empty label, isKeep is forced false before the branch, so the not-collected
			// path runs.
			isKeep = false;
		}
		if (isKeep) {
			// 已收藏
			detailInfo.setIs_keep("0"); //0 已经收藏 1 没收藏
			detailInfo.setCollect_count(String.valueOf((Integer.parseInt(detailInfo.getCollect_count()) + 1)));
			talk_content_collect_iv.setImageResource(R.drawable.collection_press);
			talk_content_collect_tv.setText(String.valueOf((Integer.parseInt(numberOfKeep) + 1)));
		} else {
			// 未收藏
			detailInfo.setIs_keep("1"); //0 已经收藏 1 没收藏
			detailInfo.setCollect_count(String.valueOf((Integer.parseInt(detailInfo.getCollect_count()) - 1)));
			talk_content_collect_iv.setImageResource(R.drawable.collection_normal);
			talk_content_collect_tv.setText(String.valueOf((Integer.parseInt(numberOfKeep) - 1)));
		}
	}

	private void resetCommentCount(boolean isAdd) {
		// With isAdd, detailInfo already holds the raised count and it is only shown. Otherwise
		// the count is lowered here in both the label and detailInfo, e.g. 5 becomes 4.
		int replyCount = Integer.parseInt(detailInfo.getReply_count());
		if(isAdd){
			talk_content_message_tv.setText(String.valueOf(replyCount));
		}else{
			replyCount--;
			talk_content_message_tv.setText(String.valueOf(replyCount));
			detailInfo.setReply_count(String.valueOf(replyCount));
		}
	}

	private void startComment() {
		showPopupWindow();
	}

	private void hideCommentArea() {
		// After a successful send, the popup closes and a locally built reply row is appended
		// instead of reloading the list. Picture paths go in as a JSON array string in the image
		// slot, along with the time as Unix seconds, the device IPv4 address, the id returned by
		// the server, and the user's name, avatar and id. Empty strings fill the fields the server
		// would supply.
		popupWindow.dismiss();
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < arrayListPicPath.size(); i++) {
			jsonArray.put(arrayListPicPath.get(i));
		}
		//拼凑成一个ForumReplyInfo类型的对象在列表里添加进去
		ForumReplyInfo replyInfo = new ForumReplyInfo(jsonArray.toString(), "", "", "", 
				String.valueOf(System.currentTimeMillis()/1000),NetUtils.getLocalIpAddressIPV4(),
				fd_id, currentCommentContent, "", 
				userInfo.getUser_name(), "", "",
				userInfo.getD_user_img(), userInfo.getId(), "");
		replyInfos.add(replyInfo);
		// The paths are cleared only after they have been copied into the row.
		arrayListPicPath.clear();
		// Setting the adapter again rebuilds the list, and setSelection then scrolls to the new
		// last row.
		talk_page_all_reply_lv.setAdapter(replyAdapter);
		talk_page_all_reply_lv.setSelection(replyInfos.size()-1);
		clearCommentContent();

	}

	private class PicSelectorClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Handles the chooser's two rows. The dialog is closed first in either case, so it is
			// gone before the camera or gallery opens.
			alertDialog.dismiss();
			switch (v.getId()) { // 点击事件监听
			case R.id.pic_choice_dialog_photo:
				photo();
				break;
			case R.id.pic_choice_dialog_gallary:
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
				break;
			default:
				break;
			}
		}
	}

	private void showSelectPic() {
		// A new dialog is built on each call and kept in alertDialog, so PicSelectorClickListener
		// can dismiss the one now showing.
		alertDialog = new AlertDialog.Builder(this).create();
		PicSelectorClickListener selectorClickListener = new PicSelectorClickListener();
		View view = View.inflate(this,R.layout.talk_content_comment_pic_choice_dialog, null);
		RelativeLayout pic_choice_dialog_photo = (RelativeLayout) view.findViewById(R.id.pic_choice_dialog_photo);
		pic_choice_dialog_photo.setOnClickListener(selectorClickListener);

		RelativeLayout pic_choice_dialog_gallary = (RelativeLayout) view.findViewById(R.id.pic_choice_dialog_gallary);
		pic_choice_dialog_gallary.setOnClickListener(selectorClickListener);
		alertDialog.setView(view);
		alertDialog.show();
	}
	
	/**
	 * 照相/拍照
	 */
	public void photo() {
		// The camera is started without an output location; the result is read under
		// PHOTO_REQUEST_CAMERA in onActivityResult.
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(openCameraIntent, PHOTO_REQUEST_CAMERA);
	}

	/**
	 * 获取调用系统相机 , 相册图片
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 取消拍照或选择时不做处理
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case PHOTO_REQUEST_CAMERA:
			// The current time in milliseconds names the saved file, so each capture gets a file
			// of its own.
			String fileName = String.valueOf(System.currentTimeMillis());
			Bitmap bm = null;
			// 通过拍照获得的Bitmap,只是个缩略图，看源码有注释为仅做UI界面预览显示 ，处理比较简单
			if (data != null) {
				bm = (Bitmap) data.getParcelableExtra("data");
			}
				
			// 保存图片到文档中
			FilePathUtils.saveBitmap(getFilesDir().getAbsolutePath(),bm, fileName);
			// This path is built from the same directory, FilePathUtils.SDPATH, file name and ".JPEG"
			// as saveBitmap uses. It must match the file saveBitmap writes, or the upload would
			// point at nothing.
			final String path = getFilesDir().getAbsolutePath() + FilePathUtils.SDPATH + fileName + ".JPEG";
			// 将选择所得到的图片的路径添加到集合中
			arrayListPicPath.add(path);
			// The bitmap is scaled to the size of the add-picture placeholder before it goes into
			// the grid.
			updataGridLayout(ToolFor9Ge.zoomImg(bm,talk_content_add_pic_iv.getWidth(), talk_content_add_pic_iv.getHeight()));
			break;
		case PHOTO_REQUEST_GALLERY:
			// The chosen image is decoded only for the preview; the upload later uses the file
			// path resolved from the Uri.
			Uri uri = data.getData();
			ContentResolver cr = getContentResolver();
			Bitmap bitmap = null;
			try {
				bitmap = BitmapFactory.decodeStream(cr.openInputStream(uri));
			} catch (FileNotFoundException e) {
				// If the stream cannot be opened, bitmap stays null and the path is still added.
				e.printStackTrace();
			}
			String pathFromUri = ToolFor9Ge.getRealFilePath(this, uri);
			// 将选择所得到的图片的路径添加到集合中
			arrayListPicPath.add(pathFromUri);
			// At the ninth picture the placeholder is hidden, so no more can be chosen this way.
			if (arrayListPicPath.size() == 9) {
				talk_content_add_pic_iv.setVisibility(View.GONE);
			}
			updataGridLayout(ToolFor9Ge.zoomImg(bitmap,talk_content_add_pic_iv.getWidth(), talk_content_add_pic_iv.getHeight()));
			break;
		default:
			break;
		}
	}

	public void updataGridLayout(Bitmap bitmap) {
		// Inflates a thumbnail cell and inserts it at index size−1, ahead of the placeholder that
		// clearCommentContent leaves as the last child. For example, with 2 paths stored the new
		// cell goes to index 1. The remaining-count prompt is then refreshed through mHandler.
		View image_view = View.inflate(this,R.layout.image_view, null);
		ImageView image_view_photo_iv = (ImageView) image_view.findViewById(R.id.image_view_photo_iv);
		image_view_photo_iv.setImageBitmap(bitmap);
		talk_content_img_gl.addView(image_view,arrayListPicPath.size() - 1);
		mHandler.sendEmptyMessage(UPDATE_PIC_CHOICE_PROMOT);
	}

	private void showPopupWindow() {
		// A new PopupWindow wraps the single comment layout inflated in iniView each time it
		// opens. It is focusable so the EditText takes input, resizes for the soft keyboard, and
		// is anchored to the bottom of parentView.
		popupWindow = new PopupWindow(this);
		popupWindow.setContentView(popupWindowView);
		popupWindow.setFocusable(true);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		popupWindow.setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets every touch reach the popup's own views as usual.
				return false;
			}
		});
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_window_bg));
		popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
	}

	@SuppressLint("ClickableViewAccessibility")
	private void clearCommentContent() {
		// The text and the picture grid are emptied, and the placeholder is put back as the grid's
		// only child, so updataGridLayout's insert index stays right for the next comment.
		talk_content_comment_content_et.setText("");
		talk_content_img_gl.removeAllViews();
		talk_content_img_gl.addView(talk_content_add_pic_iv);
	}

	private void imageBrower(int position, ArrayList<String> fimgs) {
		// The full URL list and the tapped index are passed, so the pager can swipe across every
		// post image starting from the tapped one.
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("image_urls", fimgs);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
	}

	@Override
	public void iniView() {
		// The shared image loader is initialised here with the default configuration before any
		// image is displayed.
		loader = ImageLoader.getInstance();
		loader.init(ImageLoaderConfiguration.createDefault(this));
		// Images are cached in memory and on disk, and the unknown-head image is shown for failed
		// or empty URLs.
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true)
				.showImageOnFail(R.drawable.unknow_head).showImageForEmptyUri(R.drawable.unknow_head).build();
		replyAdapter = new AllReplyAdapter();
		imageAdapter = new TalkContentImageAdapter();
		popupWindowView = View.inflate(this, R.layout.talk_content_comment_popup_window, null); // 弹出评论窗布局
		headView = View.inflate(this, R.layout.forum_detail_head_view, null);//头布局
		// Comment-box views come from the popup layout and header views from
		// forum_detail_head_view; the rest come from the activity layout. The header is then added
		// into talk_page_bbs_content_ll.
		talk_content_pic_choice_promot = (TextView) popupWindowView.findViewById(R.id.talk_content_pic_choice_promot);
		talk_content_img_gl = (GridLayout) popupWindowView.findViewById(R.id.talk_content_img_gl);
		talk_content_add_pic_iv = (ImageView) popupWindowView.findViewById(R.id.talk_content_add_pic_iv);// 默认图片
		sun_life_talk_item_content_btn_back = (ImageButton) findViewById(R.id.sun_life_talk_item_content_btn_back);
		talk_content_uname_tv = (TextView) headView.findViewById(R.id.talk_content_uname_tv);
		talk_content_time_tv = (TextView) headView.findViewById(R.id.talk_content_time_tv);
		talk_content_title_tv = (TextView) headView.findViewById(R.id.talk_content_title_tv);
		talk_content_text_tv = (TextView) headView.findViewById(R.id.talk_content_text_tv);
		talk_content_collect_tv = (TextView) findViewById(R.id.talk_content_collect_tv);
		talk_content_zan_tv = (TextView) findViewById(R.id.talk_content_zan_tv);
		talk_content_message_tv = (TextView) findViewById(R.id.talk_content_message_tv);
		talk_content_zan_ll = (LinearLayout) findViewById(R.id.talk_content_zan_ll);
		talk_content_keep_ll = (LinearLayout) findViewById(R.id.talk_content_keep_ll);
		talk_content_add_pic_ll = (LinearLayout) popupWindowView.findViewById(R.id.talk_content_add_pic_ll);
		talk_content_comment_btn_rl = (RelativeLayout) findViewById(R.id.talk_content_comment_btn_rl);
		talk_content_zan_iv = (ImageView) findViewById(R.id.talk_content_zan_iv);
		talk_content_collect_iv = (ImageView) findViewById(R.id.talk_content_collect_iv);
		talk_content_photo_main = (ImageView) headView.findViewById(R.id.talk_content_photo_main);
		talk_content_imgs_gv = (GridView) headView.findViewById(R.id.talk_content_imgs_gv);
		talk_page_all_reply_lv = (CustomListView)findViewById(R.id.talk_page_all_reply_lv);
		talk_page_bbs_content_ll = (LinearLayout)findViewById(R.id.talk_page_bbs_content_ll);
		talk_page_bbs_content_ll.addView(headView);
		talk_content_add_pic_btn_iv = (ImageView) popupWindowView.findViewById(R.id.talk_content_add_pic_btn_iv);
		talk_content_send_comment_btn = (Button) popupWindowView.findViewById(R.id.talk_content_send_comment_btn);
		talk_content_comment_content_et = (EditText) popupWindowView.findViewById(R.id.talk_content_comment_content_et);
	}

	@Override
	public void initListener() {
		sun_life_talk_item_content_btn_back.setOnClickListener(this);
		talk_content_zan_ll.setOnClickListener(this);
		talk_content_keep_ll.setOnClickListener(this);
		talk_content_add_pic_iv.setOnClickListener(this);
		talk_content_add_pic_btn_iv.setOnClickListener(this);
		talk_content_comment_btn_rl.setOnClickListener(this);
		talk_content_send_comment_btn.setOnClickListener(this);
		talk_content_imgs_gv.setOnItemClickListener(new GridViewItemClickListener());
		// Pull-to-refresh asks for page 0 again, and load-more asks for the next page; both
		// answers return through onRequestComplete.
		talk_page_all_reply_lv.setAdapter(replyAdapter);
		talk_page_all_reply_lv.showRefreshing();
		talk_page_all_reply_lv.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				requestAllReplyData(0);
			}
		});
		talk_page_all_reply_lv.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				requestAllReplyData(1);
			}
		});
	}

	@Override
	public void initData() {
		// The launching intent must carry a ForumDetailInfo under detailInfo, since every later
		// step reads from it. This method also uses views found in iniView.
		detailInfo = (ForumDetailInfo) getIntent().getExtras().getSerializable("detailInfo"); // 得到帖子详情实体
		id = detailInfo.getId();
		imgs = detailInfo.getFimgs(); // 帖子图片集合
		uname = detailInfo.getUname(); // 发帖人
		add_time = detailInfo.getAdd_time(); // 添加时间
		forum_title = detailInfo.getForum_title(); // 帖子标题
		is_zan = detailInfo.getZan_num(); // 点赞数量
		Reply_count = detailInfo.getReply_count();// 留言数量
		collect_count = detailInfo.getCollect_count(); // 收藏数量
		forum_text = detailInfo.getForum_text(); // 帖子文本内容
		is_keep = detailInfo.getIs_keep(); // 是否收藏了
		imgUrl = detailInfo.getUimg();
		check_zan = detailInfo.getCheck_zan();
		// fimgs holds a JSON array of image URLs, and an empty string means the post has no
		// images.
		if (!detailInfo.getFimgs().equals("")) {
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(imgs);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					imgUrls.add(jsonArray.getString(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		talk_content_imgs_gv.setAdapter(imageAdapter);//帖子内容图片GridView
		loadingDialog = DialogUtils.createLoadingDialog(this, "加载中");
		loadingDialog.show();
		userInfo = UserHelper.getUserInfo(this);
		// Missing flags default to not collected (is_keep "1") and not liked (check_zan "0"), so
		// the parseInt calls below get a number.
		if(TextUtils.isEmpty(is_keep)){
			isKeep = false;
			is_keep = "1";
		}
		if(TextUtils.isEmpty(check_zan)){
			isZan = false;
			check_zan = "0";
		}
		// The starting icons and the isKeep/isZan flags are set from the stored values, which
		// later clicks then toggle.
		if (Integer.parseInt(is_keep) == 0) {
			isKeep = true;
			talk_content_collect_iv.setImageResource(R.drawable.collection_press);
		} else {
			isKeep = false;
			talk_content_collect_iv.setImageResource(R.drawable.collection_normal);
		}
		if (Integer.parseInt(check_zan) == 0) {
			isZan = false;
			talk_content_zan_iv.setImageResource(R.drawable.click_zambia_normal);
		} else {
			isZan = true;
			talk_content_zan_iv.setImageResource(R.drawable.click_zambia_press);
		}
		loader.displayImage(imgUrl, talk_content_photo_main, imageOptions);
		talk_content_uname_tv.setText(uname);
		// add_time is shown as a date only, in year-month-day form.
		talk_content_time_tv.setText(TimeHelper.getTimeForInt("yyyy-MM-dd", add_time));
		talk_content_title_tv.setText(forum_title);
		talk_content_collect_tv.setText(collect_count);
		talk_content_zan_tv.setText(is_zan);
		talk_content_message_tv.setText(Reply_count);
		talk_content_text_tv.setText(forum_text);
		// arrayList must exist before the first reply response, because onRequestComplete clears
		// it.
		arrayList = new ArrayList<JSONObject>();
		requestAllReplyData(0);
	}

	// 帖子图片 GridView 点击监听,查看大图
	private class GridViewItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			imageBrower(position, imgUrls);
		}
	}
	
	private class AllReplyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return replyInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			if(convertView==null){
				holder = new ViewHolder();
				holder.replyView = new TalkItemContentReplyView(context);
				holder.replyView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Every bind passes a new delete handler and change listener, so a reused row always
			// acts on its current position.
			holder.replyView.initView(replyInfos.get(position), position, parentView, new DelItemByPosition());
			holder.replyView.setOnDelItemChange(new TalkItemContentReplyView.OnDelItemChange() {
				@Override
				public void onDelItem() {
					mHandler.sendEmptyMessage(DEL_ONE_ITEM);
				}
			});
			return holder.replyView;
		}
		class DelItemByPosition implements TalkItemContentReplyView.DelReplyItem{

			@Override
			public void doDelItem(int position) {
				// Removing by position and setting the adapter again redraws the list. The count
				// change arrives separately, through onDelItem and DEL_ONE_ITEM.
				replyInfos.remove(position);
				talk_page_all_reply_lv.setAdapter(replyAdapter);
			}
		}
		class ViewHolder{
			TalkItemContentReplyView replyView;
		}
	}
	
	private class TalkContentImageAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// There is one grid cell per post image URL, loaded through the shared loader and
			// options.
			return imgUrls.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = View.inflate(SunLifeTalkContentActivity.this, R.layout.sun_life_talk_item_img_view, null);
				holder.imageView = (ImageView) convertView.findViewById(R.id.sun_life_talk_item_iv);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			loader.displayImage(imgUrls.get(position), holder.imageView, imageOptions);
			return convertView;
		}
		
		class ViewHolder{
			ImageView imageView;
		}
		
	}
	@Override
	public Context getCurrentContext() {
		return this;
	}

	@Override
	public int setCurrentActivityResource() {
		return R.layout.sun_life_talk_content;
	}
	

	@Override
	public void onBackPressed() {
		Intent intent = getIntent();
		intent.putExtra("detailInfo", detailInfo);
		// The possibly changed detailInfo is returned with result code 1; finish is called before
		// super.onBackPressed.
		setResult(1, intent);
		finish();
		super.onBackPressed();
	}
	

}
