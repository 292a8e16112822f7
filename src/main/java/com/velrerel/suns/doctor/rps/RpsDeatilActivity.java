/*
 * Shows the live patient queue for one check type and group, refreshes it every 10 seconds, and
 * lets a user with power "2" call patients aloud and change their status. A Timer runs
 * RefreshTask, which calls loadQueue; QueueCallback stores the fetched list in queueList and posts
 * QUEUE_LOADED to DetailHandler, which rebuilds the grouped lists, the counts and the caller
 * names. Status changes go through the adapter or sendStatus, and their callbacks or
 * onStatusChanged trigger a further loadQueue. A call builds text ending in "----" plus a seconds
 * timestamp, which announce speaks only when that timestamp is newer than the last one spoken.
 */
package com.velrerel.suns.doctor.rps;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.common.DateUtils;
import com.velrerel.suns.doctor.common.UserSession;
import com.velrerel.suns.doctor.utils.ValidateUtils;
import com.velrerel.suns.doctor.utils.SPUtils;
import com.velrerel.suns.doctor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class RpsDeatilActivity extends BaseActivity implements QueueStatusListener {

	private ImageView backButton, closeTipImage1, closeTipImage2, closeTipImage3;
	private TextView titleText, detailButton;
	private TextView userNameText, ageText, nameText, dateText, doneCountText, totalCountText,
			tipText, queueText, addButton, leftActionText;
	private ListView listView;
	private LinearLayout rightActionBar, leftActionBar, actionBar;
	private View headerView;
	private CheckInfo chkInfo;
	private String chkType = "";
	private GroupInfo numInfo;
	private String groupNum = "";
	String power = "";
	private boolean isFirstIn = true;
	private FrameLayout loadingLayout;
	/**
	 * Created along with the activity on the main thread, so messages posted from the timer thread
	 * or from request callbacks are handled there and may touch views.
	 */
	Handler handler = new DetailHandler(this);
	// 全部队列及按状态分组的队列
	ArrayList<RpsPlan> queueList, list1 = new ArrayList<RpsPlan>(),
			list2 = new ArrayList<RpsPlan>(),
			list3 = new ArrayList<RpsPlan>();

	/**
	 * The item with status "1" from the latest showQueue pass, or null; the header shows it and
	 * the header actions act on it.
	 */
	RpsPlan currentUser = null;

	/**
	 * 最后一次语音播报的时间戳,不大于它的播报请求自动忽略
	 */
	private String lastSpeakTime = "0";

	/**
	 * 语音合成
	 */
	private SpeechSynthesizer speechSynthesizer;

	/**
	 * 当前叫号用户姓名
	 */
	public String currentUserName = "";

	/**
	 * 下一位叫号用户姓名
	 */
	public String nextUserName = "";
	RpsPlanAdapter adapter;
	/**
	 * 刷新任务
	 */
	private RefreshTask refreshTask;
	private Timer refreshTimer;
	String pendingText = "";

	/**
	 * Splits the items by status. The last item with status "1" becomes the current user, and
	 * statuses "2", "3" and "4" go to list2, list1 and list3, each sorted by time. The shown list
	 * puts "2" first, then "3", then "4". The current item is also put at the top only for power
	 * "1", since power "2" shows it in the header instead. Items with any other status are not
	 * displayed.
	 */
	private void showQueue(ArrayList<RpsPlan> queueList2) {
		// The lists are reused between refreshes, so they are emptied first to keep entries from
		// piling up.
		clearLists();
		RpsPlan firstQueueItem = null;
		for (RpsPlan item : queueList2) {

			if ("1".equals(item.getStatus())) {
				firstQueueItem = item;
			}
			if ("3".equals(item.getStatus())) {
				list1.add(item);
			}
			if ("2".equals(item.getStatus())) {
				list2.add(item);
			}
			if ("4".equals(item.getStatus())) {
				list3.add(item);
			}
		}
		sortByTime(list2);
		sortByTime(list1);
		sortByTime(list3);
		ArrayList<RpsPlan> showlist = new ArrayList<RpsPlan>();
		if (!StringUtils.isEmpty(this.power)) {

			if ("1".equals(this.power)) {
				if (null != firstQueueItem) {
					showlist.add(firstQueueItem);
				}
			}

		}
		showlist.addAll(list2);
		showlist.addAll(list1);
		showlist.addAll(list3);
		if (null == firstQueueItem) {
			userNameText.setText("无用户");
			nameText.setText("131*313");
			adapter.setAgeText(ageText, 7);
			currentUser = null;
		} else {
			currentUser = firstQueueItem;
			userNameText.setText(currentUser.getName());
			String tempp = currentUser.getPhone();
			// A valid mobile number keeps its first three characters and everything from index 8
			// on, for example "12345678901" becomes "123*901"; any other value is shown unchanged.
			tempp = ValidateUtils.isValidMobileNo(tempp) ? String.format("%s*%s", tempp.substring(0, 3), tempp
					.substring(8)) : tempp;
			nameText.setText(tempp);
			// The formatted birthday must parse as an int; otherwise parseInt throws before the
			// adapter gets the new list.
			adapter.setAgeText(ageText, Integer.parseInt(DateUtils.format(DateUtils.PATTERN_AGE,
					currentUser.getBirthday())));
		}
		// The adapter's list reference is replaced rather than filled, and notifyDataSetChanged
		// then redraws the rows.
		adapter.dataList = showlist;
		adapter.notifyDataSetChanged();
	}

	/**
	 * 列表排序
	 * 
	 * @param mlist
	 */
	private void sortByTime(ArrayList<RpsPlan> mlist) {
		// Sorts by time in ascending order; a time that is not a number makes the sort throw
		// NumberFormatException.
		Collections.sort(mlist, new PlanComparator(this));
	}

	/**
	 * 语音播报
	 * 
	 * @param s
	 *            格式为 播报内容----时间戳
	 */
	final void announce(String s) {
		if (StringUtils.isEmpty(s)) {
			return;
		}
		// Expects exactly one "----". For example, "text----100" gives the text and 100, while
		// "text----" splits into one part and is dropped.
		String[] split = s.split("----");
		if (StringUtils.isEmpty(s) || split.length != 2) {
			return;
		}
		final String sp = split[0];
		String updateTime = split[1];
		// Timestamps are compared as numbers, so a repeated or older one is ignored and two calls
		// in the same second speak only once. lastSpeakTime moves forward before speaking, and any
		// speech still playing is cut off so the new text starts at once.
		long diff = Long.parseLong(updateTime) - Long.parseLong(lastSpeakTime);
		if (diff > 0) {
			lastSpeakTime = updateTime;
			if (!StringUtils.isEmpty(s)) {
				if (speechSynthesizer != null && speechSynthesizer.isSpeaking()) {
					speechSynthesizer.stopSpeaking();
				}
				speak(sp);
			}
		}
	}

	/**
	 * 语音合成播报
	 * 
	 * @param say
	 */
	private void speak(final String say) {
		// 应用程序初始化--讯飞语音应用平台的appid
		SpeechUtility.createUtility(context, "appid=" + "YOUR_IFLYTEK_APPID");
		// 设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
		if (speechSynthesizer == null) {
			// The synthesizer is created and configured only once, and later calls reuse it with
			// the same voice, speed, volume and cloud engine; the utility setup above runs on
			// every call.
			speechSynthesizer = SpeechSynthesizer.createSynthesizer(context, null);
			speechSynthesizer.setParameter("voice_name", "aismengchun");
			speechSynthesizer.setParameter("speed", "50");
			speechSynthesizer.setParameter("volume", "90");
			speechSynthesizer.setParameter("engine_type", "cloud");
			speechSynthesizer.setParameter("tts_audio_path", "./sdcard/iflytek.pcm");
		}
		// Each utterance gets its own SpeakListener holding the text, so a failure toast names the
		// text that was not spoken.
		speechSynthesizer.startSpeaking(say, new SpeakListener(this, say));
	}

	/**
	 * 清空队列
	 */
	private void clearLists() {
		list2.clear();
		list1.clear();
		list3.clear();
	}

	/**
	 * 启动定时刷新任务
	 */
	final void startRefreshTimer() {
		// Any running timer is stopped first, so at most one refresh timer exists; stopTimers also
		// cuts off speech in progress.
		if (refreshTask != null || refreshTimer != null) {
			stopTimers();
		}
		refreshTask = new RefreshTask(this);
		// The timer is a daemon; its first run is immediate and then it repeats every 10 000 ms,
		// with RefreshTask running on the timer's own thread.
		refreshTimer = new Timer(true);
		int delay = 0;
		int period = 1000 * 10;
		refreshTimer.schedule(refreshTask, delay, period);
	}

	/**
	 * 获取该规则的下所有队列
	 */
	final void loadQueue() {
		// Fills in chk_type and group_num from preferences when either is missing, then requests
		// the queue; the result arrives through QueueCallback.
		loadPreferences();
		PermissionRequester.getQueue(context, UserSession.getUserId(context),
				chkType, groupNum, new QueueCallback(this));
	}

	/**
	 * 刷新人数
	 */
	final void refreshCounts() {
		if (!StringUtils.isEmpty("")) {
			tipText.setVisibility(View.VISIBLE);
			tipText
					.setText("今日完成了本次计划的所有疗程，可在放疗质控中,编辑这些患者的" + chkType + "小结!");
		} else {
			if (tipText.getVisibility() == View.VISIBLE) {
				tipText.setVisibility(View.GONE);
			}
		}
		// The done count covers statuses "3" and "4"; the total is the whole fetched list,
		// including status "1" and any other status.
		doneCountText.setText((list3.size() + list1.size()) + "");
		totalCountText.setText(queueList.size() + "");
		queueText.setText("排队总人数：" + queueList.size()
				+ "人");
	}

	/**
	 * Stored values are read only when a field is empty, so values already held in memory win;
	 * is_first_in is read every time and defaults to true.
	 */
	private void loadPreferences() {
		if (StringUtils.isEmpty(chkType) || StringUtils.isEmpty(groupNum)) {
			chkType = (String) SPUtils.get(context, "chk_type", "");
			groupNum = (String) SPUtils.get(context, "group_num", "");
		}
		isFirstIn = (Boolean) SPUtils.get(context, "is_first_in", true);
	}

	/**
	 * 停止定时器
	 */
	private void stopTimers() {

		if (speechSynthesizer != null && speechSynthesizer.isSpeaking()) {
			try {
				speechSynthesizer.stopSpeaking();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The timer and the task are each cancelled and nulled in their own try, so a failure in
		// one still clears the other and lets startRefreshTimer see both as null.
		if (refreshTimer != null) {
			try {
				refreshTimer.cancel();
				refreshTimer = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (refreshTask != null) {
			try {
				refreshTask.cancel();
				refreshTask = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 从队列中更新当前用户和下一位用户姓名
	 */
	final void updateUserNames() {
		// Names come from the latest showQueue result: the current item and the first of the
		// time-sorted status "2" list, or empty strings when either is absent.
		if (currentUser != null) {
			currentUserName = currentUser.getName();
		} else {
			currentUserName = "";
		}
		if ((list2 != null && list2.size() > 0)) {
			nextUserName = list2.get(0).getName();
		} else {
			nextUserName = "";
		}
	}

	/**
	 * 拼接叫号播报内容,末尾附加----时间戳
	 */
	public String buildSpeechText(String updateTime) {
		// For example, current A and next B with time 100 give "请A进行就诊,请B准备----100"; with no
		// current name the text begins with the comma part.
		String themsg = "";
		if (!currentUserName.isEmpty()) {
			themsg += "请" + currentUserName + "进行就诊";
		}
		if (!nextUserName.isEmpty()) {
			themsg += ",请" + nextUserName
					+ "准备";
		}
		themsg += "----" + updateTime;
		return themsg;
	}

	@Override
	public void initViews() {
		backButton = (ImageView) findView(R.id.button_action_back);
		titleText = (TextView) findView(R.id.titlebar_name);
		detailButton = (TextView) findView(R.id.right_do_it);
		addButton = (TextView) findView(R.id.right_add);
		actionBar = (LinearLayout) findView(R.id.right_bar);
		listView = (ListView) findView(R.id.queue_list);
		tipText = (TextView) findView(R.id.tips);
		dateText = (TextView) findView(R.id.date_texts);
		queueText = (TextView) findView(R.id.queue_num);
		doneCountText = (TextView) findView(R.id.doctor_done_num);
		totalCountText = (TextView) findView(R.id.total_num);
		headerView = LayoutInflater.from(context).inflate(R.layout.rps_detail_header, null);
		leftActionBar = (LinearLayout) headerView.findViewById(R.id.left_action_bar);
		rightActionBar = (LinearLayout) headerView.findViewById(R.id.right_action_bar);
		leftActionText = (TextView) headerView.findViewById(R.id.left_action_text);
		userNameText = (TextView) headerView.findViewById(R.id.user_name);
		ageText = (TextView) headerView.findViewById(R.id.age);
		nameText = (TextView) headerView.findViewById(R.id.name);
	}

	@Override
	public void initData() {
		// Keeps the screen on while this page is open.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Both extras are read at once for the title, so the caller must supply chkInfo and
		// numInfo.
		chkInfo = (CheckInfo) this.getIntent().getSerializableExtra("chkInfo");
		numInfo = (GroupInfo) this.getIntent().getSerializableExtra("numInfo");
		titleText.setText(chkInfo.getName() + " - " + numInfo.getName());
		detailButton.setText("查看");
		loadPreferences();
		power = chkInfo.getPower();
		queueList = new ArrayList<RpsPlan>();
		adapter = new RpsPlanAdapter(context, chkInfo.getPower());
		adapter.setStatusListener(this);
		adapter.setGroup(chkType, groupNum);
		// Only power "2" gets the header with the current patient and its action bars; for any
		// other power the right bar is hidden.
		if (!StringUtils.isEmpty(power) && "2".equals(power)) {
			listView.addHeaderView(headerView);
		} else {
			actionBar.setVisibility(View.GONE);
		}
		listView.setAdapter(adapter);
		dateText.setText("日期："
				+ DateUtils.format("yyyy-MM-dd", System.currentTimeMillis() + ""));
		// Guide tips appear only while the stored is_first_in flag is true; closing tip 0 stores
		// false.
		if (isFirstIn) {
			// 首次进入显示引导提示
			loadingLayout = (FrameLayout) findView(R.id.order_detail_loading);
			closeTipImage1 = (ImageView) findView(R.id.btn_colse_tip_1);
			closeTipImage2 = (ImageView) findView(R.id.btn_colse_tip_2);
			closeTipImage3 = (ImageView) findView(R.id.btn_colse_tip_0);
			loadingLayout.setVisibility(View.VISIBLE);
			systemBarTint.setTintResource(2131296337);
			closeTipImage1.setOnClickListener(this);
			closeTipImage2.setOnClickListener(this);
			closeTipImage3.setOnClickListener(this);
		}
		// The loading message stays until the first QUEUE_LOADED is handled, and the timer's first
		// run is immediate.
		showLoading("加载数据中...");
		startRefreshTimer();
	}

	@Override
	public void initListeners() {
		backButton.setOnClickListener(this);
		detailButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		rightActionBar.setOnClickListener(this);
		leftActionBar.setOnClickListener(this);
		leftActionText.setOnClickListener(this);
		listView.setOnItemClickListener(new QueueItemClickListener(this));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.right_add:
			if ("2".equals(power)) {
				HashMap<String, String> tempMap = new HashMap<String, String>();
				tempMap.put("type", "add");
				ActivityHelper.gotoNextActivity(context, EditRpsUserActivity.class, tempMap);
			}
			break;
		case R.id.right_do_it:
			HashMap<String, String> ttempMap = new HashMap<String, String>();
			ttempMap.put("power", power);
			ActivityHelper.gotoNextActivity(context, AllDeatilActivity.class, ttempMap);
			break;
		case R.id.right_action_bar:
			// Both header actions pass the current item to the adapter with type 2 and position 0;
			// they differ only in the status sent, "4" here and "3" below.
			adapter.changeStatus(2, 0, "4", currentUser);
			break;
		case R.id.left_action_bar:
			adapter.changeStatus(2, 0, "3", currentUser);
			break;
		case R.id.left_action_text:
			if (!StringUtils.isEmpty(power) && "2".equals(power) && currentUser != null) {
				// 改变当前叫号用户的状态，并播报
				updateUserNames();
				announce(buildSpeechText(System.currentTimeMillis() / 1000 + ""));
				sendStatus("1");
				break;
			}
			showToast("当前没有用户");
			break;
		case R.id.button_action_back:
			finish();
			break;
		case R.id.btn_colse_tip_0:
			loadingLayout.setVisibility(View.GONE);
			// Storing the flag keeps the guide from returning on later visits; message 1005
			// restores the status bar tint.
			SPUtils.put(context, "is_first_in", false);
			showToast("亲，可以添加患者了!");
			handler.sendEmptyMessage(1005);
			break;
		case R.id.btn_colse_tip_1:
			closeTipImage1.setVisibility(View.GONE);
			break;
		case R.id.btn_colse_tip_2:
			closeTipImage2.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_rps_detail;
	}

	/**
	 * 队列状态变化回调
	 * 
	 * @param s
	 *            type 为 5 时格式为 arg1---arg2
	 * @param type
	 *            状态
	 */
	@Override
	public void onStatusChanged(String s, int type) {
		// Only types 2, 4 and 5 lead to a reload, each posted through the handler. Type 5 needs
		// text of the form "a---b" with three dashes and two ints; for example, "3---7" sets arg1
		// to 3 and arg2 to 7, and a non-numeric part makes parseInt throw.
		switch (type) {
		case 2:
			handler.sendEmptyMessage(1007);
			break;
		case 4:
			handler.sendEmptyMessage(1004);
			break;
		case 5:
			final String[] split = s.split("---");
			if (split.length == 2 && type == 5) {
				Message m = handler.obtainMessage();
				m.arg1 = Integer.parseInt(split[0]);
				m.arg2 = Integer.parseInt(split[1]);
				m.what = 1003;
				handler.sendMessage(m);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 提交患者当前状态
	 * 
	 * @param status
	 */
	public void sendStatus(final String status) {
		// Status "2" blanks both names before sending, so that request carries empty names.
		if ("2".equals(status)) {
			this.currentUserName = "";
			this.nextUserName = "";
		}
		PermissionRequester.updateStatus(context, UserSession.getUserId(context),
				chkType, groupNum, currentUserName, nextUserName, status,
				new StatusCallback(this, status));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopTimers();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stopping on pause halts refreshes and speech while the page is hidden; onRestart starts
		// a new timer.
		stopTimers();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		startRefreshTimer();
	}

	static class DetailHandler extends Handler {
		/** 排队到了 */
		static final int QUEUE_LOADED = 1000;
		private final RpsDeatilActivity activity;

		DetailHandler(RpsDeatilActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// showQueue must run before refreshCounts and updateUserNames, because both read the
			// lists it fills.
			switch (msg.what) {
			case QUEUE_LOADED:
				activity.showQueue(activity.queueList);
				activity.refreshCounts();
				activity.updateUserNames();
				activity.hideLoading();
				break;
			case 1003:
			case 1004:
			case 1007:
				// 患者的状态变了, 重新获取排队
				activity.loadQueue();
				break;
			case 1005:
				// 提示关闭, 状态栏恢复标题栏的颜色
				activity.systemBarTint.setTintResource(R.color.app_base_color);
				break;
			default:
				break;
			}
		}
	}

	/** 定时刷新排队 */
	static class RefreshTask extends TimerTask {
		private final RpsDeatilActivity activity;

		RefreshTask(RpsDeatilActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Runs on the timer thread; loadQueue only starts a request, and views are updated
			// later through the handler.
			activity.loadQueue();
		}
	}

	static class QueueCallback extends PermissionRequester.Callback<RpsDeatilActivity> {
		QueueCallback(RpsDeatilActivity activity) {
			super(activity);
		}

		@Override
		public void onRequestSuccess(JsonElement data) {
			// Replaces queueList as a whole; the handler then reads it on the main thread.
			activity.queueList = PermissionRequester.list(data, RpsPlan.class);
			activity.handler.sendEmptyMessage(DetailHandler.QUEUE_LOADED);
		}
	}

	/** 叫号已交给服务器: 重新获取排队 */
	static class StatusCallback extends PermissionRequester.Callback<RpsDeatilActivity> {
		StatusCallback(RpsDeatilActivity activity, String status) {
			super(activity);
		}

		@Override
		public void onRequestSuccess(JsonElement data) {
			activity.loadQueue();
		}
	}

	static class SpeakListener implements SynthesizerListener {
		private final RpsDeatilActivity activity;
		private final String text;

		SpeakListener(RpsDeatilActivity activity, String text) {
			this.activity = activity;
			this.text = text;
		}

		@Override
		public void onCompleted(SpeechError error) {
			if (error != null) {
				activity.showToast("语音播报失败: " + text);
			}
		}
	}

	/** 按计划时间 (秒) 排序 */
	static class PlanComparator implements Comparator<RpsPlan> {
		PlanComparator(RpsDeatilActivity activity) {
		}

		@Override
		public int compare(RpsPlan a, RpsPlan b) {
			// Long.compare avoids the overflow that subtracting two times could cause.
			return Long.compare(Long.parseLong(a.getTime()), Long.parseLong(b.getTime()));
		}
	}

	/** 有叫号权限 (power "2") 时点等待中的患者, 让他就诊 */
	static class QueueItemClickListener implements AdapterView.OnItemClickListener {
		private final RpsDeatilActivity activity;

		QueueItemClickListener(RpsDeatilActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// getItemAtPosition counts the header, so the adapter index is position minus the
			// header views; with the header present, the first row is position 1 and index 0. Only
			// items with status "2" react to a tap.
			RpsPlan plan = (RpsPlan) parent.getItemAtPosition(position);
			if ("2".equals(activity.power) && plan != null && "2".equals(plan.getStatus())) {
				activity.adapter.changeStatus(4, position - activity.listView.getHeaderViewsCount(), "1", plan);
			}
		}
	}
}
