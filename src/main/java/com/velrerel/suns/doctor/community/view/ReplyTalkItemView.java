/*
 * Renders one reply as a single styled TextView. The JSON overload of initView copies the reply's
 * fields and the TalkItemContentReplyView that owns this row, then calls the five-argument
 * overload. That overload builds "userName, a two-character literal, toUserName: message, two
 * spaces, time" and tints the two-character literal and the time. Tapping the text sends message
 * 10013 to the owner's mHandler, which requires the JSON overload to have run first, but only when
 * the reply's userId is not the signed-in user's id.
 */
package com.velrerel.suns.doctor.community.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.helper.StringHelper;
import com.velrerel.suns.doctor.helper.TimeHelper;
import com.velrerel.suns.doctor.helper.UserHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示一条回复
 */
public class ReplyTalkItemView extends LinearLayout implements View.OnClickListener {
	private Context context;
	private TextView reply_talk_item_content_tv;
	private View inflate;
	private String message;    // 内容
	private String userId;     // 用户id
	private String userName;   // 用户名
	private String toUserName; // 被回复的用户名
	private String fdId;       // 主题帖子id
	private String time;       // 回复时间
	private String b_type;     // 回复类型
	/**
	 * This is set only by the JSON overload of initView. onClick dereferences it, so a view filled
	 * only through the five-argument overload must not be tapped.
	 */
	private TalkItemContentReplyView contentReplyView;

	public ReplyTalkItemView(Context context) {
		super(context);
		this.context = context;
		LinearLayout.LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(layoutParams);
		// The row layout is inflated and added as the single child, and only then are the TextView
		// lookup and the click listener wired. That order matters because initView() searches
		// inside inflate.
		inflate = View.inflate(context, R.layout.reply_talk_item, null);
		addView(inflate);
		initView();
		initListener();
	}

	private void initListener() {
		reply_talk_item_content_tv.setOnClickListener(this);
	}

	private void initView() {
		reply_talk_item_content_tv = (TextView) inflate
				.findViewById(R.id.reply_talk_item_content_tv);
	}

	/**
	 * 回复某个人时的回复样式 显示数据
	 * 
	 * @param userName
	 *            谁回复的
	 * @param toUserName
	 *            回复谁的
	 * @param userId
	 *            用户id
	 * @param msg
	 *            回复内容
	 * @param time
	 *            回复时间
	 */
	public void initView(String userName, String toUserName, String userId,
			String msg, String time) {
		this.userId = userId;
		String string = "%s\u56de\u590d%s:%s%s%s";
		String str1 = "  ";
		// Only an all-numeric time is converted by TimeHelper.getTimeForInt with the month/day
		// hour:minute pattern. Any other string is displayed exactly as received.
		if (StringHelper.isNum(time)) {
			time = TimeHelper.getTimeForInt("MM\u6708dd\u65e5 HH:mm", time);
		}
		string = String.format(string, userName, toUserName, msg, str1, time);
		SpannableStringBuilder style = new SpannableStringBuilder(string);

		// Every name and the message must be non-null, because their lengths locate the spans.
		int userNameLength = userName.length();
		int str1Length = str1.length();
		int toUserNameLength = toUserName.length();
		int msgLength = msg.length();

		int location1 = userNameLength;
		// For example, with userName "Al", toUserName "Bo" and msg "hi", location1 is 2 and end1
		// is 4, which covers the two-character literal. location2 is 2+2+2+2+2 = 10. The text runs
		// "Al", the literal, "Bo:hi" and then two spaces, so index 10 is the second space and the
		// span covers that space plus the whole time.
		int location2 = userNameLength + str1Length + toUserNameLength
				+ msgLength + 2;
		int end1 = location1 + 2;
		int end2 = string.length();

		// 改变“回复”二字及时间的颜色
		style.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.reply_time_color)), location1, end1,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		style.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.reply_time_color)), location2, end2,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		reply_talk_item_content_tv.setText(style);
	}

	/**
	 * 用留言的JSON数据显示信息
	 * 
	 * @param jsonObject
	 * @param contentReplyView
	 */
	public void initView(JSONObject jsonObject,
			TalkItemContentReplyView contentReplyView) {
		this.contentReplyView = contentReplyView;
		// If a key is missing, reading stops at that key. The later fields keep their previous
		// values (null on a fresh view), and the display call below still runs with them.
		try {
			message = jsonObject.getString("message");
			userId = jsonObject.getString("user_id");
			userName = jsonObject.getString("username");
			toUserName = jsonObject.getString("b_userName");
			fdId = jsonObject.getString("fd_id");
			time = jsonObject.getString("dateline");
			b_type = jsonObject.getString("type");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		initView(userName, toUserName, userId, message, time);
	}

	@Override
	public void onClick(View v) {
		// 不是自己的留言时，通知回复该用户
		if(!userId.equals(UserHelper.getUserInfo(context).getId())){
			// The Bundle keys "userName", "userId", "fdId" and "b_type" are what the owning view's
			// handler reads when it handles what 10013.
			Message msg =contentReplyView.mHandler.obtainMessage(10013);
			Bundle bundle = new Bundle();
			bundle.putString("userName", userName);
			bundle.putString("userId", userId);
			bundle.putString("fdId", fdId);
			bundle.putString("b_type", b_type);
			msg.setData(bundle);
			contentReplyView.mHandler.sendMessage(msg);
		}
	}

}
