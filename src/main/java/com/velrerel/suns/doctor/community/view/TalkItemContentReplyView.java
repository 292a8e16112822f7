/*
 * Renders one reply in a forum thread and lets the viewer answer it or delete it. The public
 * initView fills the row from a ForumReplyInfo: it loads image URLs into imgUrls for the grid,
 * rebuilds nested replies from the user-info JSON, and shows the delete icon only on the viewer's
 * own reply. Tapping another user's avatar posts SHOW_REPLY_AREA to mHandler, which stores the
 * reply target and opens a bottom popup. Sending calls RequestData.replyFromP2P and reports the
 * result back through mHandler. Deleting goes through a confirm dialog, then
 * RequestData.delForumReplyForId with this view as the callback.
 */
package com.velrerel.suns.doctor.community.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.ImagePagerActivity;
import com.velrerel.suns.doctor.community.control.RequestData;
import com.velrerel.suns.doctor.community.entity.ForumReplyInfo;
import com.velrerel.suns.doctor.entity.UserInfo;
import com.velrerel.suns.doctor.helper.DataHelper;
import com.velrerel.suns.doctor.helper.StringHelper;
import com.velrerel.suns.doctor.helper.TimeHelper;
import com.velrerel.suns.doctor.helper.UserHelper;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复项信息
 *
 */
public class TalkItemContentReplyView extends LinearLayout implements View.OnClickListener, DialogInterface.OnClickListener,
		HttpUtils.CallBack, AdapterView.OnItemClickListener {

	/**
	 * Root of the inflated talk_reply_item layout; every row widget except those in the popup is
	 * looked up inside it.
	 */
	private View inflate;

	private Context context;

	/**
	 * Image URLs or local paths parsed from the reply's JSON array; cleared and refilled on each
	 * initView, and read directly by ReplyGridViewAdapter and the image viewer.
	 */
	private ArrayList<String> imgUrls = new ArrayList<String>();

	/**
	 * Raw JSON array text of nested replies; "[]" or an empty string means none, which hides the
	 * bottom divider in initReply.
	 */
	private String userInfoArray;

	/**
	 * Called before delReplyItem when a delete succeeds; it must be set through setOnDelItemChange
	 * first, because it is invoked without a null check.
	 */
	private OnDelItemChange onDelItemChange;
	/*
	 * 图片加载器
	 */
	private ImageLoader loader;

	private TextView reply_item_title_tv;
	private TextView reply_item_time;


	private ImageView reply_item_delete_iv;
	private LinearLayout reply_item_reply_ll;
	
	private ImageView reply_item_main_photo_iv;
	private TextView reply_item_uname_tv;
	private GridView talk_reply_img_gv;

	private String imgs;

	private ReplyGridViewAdapter viewAdapter;

	private LinearLayout talk_reply_item_area_ll;
	private PopupWindow popupWindow;
	/**
	 * Popup content holding the reply EditText and send button; inflated once and reused by every
	 * PopupWindow that showPopupWindow creates.
	 */
	private View replyView;
	private Button talk_item_reply_btn;
	private EditText talk_item_reply_et;
	/**
	 * Reply id of the target chosen through SHOW_REPLY_AREA, sent with a new reply; distinct from
	 * fd_id, which is this row's own reply id and is used for deletion.
	 */
	private String fdId;
	private String talk_item_reply_et_text;
	/**
	 * Message what-codes handled by mHandler.
	 */
	public static final int REPLY_RESULT_SUCCESS = 10011;
	public static final int REPLY_RESULT_FAIL = 10012;
	public static final int SHOW_REPLY_AREA = 10013;
	/**
	 * Anchor view whose window the reply popup is shown at the bottom of.
	 */
	private View parentView;
    private String fd_id;
	private View reply_item_divide_v;
	private View reply_item_bottom_divide_v;
	private String userId;
	/**
	 * Id of the user being replied to, taken from SHOW_REPLY_AREA; userId is the author of this
	 * reply.
	 */
	private String userId2;
	private String userName;
	/**
	 * Row index handed back to DelReplyItem.doDelItem after a successful delete.
	 */
	protected int position;
	private DelReplyItem delReplyItem;
	private String forumId;
	private ForumReplyInfo replyInfo;
	private String b_type;

    /**
     * Spinner for the delete request; created in the dialog handler and dismissed in
     * onRequestComplete.
     */
    private Dialog loadingDialog;
	
	private DisplayImageOptions imageOptions;

	public TalkItemContentReplyView(Context context) {
		super(context);
		this.context = context;
		loader = ImageLoader.getInstance();
		// The loader is a process-wide singleton, so only the first init call applies and calls
		// from later rows are ignored.
		loader.init(ImageLoaderConfiguration.createDefault(context));
	    // Caches images in memory and on disk, and shows the default head drawable when a URI
	    // fails or is empty.
	    imageOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisk(true)
		.showImageOnFail(R.drawable.unknow_head)
		.showImageForEmptyUri(R.drawable.unknow_head).build();
		
		inflate = View.inflate(context, R.layout.talk_reply_item, null);
		// AbsListView params let the content fill the width of a list row while wrapping its
		// height.
		inflate.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));
		addView(inflate);
		initView();
		initListener();
	}

	private void initListener() {
		reply_item_delete_iv.setOnClickListener(this);
		talk_item_reply_btn.setOnClickListener(this);
		reply_item_main_photo_iv.setOnClickListener(this);
		talk_reply_img_gv.setOnItemClickListener(this);
		// Returning false leaves touches on the reply area to normal handling.
		talk_reply_item_area_ll.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
				

	}

	private void initView() {
		viewAdapter = new ReplyGridViewAdapter();
		// replyView is inflated separately and never added to this layout; it appears only as
		// popup content.
		replyView = View.inflate(context, R.layout.reply_item_reply_view, null);
		reply_item_main_photo_iv = (ImageView) inflate.findViewById(R.id.reply_item_main_photo_iv);
		reply_item_delete_iv = (ImageView) inflate.findViewById(R.id.reply_item_delete_iv);
		reply_item_title_tv = (TextView) inflate.findViewById(R.id.reply_item_title_tv);
		reply_item_time = (TextView) inflate.findViewById(R.id.reply_item_time);
		reply_item_divide_v = inflate.findViewById(R.id.reply_item_divide_v);
		reply_item_bottom_divide_v = inflate.findViewById(R.id.reply_item_bottom_divide_v);
		reply_item_uname_tv = (TextView) inflate.findViewById(R.id.reply_item_uname_tv);
		reply_item_reply_ll = (LinearLayout) inflate.findViewById(R.id.reply_item_reply_ll);
		// These three widgets come from replyView, not from inflate.
		talk_reply_item_area_ll = (LinearLayout) replyView.findViewById(R.id.talk_reply_item_area_ll);
		talk_item_reply_btn = (Button) replyView.findViewById(R.id.talk_item_reply_btn);
		talk_item_reply_et = (EditText) replyView.findViewById(R.id.talk_item_reply_et);
		talk_reply_img_gv = (GridView) inflate.findViewById(R.id.talk_reply_img_gv);
	}

	/**
	 * 初始化话题回复项
	 *
	 * @param item
	 * @param position
	 * @param parentView
	 * @param delReplyItem
	 */
	public void initView(ForumReplyInfo item, int position, View parentView, DelReplyItem delReplyItem) {
		this.parentView = parentView;
		this.position = position;
		this.delReplyItem = delReplyItem;
		this.replyInfo = item;
		this.userInfoArray = item.getUser_info();
		this.imgs = item.getImg_url();
		// Clearing first matters because list rows are reused; a null or empty img_url leaves the
		// grid empty.
		imgUrls.clear();
		JSONArray fimgs = null;
		if(imgs != null && !imgs.equals("")){
			try {
				fimgs = new JSONArray(this.imgs);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int length = fimgs.length();
			for(int i = 0;i < fimgs.length() ;i++){
				try {
					imgUrls.add(fimgs.getString(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		// Passing null rebuilds the nested reply list from userInfoArray instead of appending a
		// single reply.
		initReply(null, null, null);
		reply_item_uname_tv.setText(item.getUser_name());
		this.fd_id = item.getId();
		reply_item_title_tv.setText(item.getMessage());
		// A numeric dateline is treated as a timestamp and formatted as month, day, hour and
		// minute; any other text is shown as is.
		if (StringHelper.isNum(item.getDateline())) {
			reply_item_time.setText(TimeHelper.getTimeForInt(
					"MM月dd日 HH:mm", item.getDateline()));
		} else {
			reply_item_time.setText(item.getDateline());
		}
		
		this.forumId = item.getForum_id();
		this.userId = item.getUser_id();
		// Delete is offered only when the reply's author is the logged-in user and a DelReplyItem
		// was supplied to remove the row.
		if(userId.equals(((UserInfo)DataHelper.getUserInfoFromMemory(context)).getId()) && delReplyItem != null){
			reply_item_delete_iv.setVisibility(View.VISIBLE);
		}else{
			reply_item_delete_iv.setVisibility(View.GONE);
		}
		
		loader.displayImage(item.getUser_img(), reply_item_main_photo_iv, imageOptions);

		// Setting the adapter again makes the grid re-read the refilled imgUrls.
		talk_reply_img_gv.setAdapter(viewAdapter);
	}

	/**
	 * Grid adapter over imgUrls; getItem returns null and getItemId returns 0, so only the
	 * position is used.
	 */
	private class ReplyGridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return imgUrls.size();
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
			ViewHolder viewHolder;
			// The ViewHolder caches the ImageView so that recycled cells skip findViewById.
			if(convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(context, R.layout.sun_life_talk_item_img_view, null);
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.sun_life_talk_item_iv);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// 网络地址走图片加载器，否则按本地文件解码
			if(imgUrls.get(position).startsWith("http")){
				// https URLs also match the "http" prefix and go through the loader.
				loader.displayImage(imgUrls.get(position), viewHolder.imageView, imageOptions);
			}else{
				viewHolder.imageView.setImageBitmap(BitmapFactory.decodeFile(imgUrls.get(position)));
			}
			return convertView;
		}

		class ViewHolder {
			ImageView imageView;
		}
	}

	public static final int HIDE_LINE = 10010;
	private String currentUserNickName = null;
    /**
     * Runs on the thread it was created on, so reply results reach the UI there. It is public, so
     * SHOW_REPLY_AREA can also be posted from outside with userName, userId, fdId and b_type in
     * its Bundle.
     */
    public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case REPLY_RESULT_SUCCESS:
					popupWindow.dismiss();
					talk_item_reply_et.setText("");
					// On success the new reply is appended locally with the current time instead
					// of reloading the list; userName is the replied-to user from the last
					// SHOW_REPLY_AREA.
					initReply(talk_item_reply_et_text, userName, TimeHelper.getTimeForInt("MM月dd日 HH:mm", System.currentTimeMillis()+""));
					showInfo("回复成功");
					break;
				case REPLY_RESULT_FAIL:
					popupWindow.dismiss();
					talk_item_reply_et.setText("");
					showInfo("回复失败");
					break;

				case SHOW_REPLY_AREA:
					Bundle data = msg.getData();
					userName = data.getString("userName");
					userId2 = data.getString("userId");
					fdId = data.getString("fdId");
					b_type = data.getString("b_type");
					talk_item_reply_et.setHint("回复：" + userName);
					showPopupWindow();
					break;
				default:
					break;
			}
		};
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.reply_item_main_photo_iv:
				// Tapping your own avatar does nothing; otherwise the author becomes the reply
				// target through the same message path that outside callers use.
				if(!userId.equals(UserHelper.getUserInfo(context).getId())){
					Message msg = mHandler.obtainMessage();
					msg.what = SHOW_REPLY_AREA;
					Bundle bundle = new Bundle();
					bundle.putString("userName", reply_item_uname_tv.getText().toString());
					bundle.putString("userId", userId);
					bundle.putString("fdId", fd_id);
					bundle.putString("b_type", replyInfo.getType());
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
				break;
			case R.id.reply_item_delete_iv:
				// Both buttons report to this view's DialogInterface listener, which acts only on
				// the positive one.
				AlertDialog alertDialog = new AlertDialog.Builder(context).create();
				alertDialog.setTitle("提示");
				alertDialog.setMessage("是否删除这条回复?");
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "点错了", this);
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", this);
				alertDialog.show();
				break;
			case R.id.talk_item_reply_btn://发送回复
				
				// The text is kept in a field so the success branch can still show it after the
				// EditText is cleared.
				talk_item_reply_et_text = talk_item_reply_et.getText().toString();
				
				UserInfo userInfo = (UserInfo) DataHelper.getUserInfoFromMemory(context);
				currentUserNickName = userInfo.getUser_name();
				// Empty input sends nothing and leaves the popup open.
				if(!talk_item_reply_et_text.equals("")){
					final Dialog loadingDialog = DialogUtils.createLoadingDialog(context, "请求数据中");
			        loadingDialog.show();
					RequestData.replyFromP2P(context, forumId, talk_item_reply_et_text, fdId, userInfo.getId(), userId2, currentUserNickName, b_type, new HttpUtils.CallBack() {
						@Override
						public void onRequestComplete(String jsonString) {
							loadingDialog.dismiss();
							String code;
							try {
								// A response with no readable code is reported as a connection
								// failure, and no result message is sent.
								code = JsonUtils.getValueForKey(jsonString, "code");
							} catch (Exception e) {
								showInfo("连接服务器失败");
								return;
							}
							// Server code "1" means success; any other value counts as a failure.
							if (code.equals("1")) {
								mHandler.sendEmptyMessage(REPLY_RESULT_SUCCESS);
							} else {
								mHandler.sendEmptyMessage(REPLY_RESULT_FAIL);
							}
						}
					});
				}

				break;
	
			default:
				break;
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		// BUTTON1 is the same constant as BUTTON_POSITIVE, so only 确定 starts the delete.
		case AlertDialog.BUTTON1:	//删除
		    RequestData.delForumReplyForId(context, this.fd_id, this);
		    this.loadingDialog = DialogUtils.createLoadingDialog(context, "请求数据中");
		    this.loadingDialog.show();
			break;
		default:
			break;
		}
	
	}

	public static interface OnDelItemChange{
		public void onDelItem();
	}

	public void setOnDelItemChange(OnDelItemChange onDelItemChange) {
		this.onDelItemChange = onDelItemChange;
	}

	@Override
	public void onRequestComplete(String result) {
		loadingDialog.dismiss();
		String code;
		try {
			code = JsonUtils.getValueForKey(result, "code");
		} catch (Exception e) {
			showInfo("请求服务器失败");
			return;
		}
		if(code.equals("1")){
			// On success both listeners fire: the change listener first, then the row removal
			// posted to the UI thread.
			onDelItemChange.onDelItem();
			delItem();
			showInfo("删除成功");
		}else{
			showInfo("删除失败");
		}
	}

	/**
	 * Toasts are posted through runOnUiThread so that network callbacks can call this; context
	 * must be an Activity.
	 */
	private void showInfo(final String msg){
		Activity a = (Activity)context;
		a.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(context, msg,Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void delItem(){
		Activity a = (Activity)context;
		a.runOnUiThread(new Runnable() {
			public void run() {
				delReplyItem.doDelItem(position);
			}
		});
	}

	/**
	 * With a null replyCont the list is rebuilt from userInfoArray. Otherwise a single
	 * ReplyTalkItemView for the reply just sent is appended, with currentUserNickName as author
	 * and userName as addressee, and the reply input area is hidden.
	 */
	private void initReply(String replyCont, String userName,String dateline) {
		if (replyCont == null) {
			reply_item_reply_ll.removeAllViews();
			if(userInfoArray.equals("[]") || userInfoArray.equals("")){
				reply_item_bottom_divide_v.setVisibility(View.GONE);
			}else{
				reply_item_bottom_divide_v.setVisibility(View.VISIBLE);
				ArrayList<JSONObject> objects = JsonUtils.getStringFromJsonArray(userInfoArray);
				for(int i=0;i<objects.size();i++){
					ReplyTalkItemView itemView =  new ReplyTalkItemView(context);
					itemView.initView(objects.get(i),this);
					addReplyItem(itemView);
				}
			}
		} else {
			talk_reply_item_area_ll.setVisibility(View.GONE);
			ReplyTalkItemView itemView =  new ReplyTalkItemView(context);
			itemView.initView(currentUserNickName, userName, UserHelper.getUserInfo(context).getId(),
					replyCont, dateline);
			addReplyItem(itemView);
		}


	}
	private void addReplyItem(final ReplyTalkItemView itemView) {
		Activity a = (Activity)context;
		a.runOnUiThread(new Runnable() {
			public void run() {
				reply_item_reply_ll.addView(itemView);
			}
		});
	}
	
	
	/**
	 * Each call builds a new PopupWindow around the same replyView. It is focusable so the
	 * EditText can take the keyboard, and ADJUST_RESIZE keeps the popup above the soft input.
	 */
	private void showPopupWindow() {
		popupWindow = new PopupWindow(context);
		popupWindow.setContentView(replyView);
		popupWindow.setFocusable(true);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.setTouchable(true);

		popupWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_window_bg));
		
		popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		imageBrower(position,imgUrls);
	}
	/**
	 * 打开图片浏览器
	 *
	 * @param position
	 * @param urls2
	 */
	private void imageBrower(int position, ArrayList<String> urls2) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls2);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
	}

	/**
	 * Implemented by the list owner to remove the row at the given position.
	 */
	public static interface DelReplyItem {
		void doDelItem(int position);
	}
}
