/*
 * Adds a patient to a treatment plan, or edits an existing plan, depending on the intent's "type"
 * extra: "add", or anything else for edit. initData seeds the counters and time pickers, fills the
 * form from the serialized plan when editing, and requests the hour slots; LoadCallback stores
 * them and EditRpsHandler runs refreshSlots, which rebuilds the hour picker, proposes a time and
 * marks taken minutes. In add mode a valid phone number triggers a patient lookup, and submitting
 * validates the form, checks a new patient's ID card, then calls addPlan. In edit mode the same
 * checks plus a confirm dialog lead to addPlan. timeText, in yyyy-MM-dd HH:mm form, is the shared
 * state the pickers edit by fixed offsets and collectForm parses.
 */
package com.velrerel.suns.doctor.rps;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.common.DateUtils;
import com.velrerel.suns.doctor.common.UserSession;
import com.velrerel.suns.doctor.main.view.SelectNumberView;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.ImageLoaderHelper;
import com.velrerel.suns.doctor.utils.ValidateUtils;
import com.velrerel.suns.doctor.utils.SPUtils;
import com.velrerel.suns.doctor.utils.StringUtils;
import com.velrerel.suns.doctor.widget.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 *  添加/编辑患者治疗计划的界面
 */
public class EditRpsUserActivity extends BaseActivity{
	
	private ImageView backButton;   //返回按钮
	private TextView titleText;     //标题文字
	private TextView editButton;    //编辑的按钮
	private TextView submitText;    //提交按钮
	
	TextView hintText;  //提示文字，在计划的上面显示。  计划中 已完成 剩余
	
	CircleImageView headImage;  //会员的头像
	TextView nameText;          //会员的名字
	TextView sexText;           //会员的性别
	
	// 查询用户详情的页面
	LinearLayout detailLayout; //会员的详细信息的界面。
	EditText phoneEdit;        //会员的电话号码的编辑框
	EditText backupPhoneEdit;   //会员的电话备份号码的编辑框
	LinearLayout queryLayout;   // 查询的布局，查询用户的输入框布局
	
	//编辑界面
	LinearLayout editLayout; //编辑的按钮的布局。
	private EditText nameEdit;  //编辑的姓名输入框
	private EditText idEdit;    //编辑的身份证输入框
	
	SelectNumberView totalCountPicker;    //预计总次数的控件
	/**
	 * fillForm seeds it from getBuyCount; its count becomes treatmentStr, which validateCounts
	 * compares with the total as the purchase count.
	 */
	SelectNumberView treatmentCountPicker;//购买总次数的控件
	/**
	 * Seeded from getCourseCount; its count becomes intervalStr, checked as the course count and,
	 * when editing, added to completedCount against the total.
	 */
	SelectNumberView intervalPicker;      //本疗程次数的控件
	/**
	 * fillForm seeds this picker from getIntervalDays, collectForm reads it into buyStr, and
	 * validateForm reports an empty buyStr as the interval days.
	 */
	private SelectNumberView buyCountPicker;      //间隔天数的控件

	//图表视图
	private MyHistogramView histogram;
	
	TextView timeText;           //时间的文本框, 就是治疗的时间
	LinearLayout  timeLayout;     //时间的选择界面
	private LinearLayout dayLayout;       //天的布局
	RpsPickView dayPicker;    //天数的选择器
	RpsPickView hourPicker;   //时间的选择器
	RpsPickView minutePicker; //分钟的选择器
	
	/**
	 * Read by position in cycleSlots as hour minus 7, so entry 0 is expected to be hour 07; each
	 * item's minutes are a comma-separated list of taken minutes.
	 */
	ArrayList<RpsCycleItem> cycleItems; //服务端返回的各小时时段
	private ArrayList<String> dayIds;        //与日期选择器对应的具体日期
	private ArrayList<String> minuteList;    //分钟列表 00~59
	DisplayImageOptions imageOptions; //显示网络图片的一个参数。
	private ScrollView scrollView;
	
	String phoneNumber;
	
	int tempIndex = 0;
	int tempCount = 0;

	
	String patientName = "";      //会员的姓名
	String patientPhone = "";     //会员的电话
	String placeholder = ""; //这个值没有用到
	private String idNumber = ""; //会员的身份证
	private String mode = "";  //添加的模式  加入计划；编辑计划；
	
	String checkType = "";
	String groupNum = "";
	String patientId = "";
	
	String treatTime = "";
	String intervalStr = "";
	String buyStr = "";
	String totalStr = "";
	String treatmentStr = "";

	Handler handler = new EditRpsHandler(this);
	/**
	 * Total count of the edited plan; with completedCount it gives the remaining count shown in
	 * hintText.
	 */
	private int treatedCount = 0;
	
	/**
	 * Done count of the edited plan; edit submission rejects a course count that, added to this,
	 * exceeds the total.
	 */
	private int completedCount = 0;
	

	/**
	 * Set only in edit mode; in add mode it stays null, which isSlotTaken checks before use.
	 */
	RpsPlan plan; 

	/**
	 * 检查身份证是否已被注册
	 */
	private void checkIdRegistered(String idNumber){
		showLoading("检查身份证是否被注册");
		// On success CheckIdCallback calls addPlan, so a new patient is added only after the ID
		// check passes.
		PermissionRequester.checkIdCard(context,idNumber, new CheckIdCallback(this));
	}

	private String[] cycleSlots(int index) {
		String[] array = null;
		// Empty until the slots load, so the method returns null and callers treat every minute as
		// free.
		if (cycleItems.size() > 0) {
			// 该小时已被占用的分钟列表
			String push = cycleItems.get(index).getMinutes();
			if (!StringUtils.isEmpty(push)) {
				// The pieces are compared as text with the minute picker's two-digit values, so
				// they must use the same form.
				array = push.split(",");
			}
		}
		return array;
	}
	
	/**
	 * 根据当前选中的小时，刷新分钟选择器里已被占用的分钟
	 */
	final void updateMinutes() {
		// Hour values are plain numbers such as "9" or "14"; subtracting 7 maps them to cycleItems
		// positions, e.g. 14 gives index 7.
		String[] array = cycleSlots(Integer.parseInt(hourPicker.getCurrSelected())-7);

	// 找到时间对应的items里面的数据
		if (array != null) {
			ArrayList<String> pickedMinutes = new ArrayList<String>();
			for (String minute : array) {
				pickedMinutes.add(minute);
			}
			// 更新数据
			minutePicker.setHaveData(pickedMinutes);
		} else {
			minutePicker.setHaveData(null);
		}
	}
	

	/**
	 * 判断选中的时间是否被占用
	 */
	final boolean isSlotTaken() {
		// Starts as taken and is cleared only when the minute is not in that hour's list or, when
		// editing, the chosen HH:mm is the plan's own time.
		boolean flag = true;
		String currHour = hourPicker.getCurrSelected();
		String currMinuter = minutePicker.getCurrSelected();
		//占用的时间
		String[] arrays = cycleSlots(Integer.parseInt(currHour)-7);
	    //包括就说明被占用
		if(arrays!=null&&Arrays.asList(arrays).contains(currMinuter)){
			//编辑计划时，选中的正是原计划的时间则不算占用
			if (!"add".equals(mode)
					&& plan!=null
					&& DateUtils.formatTime(DateUtils.HOUR_MINUTE_PATTERN, plan.getTime()).equals(currHour +":"+currMinuter)) {
				flag = false;
			}
		}else{
			//不占用
			flag = false;
		}
		return flag;
	}

	final String resolveDay(String nextdate) {
		String timeStr = "";
		//已有的时间的
		if(!StringUtils.isEmpty(nextdate)&&nextdate.length()>6){
			String prefix = nextdate.substring(0, 5); //取到05-17(周四)前5个字符
			// No break, so the last matching entry wins.
			for(String dayE:dayIds){
				String suffix = dayE.substring(5); //去掉年份后的 MM-dd
				if(suffix.equals(prefix)){
					timeStr = dayE;
				}
			}
		}
		
		//当前的天数 (毫秒/1000)默认是秒，替换成具体的yyyy-MM-dd
		String currdate = DateUtils.formatTime("yyyy-MM-dd",System.currentTimeMillis()/1000+"");
		//选中的是今天时，时间显示成红色
		if(currdate.equals(timeStr)){
			timeText.setTextColor(getResources().getColor(R.color.red_theme_color));
		}else{
			timeText.setTextColor(getResources().getColor(R.color.text_second_color));
		}
		return timeStr;
	}

	/**
	 * 根据服务端返回的时段刷新小时选择器，并选中默认的治疗时间
	 * yyyy-MM-dd HH:mm
	 */
	final void refreshSlots() {
		histogram.setTimeList(cycleItems);
		ArrayList<String> pickedHours = new ArrayList<String>();
		String backupHour = "";
		String backupMinute = "";

		int num = cycleItems.size();
		// For each hour with taken minutes the loop records the hour and its largest minute; after
		// the loop backupHour is the last such hour in list order.
		for (int i = 0; i < num; i++) {
			RpsCycleItem record = cycleItems.get(i);
			String hour = record.getHour();
			pickedHours.add(hour);
			//有占用分钟的小时，记下该小时和其中最大的分钟
			String[] array;
			if (!StringUtils.isEmpty(record.getMinutes())
					&& (array = record.getMinutes().split(",")) != null && array.length > 0) {
				int tempMinute = 0;
				for (String minute : array) {
					int currMinute = Integer.parseInt(minute);
					if (currMinute>tempMinute) {
						tempMinute = currMinute;
						backupMinute = minute;
					}
				}
				backupHour = hour;
			}
		}
		//设置小时点
		if (pickedHours.size() > 0) {
			hourPicker.setData(pickedHours);
		}

		//给上一个默认时间。
		if (StringUtils.isEmpty(backupMinute)) {
			backupHour = "08";
			backupMinute = "00";
		}
		if (!StringUtils.isEmpty(mode) && "add".equals(mode)) {
			//当天的日期 yyyy-MM-dd 
			String currTimeStr = DateUtils.formatTime("yyyy-MM-dd ",System.currentTimeMillis()/1000+"");
			//将最后占用的时间转成秒。
			Long backupTime = DateUtils.parseTime(currTimeStr + backupHour + ":" + backupMinute, "yyyy-MM-dd HH:mm") / 1000;
			//当天 22:59 转成秒数
			Long upperLimit = DateUtils.parseTime(currTimeStr + "22:59", "yyyy-MM-dd HH:mm") / 1000;
			//推后10分钟不超过当天 22:59 时往后推，否则提前5分钟
			if (upperLimit > backupTime + 10 * 60) {
				if(Integer.parseInt(backupMinute)==50){
					backupTime+=11*60;
				}else{
					backupTime += 10 * 60; //推后十分钟
				}
			} else {
				backupTime -= 5 * 60; //提前五分钟
			}

			//最后还是格式yyyy-MM-dd HH:mm
			String afterTimeStr = DateUtils.formatTime("yyyy-MM-dd HH:mm", backupTime + "");
			// The proposed time is always on today's date, while the day picker stays on the
			// offset-0 row chosen in initPickers.
			timeText.setText(afterTimeStr);
			
			// Split into hour and minute to select the matching picker rows.
			String[] array = afterTimeStr.split(" ")[1].split(":");
			selectSavedSlot(array, num, pickedHours);
		}
		if (!StringUtils.isEmpty(mode) && "edit".equals(mode)) {
			String timeText = this.timeText.getText().toString();
			// Edit mode keeps the time fillForm wrote and only moves the pickers to it.
			String array[] = timeText.split(" ")[1].split(":");
			selectSavedSlot(array, num, pickedHours);
		}
		//分钟限制
		updateMinutes();
		scrollView.smoothScrollTo(0, 0);
	}
	
	private void selectSavedSlot(String[] array, int num,
			ArrayList<String> pickedHours) {
		for (int i = 0; i < num; i++) {
			// Exact text match; when no hour matches neither picker moves, since the minute search
			// runs only inside a match.
			if (pickedHours.get(i).equals(array[0])) {
				hourPicker.setSelected(i);
				//分钟的
				int num2 = minuteList.size();
				for (int k = 0; k < num2; k++) {
					if (minuteList.get(k).equals(array[1])) {
						minutePicker.setSelected(k);
					}
				}
			}
		}
	}


	/**
	 * 初始化数据，时间的几个。小时、分钟、日期、
	 */
	private void initPickers() {
		//显示的日期
		ArrayList<String> dayList = new ArrayList<String>();
		//30天的集合
		dayIds = new ArrayList<String>();
		ArrayList<String> hourList = new ArrayList<String>();
		minuteList = new ArrayList<String>();
		// Produces "7" through "22" without zero padding; HourPickListener pads when writing to
		// timeText, and parseInt reads them back.
		for (int i = 0; i < 16; i++) {
			hourList.add((i + 7) + ""); //里面的数据07~22点
		}
		// "00" to "59", so each index equals its minute value.
		for (int i = 0; i < 60; i++) {
			if (i < 10) {
				minuteList.add("0" + i);
			} else {
				minuteList.add(i + "");
			}
		}
		hourPicker.setData(hourList);  //时间的
		minutePicker.setData(minuteList); //分钟的

		//30天的日期集合，偏移29的放在最前面。
		dayList.add(DateUtils.getDayLabel(29) + "(" + DateUtils.getWeekDay(29) + ")");
		dayIds.add(DateUtils.getDate(29));
		for (int i = 0; i < 29; i++) {
			dayList.add(DateUtils.getDayLabel(i) + "(" + DateUtils.getWeekDay(i) + ")"); //显示的天数
			dayIds.add(DateUtils.getDate(i)); //对应的具体日期
		}
		dayPicker.setData(dayList);  //日期的
		dayPicker.setSelected(1); //默认选中偏移为0的那一天
		dayPicker.setDownFalse(false);
	}
	

	/**
	 * 设置初始化投入的数据
	 * @param info
	 */
	private void fillForm(RpsPlan info) {
		nameText.setText(info.getName()); //姓名
		sexText.setText(info.getSex()); // 性别
		
		queryLayout.setVisibility(View.GONE);   //查询的界面
		detailLayout.setVisibility(View.VISIBLE); //个人信息的布局
		
		timeText.setText(DateUtils.formatTime(DateUtils.DATE_TIME_PATTERN,plan.getTime()));  //设置治疗时间。
		if(!StringUtils.isEmpty(plan.getHeadImage())){//患者头像
			ImageLoaderHelper.getInstance(context).displayImage(imageOptions, headImage, plan.getHeadImage());
		} 
		
	    //设置备用电话啊。
		if(!StringUtils.isEmpty(info.getBackupPhone())){
		  backupPhoneEdit.setText(info.getBackupPhone());
		}
		
		treatmentCountPicker.setStartNum(info.getBuyCount());
		totalCountPicker.setStartNum(info.getTotalCount());
		intervalPicker.setStartNum(info.getCourseCount());
		buyCountPicker.setStartNum(info.getIntervalDays());
		
		// This overwrites the earlier text with the yyyy-MM-dd HH:mm form that refreshSlots and
		// the pick listeners slice by position.
		timeText.setText(DateUtils.formatTime("yyyy-MM-dd HH:mm", info.getTime()));
		hintText.setVisibility(View.VISIBLE); //默认不显示的、
		// Integer.parseInt throws NumberFormatException if the plan's counts are not plain
		// integers.
		treatedCount = Integer.parseInt(info.getTotalCount()); // 总疗程。
		
		completedCount = Integer.parseInt(info.getDoneCount());  //已完成
		
		// Example: total 90 with 30 done shows 已完成：30次 and 剩余：60次.
		hintText.setText("计划-" + info.getPlanName() + "\t\t\t\t" + "已完成：" + completedCount + "次" + "\t\t\t\t" + "剩余：" + (treatedCount-completedCount) + "次");
	}
	


	private void loadCycles() {
		showLoading("获取数据中...");
		// The result arrives in LoadCallback, which leads to refreshSlots.
		PermissionRequester.getCycles(context, UserSession.getUserId(context), checkType, groupNum,
				new LoadCallback(this));
	}
	
	
	 private void collectForm() {
	    // Parses only when timeText is in yyyy-MM-dd HH:mm form; the result is the treatment time
	    // in seconds, as a string.
	    treatTime = DateUtils.parseTime(timeText.getText().toString(), "yyyy-MM-dd HH:mm") / 1000+"";
	    intervalStr = intervalPicker.getCount();
	    buyStr = buyCountPicker.getCount();
	    totalStr = totalCountPicker.getCount();
	    treatmentStr = treatmentCountPicker.getCount();
	    // Only a new patient's typed name, phone and ID are read; a patient found by lookup keeps
	    // what QueryCallback stored.
	    if (StringUtils.isEmpty(patientId)) {
	    	patientName = nameEdit.getText().toString();
	    	patientPhone = phoneEdit.getText().toString();
	    	idNumber = idEdit.getText().toString();
	    }
	  }
	 
	  /**
	   * 校验表单
	   */
	  private Boolean validateForm() {
	    // The slot check below is reached only when the patient (new: name, phone and ID) and all
	    // seven plan fields are filled.
	      if (StringUtils.isEmpty(patientId)) {
	        if (StringUtils.isEmpty(patientName) || StringUtils.isEmpty(patientPhone) || StringUtils.isEmpty(idNumber)) {
	          if (StringUtils.isEmpty(patientName)) {
	            showToast("用户姓名为空，请检查填写！");
	          } else if (StringUtils.isEmpty(patientPhone)) {
	            showToast("用户电话为空，请检查填写！");
	          } else if (StringUtils.isEmpty(idNumber)) {
		        showToast("用户身份证为空，请检查填写！");
		      }
	          return false;
	        } else {
	          // A non-empty result is the ID card error message; when the phone is also invalid,
	          // the phone error is shown instead.
	          String err = ValidateUtils.validateIdCard(idNumber);
	          boolean validatePhone = ValidateUtils.isValidMobileNo(patientPhone);
	          if (!StringUtils.isEmpty(err) || !validatePhone) {
	            if (validatePhone) {
	              showToast(err);
	            } else {
	              showToast("电话错误");
	            }
	            return false;
	          }
	        }
	      }
	    // Each branch reports only the first empty field, in this order.
	    if (StringUtils.isEmpty(checkType)||StringUtils.isEmpty(groupNum)||StringUtils.isEmpty(treatTime)||StringUtils.isEmpty(intervalStr)||StringUtils.isEmpty(buyStr)||StringUtils.isEmpty(totalStr)||StringUtils.isEmpty(treatmentStr)) {
	        if (StringUtils.isEmpty(checkType)) {
		        showToast("检查类型为空，请退出重试！");
		      } else if (StringUtils.isEmpty(groupNum)) {
		        showToast("检查组号为空，请退出重试！");
		      } else if (StringUtils.isEmpty(treatTime)) {
		        showToast("治疗时间为空，请检查填写！");
		      } else if (StringUtils.isEmpty(intervalStr)) {
		        showToast("本疗程次数为空，请检查填写！");
		      } else if (StringUtils.isEmpty(buyStr)) {
		        showToast("间隔天数为空，请检查填写！");
		      } else if (StringUtils.isEmpty(totalStr)) {
		        showToast("预计总次数为空，请检查填写！");
		      } else if (StringUtils.isEmpty(treatmentStr)) {
		        showToast("购买总次数为空 ，请检查填写！");
		      }
	        return false;
	    }
	    // Checked last, against the current picker selection rather than timeText.
	    if(!isSlotTaken()){
	    	return true;
	    }else{
	        showToast("这个时段已经被占用");
	    }
	  
	    return false;
	  }

	/**
	 * 比较数量是否正确
	 * 预计总次数不可以小于本疗程次数，预计总次数不可以小于购买的次数。
	 * 并且预计总次数和本疗程次数都不可以是0.
	 */
	private boolean validateCounts() {
		// Example: total 90, course 30, purchase 90 passes; total 20 with course 30 fails with the
		// total-below-course message. Callers run this after validateForm with &&, so empty counts
		// never reach parseInt.
		int totalCount = Integer.parseInt(totalStr);
		int treatmentCount = Integer.parseInt(intervalStr);
		int buyCount = Integer.parseInt(treatmentStr);
		
		if (totalCount==0||treatmentCount==0||totalCount<treatmentCount||totalCount<buyCount) {
			if(totalCount==0){
				showToast("预计总次数不能为0");
			}else if(treatmentCount==0){
				showToast("本次疗程治疗次数不能为0");
			}else if(totalCount<treatmentCount){
				showToast("预计总次数不能小于本次疗程治疗次数");
			}else if(totalCount<buyCount){
				showToast("预计总次数不能小于购买次数");
			}
			
			return false;
		}
		
		return true;
	}

    /**
     * 加入治疗计划
     */
	final void addPlan() {
		showLoading("添加中...");
		// Used for both adding and editing: ConfirmDialogListener also calls it, and AddCallback
		// picks its toast by mode.
		PermissionRequester.addTreatmentPlan(context, UserSession.getUserId(context), checkType, groupNum, patientId, 
                              treatTime, totalStr, treatmentStr, intervalStr, buyStr,
                               patientName, patientPhone,idNumber, new AddCallback(this));
	}

	/**
	 * 对话框，提示
	 */
	private void confirmParams() {
		// The listener passed here submits through addPlan.
		DialogUtils.showConfirmDialog(context, "请确认参数是否正确", "修改", new ConfirmDialogListener(this));
	}
	
	
	/**
	 * PhoneTextWatcher passes the phone number as this value.
	 */
	private void queryRecord(String idNumber) {
		showLoading("查询中...");
		PermissionRequester.queryPatient(context, UserSession.getUserId(context), checkType, groupNum, idNumber,
				new QueryCallback(this));
	}


	@Override
	public void initView() {
		scrollView = (ScrollView)findView(R.id.rps_treat_plag_scrollview);
		hintText = (TextView)findView(R.id.treatment_plan_hint);
		backButton = (ImageView) findView(R.id.common_back_button);
		headImage = (CircleImageView)findView(R.id.application_main_user_info_headImage);
		titleText = (TextView)findView(R.id.common_title_text);
		nameText = (TextView)findView(R.id.rpsuser_fragemnt_username_text);
		sexText = (TextView)findView(R.id.rpsuser_fragment_usersex_text);
		
		
		//编辑按钮
		editButton = (TextView)findView(R.id.rpsuser_edit_button); 
		//输入手机号部分
		phoneEdit = (EditText)findView(R.id.treatment_plan_patient_phone); 
		backupPhoneEdit = (EditText)findView(R.id.rpsuser_fragment_second_phone); 
		
		nameEdit = (EditText)findView(R.id.treatment_plan_patient_name); 
		idEdit = (EditText)findView(R.id.treatment_plan_patient_id); 
		totalCountPicker = ((SelectNumberView)findView(R.id.treatment_plan_minimum_picker));
		treatmentCountPicker = ((SelectNumberView)findView(R.id.treatment_plan_treatment_picker));
		intervalPicker = ((SelectNumberView)findView(R.id.treatment_plan_interval_picker));
		buyCountPicker = ((SelectNumberView)findView(R.id.treatment_plan_buy_picker));
		submitText = (TextView)findView(R.id.treatment_plan_add_button);
		detailLayout = (LinearLayout)findView(R.id.new_rps_user_detail_layout);
		queryLayout = (LinearLayout)findView(R.id.new_rps_query_user_layout);
		editLayout = (LinearLayout)findView(R.id.new_rps_user_edit_layout);

		histogram = (MyHistogramView) findView(R.id.treatment_plan_histogram);
		timeText = ((TextView)findView(R.id.treatment_plan_time));
		hourPicker = ((RpsPickView)findView(R.id.treatment_plan_hour_picker));
		minutePicker = ((RpsPickView)findView(R.id.treatment_plan_minute_picker));
		dayPicker = ((RpsPickView)findView(R.id.treatment_plan_day_picker));
	}

	@Override
	public void initData() {
		checkType = (String)SPUtils.get(context, "chk_type", "");
		groupNum = (String)SPUtils.get(context, "group_num", "");
		// getExtras() returns null when the intent has no extras; any value other than "add" is
		// handled as edit here.
		mode = getIntent().getExtras().getString("type");
		
		// Defaults for a new plan; in edit mode fillForm replaces them.
		treatmentCountPicker.setStartNum("90");
		totalCountPicker.setStartNum("90");
		intervalPicker.setStartNum("30");
		buyCountPicker.setStartNum("0");
		
		histogram.setDrawPaintColor("#8800cc99");
		histogram.setTopTextColor("#999999");
		histogram.setTopTextSize(12);
		histogram.setBottomTextColor("#444444");
		histogram.setBottomTextSize(12);
		
		//显示网络图片的资源
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).showImageOnFail(R.drawable.chat_default_head_icon_l)
				.showImageForEmptyUri(R.drawable.chat_default_head_icon_l).build();
		
		// Builds minuteList and dayIds, which selectSavedSlot and resolveDay read.
		initPickers();
		if("add".equals(mode)){ //增加
			titleText.setText("添加患者-治疗计划");
			submitText.setText("添加");
			// Current time; refreshSlots replaces it with the proposed slot once the slots load.
			timeText.setText(DateUtils.formatTime("yyyy-MM-dd HH:mm", System.currentTimeMillis()/1000+""));
		}else{  //编辑
			titleText.setText("编辑患者-计划信息");
			submitText.setText("提交修改");
			plan = (RpsPlan)getIntent().getExtras().getSerializable("rpsinfo");
			fillForm(plan);
			editButton.setVisibility(View.GONE);
			editLayout.setVisibility(View.VISIBLE);
		}
		// Empty until LoadCallback replaces it, so isSlotTaken and updateMinutes see no taken
		// minutes until then.
		cycleItems = new ArrayList<RpsCycleItem>();
		loadCycles();
	}

	@Override
	public void initListener() {
		backButton.setOnClickListener(this);
		submitText.setOnClickListener(this);
		editButton.setOnClickListener(this);
		//添加电话号码监听
		phoneEdit.addTextChangedListener(new PhoneTextWatcher(this));
		//选择天数改变
		dayPicker.setOnSelectListener(new DayPickListener(this));
		//时间改变
		hourPicker.setOnSelectListener(new HourPickListener(this));
		
		minutePicker.setOnSelectListener(new MinutePickListener(this));
	}

	@Override
	public int getLayoutId() {
		return R.layout.acitity_edit_rps_user;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_back_button:
			finish();
			break;
		// Returns to the patient lookup; edit mode hides this button, so this runs only in add
		// mode.
		case R.id.rpsuser_edit_button:
			//重置数据
			queryLayout.setVisibility(View.VISIBLE); //查询控件
			detailLayout.setVisibility(View.GONE); // 治疗计划及用户详细信息
			clearInputs();
			if(hintText.getVisibility()==View.VISIBLE){
				hintText.setVisibility(View.GONE);
			}
			break;
		case R.id.treatment_plan_add_button:
			collectForm(); //搜集表单的数据。
			
			
			if (!StringUtils.isEmpty(mode) && mode.equals("add")) { // 加入计划
				//是否验证成功。
				boolean flag = validateForm() && validateCounts();
				if (flag ) {
					// A patient found by lookup is added directly; a new one first passes the ID
					// registration check.
					if (!StringUtils.isEmpty(patientId)) {
						addPlan();
					} else {
						checkIdRegistered(idNumber);
					}
				}
			}else{ //修改
				// Blocked only when the slot is taken and the chosen time, in seconds, differs
				// from the plan's own time.
				if(isSlotTaken()){
					if(!plan.getTime().equals(treatTime)){
						showToast("该时段被占用了");
						return;
					}
				}
				
				//备用电话，查看是否合法
				String backupPhone = backupPhoneEdit.getText().toString();
				if(!StringUtils.isEmpty(backupPhone)&&!ValidateUtils.isValidMobileNo(backupPhone)){
					showToast("备用电话不正确");
					return;
				}
				
				// Set before validateForm so the new-patient name, phone and ID checks are skipped
				// when editing.
				patientId = plan.getPatientId();
				boolean flag = validateForm() && validateCounts();
				if(flag){
					//本次疗程加上已完成次数不能大于预计总次数
					if(Integer.parseInt(intervalStr) + completedCount>Integer.parseInt(totalStr)){
						showToast("本次疗程加上已做疗程不能/t小于/t预计总次数");
						return;
					}
					// Edits are sent only after the user confirms the dialog.
					confirmParams();
				}
			}
			
			
			break;

		default:
			break;
		}
	}

	private void clearInputs() {
		idEdit.setText("");
		nameEdit.setText("");
		phoneEdit.setText("");
	}

	/** 时段到了: 刷新图表和时间选择器 */
	static class EditRpsHandler extends Handler {
		private final EditRpsUserActivity activity;

		EditRpsHandler(EditRpsUserActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			activity.refreshSlots();
		}
	}

	static class LoadCallback extends PermissionRequester.Callback<EditRpsUserActivity> {
		LoadCallback(EditRpsUserActivity activity) {
			super(activity);
		}

		@Override
		public void onRequestSuccess(JsonElement data) {
			// Replaces the list; refreshSlots then runs through the handler on the activity's
			// thread.
			activity.cycleItems = PermissionRequester.list(data, RpsCycleItem.class);
			activity.handler.sendEmptyMessage(0);
		}
	}

	/** 找到患者时显示他的资料; 新患者要填姓名和身份证 */
	static class QueryCallback extends PermissionRequester.Callback<EditRpsUserActivity> {
		QueryCallback(EditRpsUserActivity activity) {
			super(activity);
		}

		@Override
		public void onRequestSuccess(JsonElement data) {
			RpsPlan patient = new Gson().fromJson(data, RpsPlan.class);
			// A found patient fills patientId, name and phone, so collectForm and validateForm
			// skip the typed fields.
			activity.patientId = patient.getPatientId();
			activity.patientName = patient.getName();
			activity.patientPhone = patient.getPhone();
			activity.nameText.setText(patient.getName());
			activity.sexText.setText(patient.getSex());
			if (!StringUtils.isEmpty(patient.getHeadImage())) {
				ImageLoaderHelper.getInstance(activity).displayImage(activity.imageOptions, activity.headImage,
						patient.getHeadImage());
			}
			activity.detailLayout.setVisibility(View.VISIBLE);
			activity.queryLayout.setVisibility(View.GONE);
			activity.editLayout.setVisibility(View.GONE);
		}

		@Override
		public void onRequestFailure(String message) {
			// Cleared so submission treats the patient as new and reads the input boxes shown
			// here.
			activity.patientId = "";
			activity.editLayout.setVisibility(View.VISIBLE);
			super.onRequestFailure(message);
		}
	}

	/** 身份证没有注册过时加入计划 */
	static class CheckIdCallback extends PermissionRequester.Callback<EditRpsUserActivity> {
		CheckIdCallback(EditRpsUserActivity activity) {
			super(activity);
		}

		@Override
		public void onRequestSuccess(JsonElement data) {
			// A passed ID check leads straight to adding; the loading dialog stays up because
			// onRequestFinish does nothing.
			activity.addPlan();
		}

		@Override
		public void onRequestFailure(String message) {
			// Hidden here because onRequestFinish is overridden to do nothing.
			activity.hideLoading();
			super.onRequestFailure(message);
		}

		@Override
		public void onRequestFinish() {
			// addPlan 的加载框留着
		}
	}

	static class AddCallback extends PermissionRequester.Callback<EditRpsUserActivity> {
		AddCallback(EditRpsUserActivity activity) {
			super(activity);
		}

		@Override
		public void onRequestSuccess(JsonElement data) {
			// Add and edit submissions both end here; closing the screen lets AllDeatilActivity
			// refetch in onRestart.
			activity.showToast("add".equals(activity.mode) ? "添加成功" : "修改成功");
			activity.finish();
		}
	}

	/** 确认参数后提交修改 */
	static class ConfirmDialogListener implements View.OnClickListener {
		private final EditRpsUserActivity activity;

		ConfirmDialogListener(EditRpsUserActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.addPlan();
		}
	}

	/** 输入了完整的手机号时查询患者 */
	static class PhoneTextWatcher implements TextWatcher {
		private final EditRpsUserActivity activity;

		PhoneTextWatcher(EditRpsUserActivity activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Starts a lookup after every change that leaves a valid mobile number in the box.
			if (ValidateUtils.isValidMobileNo(s.toString())) {
				activity.phoneNumber = s.toString();
				activity.queryRecord(activity.phoneNumber);
			}
		}
	}

	/** 选了日期: 换掉治疗时间 (yyyy-MM-dd HH:mm) 的日期 */
	static class DayPickListener implements RpsPickView.OnSelectListener {
		private final EditRpsUserActivity activity;

		DayPickListener(EditRpsUserActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSelect(String item) {
			String time = activity.timeText.getText().toString();
			// Keeps the text from index 10 onward, the space and HH:mm, and replaces the date with
			// the matching dayIds entry.
			activity.timeText.setText(activity.resolveDay(item) + time.substring(10));
		}
	}

	/** 选了小时: 换掉治疗时间的小时, 显示这个小时被占用的分钟 */
	static class HourPickListener implements RpsPickView.OnSelectListener {
		private final EditRpsUserActivity activity;

		HourPickListener(EditRpsUserActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSelect(String item) {
			String time = activity.timeText.getText().toString();
			// Offsets assume yyyy-MM-dd HH:mm: 0 to 10 is the date and space, 11 to 12 the hour,
			// 13 onward the colon and minutes; item "9" is written as 09.
			activity.timeText.setText(time.substring(0, 11) + String.format("%02d", Integer.parseInt(item))
					+ time.substring(13));
			activity.updateMinutes();
		}
	}

	/** 选了分钟: 换掉治疗时间的分钟 */
	static class MinutePickListener implements RpsPickView.OnSelectListener {
		private final EditRpsUserActivity activity;

		MinutePickListener(EditRpsUserActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSelect(String item) {
			String time = activity.timeText.getText().toString();
			// Keeps the first 14 characters, up to and including the colon, and appends the
			// two-digit minute.
			activity.timeText.setText(time.substring(0, 14) + item);
		}
	}
}
