/*
 * Renders each message of an Easemob chat conversation as a list row. The row layout is chosen by
 * message type (text, picture or voice) and by whether the message was received or sent. After
 * binding the content, getView sets the sender's avatar. Sent messages show the own user's image.
 * Received ones show either the fixed patient's image or an entry from a group-member map keyed by
 * sender id, which is fetched again from the server when the sender is missing. Voice rows get an
 * OnClickListenerSound that plays the audio through MediaPlayer and cycles three frame drawables
 * on a Timer until playback completes.
 */
package com.velrerel.suns.doctor.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.ImagePagerActivity;
import com.velrerel.suns.doctor.entity.GroupMemberInfo;
import com.velrerel.suns.doctor.entity.PatientInfo;
import com.velrerel.suns.doctor.entity.UserInfo;
import com.velrerel.suns.doctor.helper.TimeHelper;
import com.velrerel.suns.doctor.helper.UserHelper;
import com.velrerel.suns.doctor.main.control.RequestData;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.L;
import com.velrerel.suns.doctor.utils.http.HttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class TalkContentAdapter extends BaseAdapter {
	private Context context;
	private Activity activity;
	/**
	 * Read by getCount and getView but not set by the constructor, so callers must assign it
	 * before the list asks for rows.
	 */
	public EMConversation conversation;
	private ImageLoader loader;
	private DisplayImageOptions imageOptions;
	/**
	 * This is the same map object the caller passed in, not a copy. The refetch in getView clears
	 * and refills it, so the caller sees those changes too.
	 */
	private HashMap<String, GroupMemberInfo> groupMemberHS;
	private UserInfo userInfo;
	private String groupId;
	private static final int CREATE_VOICE = 10001;
	private static final int PLAY_VOICE_TYPE_FROM = 10002;
	private static final int PLAY_VOICE_TYPE_TO = 10003;
	private Drawable[] voiceFromImages;
	private Drawable[] voiceToImages;
	/**
	 * When non-null, every received message shows this patient's avatar and the group map is not
	 * consulted.
	 */
	private PatientInfo patientlInfo = null;

	public TalkContentAdapter(Activity act, String groupId,
			HashMap<String, GroupMemberInfo> hashMapGroup,PatientInfo patientlInfo) {
		context = act;
		activity = act;
		this.groupId = groupId;
		this.patientlInfo = patientlInfo;
		this.groupMemberHS = hashMapGroup;
		userInfo = UserHelper.getUserInfo(context);
		loader = ImageLoader.getInstance();
		// Initializes the shared ImageLoader singleton with its default configuration. The options
		// below fall back to the unknow_head drawable when the URI is empty or loading fails.
		loader.init(ImageLoaderConfiguration.createDefault(context));
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true)
				.showImageOnFail(R.drawable.unknow_head)
				.showImageForEmptyUri(R.drawable.unknow_head).build();
		// Three animation frames per direction, shared by every voice listener this adapter
		// creates. OnClickListenerSound cycles through them while audio plays.
		voiceFromImages=new Drawable[]{act.getResources().getDrawable(R.drawable.chatfrom_voice_playing_f1),
				act.getResources().getDrawable(R.drawable.chatfrom_voice_playing_f2),
				act.getResources().getDrawable(R.drawable.chatfrom_voice_playing_f3)};
		voiceToImages=new Drawable[]{act.getResources().getDrawable(R.drawable.chatto_voice_playing_f1),
				act.getResources().getDrawable(R.drawable.chatto_voice_playing_f2),
				act.getResources().getDrawable(R.drawable.chatto_voice_playing_f3)};
	}

	/**
	 * Counts all messages the conversation currently holds, so the row count follows the
	 * conversation directly.
	 */
	public int getCount() {
		return conversation.getAllMessages().size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	class ViewHolder {
		View view;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is not reused, so each row gets
		// the layout matching its own type and direction.
		final List<EMMessage> messages = conversation.getAllMessages();
		EMMessage message = messages.get(position);
		final ViewHolder holder = new ViewHolder();
		if (message.getType() == EMMessage.Type.TXT) {
			TextMessageBody textMessageBody = (TextMessageBody) message
					.getBody();
			if (message.direct == EMMessage.Direct.RECEIVE) {
				holder.view = View.inflate(context,
						R.layout.row_received_message, null);
			} else {
				holder.view = View.inflate(context, R.layout.row_sent_message,
						null);
			}
			TextView tv_chatcontent = (TextView) holder.view
					.findViewById(R.id.tv_chatcontent);
			tv_chatcontent.setText(textMessageBody.getMessage());
		}
		if (message.getType() == EMMessage.Type.IMAGE) {
			if (message.direct == EMMessage.Direct.RECEIVE) {
				holder.view = View.inflate(context,
						R.layout.row_received_picture, null);
			} else {
				holder.view = View.inflate(context, R.layout.row_sent_picture,
						null);
			}
			final ImageView iv_sendPicture = (ImageView) holder.view
					.findViewById(R.id.iv_sendPicture);
			ImageMessageBody imageMessageBody = (ImageMessageBody) message
					.getBody();
			// Uses the local file when it exists and the remote URL otherwise. The chosen URI is
			// also stored as the view's tag for the click handler.
			File thumbImgFile = new File(imageMessageBody.getLocalUrl());
			if (thumbImgFile.exists()) {
				String uri = "file://" + imageMessageBody.getLocalUrl();
				loader.displayImage("file://" + imageMessageBody.getLocalUrl(),
						iv_sendPicture,imageOptions);
				iv_sendPicture.setTag("file://" + imageMessageBody.getLocalUrl());
			} else {
				String ur=imageMessageBody.getRemoteUrl();
				loader.displayImage(imageMessageBody.getRemoteUrl(),
						iv_sendPicture,imageOptions);
				iv_sendPicture.setTag(imageMessageBody.getRemoteUrl());
			}
			iv_sendPicture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the pager with a one-element list holding the tag URI, starting at
					// index 0, so only this picture is shown.
					ArrayList<String> imgUrls = new ArrayList<String>();
					imgUrls.add((String)iv_sendPicture.getTag());
					Intent intent = new Intent(context,ImagePagerActivity.class);
					intent.putExtra("image_urls", imgUrls);
					intent.putExtra("image_index", 0);
					context.startActivity(intent);
				}
			});
		}
		if (message.getType() == EMMessage.Type.VOICE) {
			if (message.direct == EMMessage.Direct.RECEIVE) {
				holder.view = View.inflate(context,
						R.layout.row_received_voice, null);
			} else {
				holder.view = View.inflate(context, R.layout.row_sent_voice,
						null);
			}
			ImageView iv_voice = (ImageView) holder.view
					.findViewById(R.id.iv_voice);
			TextView tv_length = (TextView) holder.view
					.findViewById(R.id.tv_length);
			VoiceMessageBody body = (VoiceMessageBody) message.getBody();
			// Formats seconds. Up to 60 shows as seconds with two quotes (45 gives 45''). Above 60
			// it splits into minutes and seconds (75 gives 1'15''), and an exact multiple shows
			// only the minute count (120 gives 2).
			int len = body.getLength();
			String length = null;
			if (len > 60) {
				if (len % 60 > 0) {
					length = len / 60 + "'"
							+ String.valueOf((len % 60)) + "''";
				} else {
					length = String.valueOf((len / 60));
				}

			} else {
				length = len + "''";
			}
			tv_length.setText(length);
			// Same local-first choice as for pictures; the tag holds the path the player will
			// open.
			File file = new File(body.getLocalUrl());
			if (file.exists()) {
				iv_voice.setTag(body.getLocalUrl());
			} else {
				iv_voice.setTag(body.getRemoteUrl());
			}
			// Each voice row gets its own listener and therefore its own MediaPlayer. The frame
			// set is picked by direction.
			iv_voice
					.setOnClickListener(new OnClickListenerSound(
							(String) iv_voice.getTag(), iv_voice, message.direct == EMMessage.Direct.RECEIVE?PLAY_VOICE_TYPE_FROM:PLAY_VOICE_TYPE_TO));
		}
		// The sender id is the key into groupMemberHS.
		final String tel = message.getFrom();
		final ImageView iv_userhead = (ImageView) holder.view.findViewById(R.id.iv_userhead);
		TextView timestamp = (TextView) holder.view.findViewById(R.id.timestamp);
		if (message.direct == EMMessage.Direct.SEND) {
			loader.displayImage(userInfo.getD_user_img(),iv_userhead, imageOptions);
		} else {
			if(patientlInfo!=null){
				loader.displayImage(patientlInfo.getUser_img(),iv_userhead, imageOptions);
			}else{
				// Unknown sender: reload the group members, then show the avatar
				if (groupMemberHS.get(tel) == null) {
					// Each bind of an unknown sender issues its own request. On code "1" the map
					// is cleared and rebuilt from the data array, keyed by each member's telphone
					// field, and the avatar is set only if the sender is now present. A response
					// whose code cannot be read shows a toast and leaves the map untouched.
					RequestData.requestDataGetGroupInfo2Id(context, groupId,
							new HttpUtils.CallBack() {
								@Override
								public void onRequestComplete(String result) {
									String result_code;
									try {
										result_code = JsonUtils.getValueForKey(result, "code");
									} catch (Exception e) {
										showMsg("连接服务器失败");
										return;
									}
									if (result_code.equals("1")) {
										groupMemberHS.clear();
										String data = JsonUtils.getValueForKey(result, "data");
										ArrayList<JSONObject> list = JsonUtils.getStringFromJsonArray(data);
										for (int i = 0; i < list.size(); i++) {
											JSONObject object = list.get(i);
											GroupMemberInfo info = new GroupMemberInfo(object);
											String telephone = JsonUtils.getValueForKey(object, "telphone");
											groupMemberHS.put(telephone, info);
										}
										if(groupMemberHS.get(tel) != null){
											// Avatar loading from the callback is posted through
											// runOnUiThread, as is the toast in showMsg.
											activity.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													loader.displayImage(groupMemberHS.get(tel).getUser_img(), iv_userhead, imageOptions);
												}
											});
										}
									}
								}
							});
				} else {
					loader.displayImage(groupMemberHS.get(tel).getUser_img(),iv_userhead, imageOptions);
				}
			}
		}
		// The timestamp label is filled from the clock at the moment the row is bound, formatted
		// as HH:mm:ss.
		timestamp.setText(TimeHelper.getTimeForInt("HH:mm:ss",String.valueOf(System.currentTimeMillis())));
		return holder.view;
	}

	/**
	 * Posts a short toast through runOnUiThread so the request callback can report a failed
	 * connection.
	 */
	private void showMsg(final String msg){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Holds one player and one animation timer per voice row; this state carries over between
	 * clicks on the same row.
	 */
	private class OnClickListenerSound implements View.OnClickListener {
		private MediaPlayer player;
		private String url;
		private ImageView imageView;
		private Timer playerTimer;
		private Drawable[]drawables;
		private Drawable currentDrawable;
		/**
		 * Frame index that is not reset, so a new playback resumes the frame cycle where the last
		 * one stopped.
		 */
		private int count = 0;
		private int currentVoiceType;

		public OnClickListenerSound(String url, ImageView imageView,
				int currentVoiceType) {
			super();
			this.url = url;
			this.imageView = imageView;
			this.currentVoiceType = currentVoiceType;
			initDrawables();
		}
		/**
		 * Picks the frame set and the resting icon for the direction; any other type leaves both
		 * null.
		 */
		private void initDrawables(){
			switch(currentVoiceType){
			case PLAY_VOICE_TYPE_FROM:
				drawables=voiceFromImages;
				currentDrawable = activity.getResources().getDrawable(R.drawable.chatfrom_voice_playing);
				break;
			case PLAY_VOICE_TYPE_TO:
				drawables=voiceToImages;
				currentDrawable = activity.getResources().getDrawable(R.drawable.chatto_voice_playing);
				break;
			}
		}

		@Override
		public void onClick(View v) {
			L.e("播放录音:" + url);
			try {
				// Stop any running playback before starting again
				if (player != null) {
					player.stop();
					player.release();
					player = null;
					// Cancelling the timer and restoring the resting icon stops the old animation
					// before a new one starts.
					playerTimer.cancel();
					imageView.setImageDrawable(currentDrawable);
				}
				player = new MediaPlayer();
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// Completion stops the frame cycle and restores the resting icon. The
						// player stays allocated until the next click releases it.
						playerTimer.cancel();
						imageView.setImageDrawable(currentDrawable);
					}
				});
				player.setDataSource(url);
				// prepare is synchronous, so start runs only once the data source is ready.
				player.prepare();
				player.start();
				startImgAnim();
			} catch (Exception e) {
				e.getStackTrace();
			}
		}

		/**
		 * Schedules a frame swap every 200 ms, starting immediately. With three frames one cycle
		 * takes 600 ms, and count % 3 walks 0, 1, 2, 0.
		 */
		public void startImgAnim() {
			TimerTask task = new TimerTask() {

				@Override
				public void run() {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							imageView.setImageDrawable(drawables[count++
									% drawables.length]);
						}
					});
				}
			};
			playerTimer = new Timer();
			playerTimer.schedule(task, 0, 200);
		}
	}
}
