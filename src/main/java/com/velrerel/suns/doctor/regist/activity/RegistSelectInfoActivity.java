/*
 * Shows a selection list during registration, either one level deep or drilling down through
 * several levels, and returns the chosen item to the caller. initData reads the intent's
 * requestCode, fills infoList from DataBaseDao or from generated years, and sets curSource. The
 * item click listener then either refills infoList with the next level (province, city, hospital
 * or school) or finishes with result code 100, passing the chosen id and name. infoList is handed
 * to the adapter once and is afterwards cleared and refilled in place, each time followed by
 * notifyDataSetChanged. A letter bar, a floating section header and a toast let the user jump
 * between letter groups.
 */
package com.velrerel.suns.doctor.regist.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.regist.adapter.CityListAdapter;
import com.velrerel.suns.doctor.regist.entity.CommonInfo;
import com.velrerel.suns.doctor.regist.helper.DataBaseDao;
import com.velrerel.suns.doctor.regist.view.LetterView;
import com.velrerel.suns.doctor.regist.view.ListAlphabetIndexer;

import java.util.ArrayList;

/**
 * 注册界面选择信息页面
 */
public class RegistSelectInfoActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener, LetterView.OnLetterChangeLisentener {
	private ListView local_city_lv; // 城市列表

	private View iv_title_back;
	private TextView tv_title_title;

	private DataBaseDao dao;
	private ArrayList<CommonInfo> infoList;
	/**
	 * Empty until initData reads it from the intent; the click listener compares it with "21" to
	 * choose between the hospital path and the school path.
	 */
	private String requestCode = "";
	private CityListAdapter adapter; // 城市列表适配器
	private LetterView letterView; //地域字母排序视图
	private TextView sectionView;
	private ListAlphabetIndexer indexer;
	private Toast mToast; // 全局唯一的Toast
	private TextView mToastTv; // Toast内的文字说明
	/**
	 * Set to true only by initYears. When true, initListener hides the letter bar and skips the
	 * alphabet indexer.
	 */
	private boolean isCommon;
	/**
	 * Current stage of the selection. 41 is province, 42 is city, 21 is hospital, 27 is school;
	 * 22, 24, 25 and 28 are single-level lists. Item clicks branch on this value.
	 */
	private int curSource;
	private String item_id;
	private String item_name;
	/**
	 * province_id and city_id keep the ids picked at earlier levels, so a final hospital pick can
	 * return them together with the hospital.
	 */
	private String province_id;
	private String city_id;
	
	private RelativeLayout rl_layout;

	@SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			loadAreaData();
		}
	};
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the page start and time on screen to the Umeng analytics agent. onPause ends the
        // same page name, so the two strings must match.
        MobclickAgent.onPageStart("RegistInfoHospitalActivity"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("RegistInfoHospitalActivity");
        MobclickAgent.onPause(this);
    }
	@Override
	public void iniView() {
		iv_title_back = findViewById(R.id.iv_title_back);

		tv_title_title = (TextView) findViewById(R.id.tv_title_title);
		local_city_lv = (ListView) findViewById(R.id.lv_content);
		letterView = (LetterView) findViewById(R.id.myletter_view); //右边字母栏
		sectionView = (TextView) findViewById(R.id.item_groupover_tv); //正中间的显示字母视图
		rl_layout = (RelativeLayout) findViewById(R.id.over_ll);
	}

	@Override
	public void initData() {
		dao = new DataBaseDao(this);
		infoList = new ArrayList<CommonInfo>();
		// The adapter is created before any branch runs because setCommonLayout, called for "25"
		// and "29", uses it straight away.
		adapter = new CityListAdapter(infoList, this);
		requestCode = getIntent().getStringExtra("requestCode");
		// Each request code picks a title, a starting curSource and the first list. Codes "21" and
		// "27" both start at the province level (41) and only split apart later, in the click
		// handling.
		if (requestCode.equals("21")) {
			infoList.addAll(dao.queryProvince());
			tv_title_title.setText("选择省份");
			curSource = 41;
		} else if (requestCode.equals("22")) {
			item_id = getIntent().getStringExtra("hospital_id");
			tv_title_title.setText("选择科室");
			curSource = 22;
			infoList.addAll(dao.queryDepartment(item_id));
		} else if (requestCode.equals("24")) {
			tv_title_title.setText("选择职称");
			curSource = 24;
			infoList.addAll(dao.queryStaff());
		} else if (requestCode.equals("25")) {
			this.setCommonLayout();
			tv_title_title.setText("选择从业年限");
			curSource = 25;
			infoList.addAll(initYears());
		} else if (requestCode.equals("27")) {
			tv_title_title.setText("选择省份");
			curSource = 41;
			infoList.addAll(dao.queryProvince());
		} else if (requestCode.equals("28")) {
			item_id = getIntent().getStringExtra("college_id");
			tv_title_title.setText("选择专业");
			curSource = 28;
			infoList.addAll(dao.queryMajor(item_id));
		}else if(requestCode.equals("29")){
			this.setCommonLayout();
			tv_title_title.setText("选择学位");
			// Degrees use curSource 28, so a click on a degree goes through the 28 branch and
			// returns itemId and itemName like a major.
			curSource = 28;
			infoList.addAll(dao.queryDegree());
		}
	}

	@Override
	public void initListener() {
		iv_title_back.setOnClickListener(this);
		// For plain lists the letter bar is hidden and the adapter is switched to its plain mode
		// before it is attached to the list.
		if(this.isCommon){ //字母筛选器不显示
			this.letterView.setVisibility(View.GONE);
			this.adapter.setIsCommon(this.isCommon);
		}
		this.local_city_lv.setAdapter(adapter);
		//单个选择click
		this.local_city_lv.setOnItemClickListener(itemClickListener);

		// The indexer and the scroll listener are set up together. onScroll dereferences indexer,
		// so it can only run once this block has executed.
		if (this.infoList.size() > 1 && !this.isCommon){
			//地区选择字母栏click
			this.letterView.setOnLetterChangeLisentener(this);
			indexer = new ListAlphabetIndexer(this.infoList);
			this.local_city_lv.setOnScrollListener(this);
		}
	}
	
    /**
     * Hides the section header, the letter bar and the overlay container, and puts the adapter
     * into plain mode, for lists that have no letter groups.
     */
    private void setCommonLayout(){
    	this.adapter.setIsCommon(true);
    	this.sectionView.setVisibility(View.GONE);
		this.letterView.setVisibility(View.GONE);
		this.rl_layout.setVisibility(View.GONE);
    }
    
    private ArrayList<CommonInfo> initYears(){
    	ArrayList<CommonInfo> list = new ArrayList<CommonInfo>();
    	CommonInfo info = null;
    	// Builds ids "1" to "31". Entries 1 to 30 are named "1年" to "30年", and entry 31 is named
    	// "30年以上".
    	for(int i = 1;i<32;i++){
    		info = new CommonInfo();
    		if(i==31){
    			info.setId(i+"");
    			info.setName("30年以上");
    		}else{
    			info.setId(i+"");
    			info.setName(i+"年");
    		}
    		list.add(info);
    	}
    	this.isCommon = true;
    	return list;
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_back:
			this.finish();
			break;
		default:
			break;
		}

	}

	/** 刷新列表 */
	private void loadAreaData() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
        // If the row below the top one starts a new letter group, the overlay header is pushed up
        // as that row approaches. Example: first child bottom is 30 and header height is 48, so
        // offset is -18 and the overlay moves up 18 px. A positive offset leaves the padding
        // unchanged.
        if (this.indexer.isGroupFirst(firstVisibleItem+1)) {
			View firstChild = view.getChildAt(0);
			if (firstChild == null) {
				return;
			}
			int bottom = firstChild.getBottom();
			int headerHeight = sectionView.getHeight();
			int offset = bottom - headerHeight;

			if (offset <= 0) {
				this.rl_layout.setPadding(0, offset, 0, 0);
			}
		} else {
			// Inside a group, the overlay sits at its normal position.
			this.rl_layout.setPadding(0, 0, 0, 0);
		}
		this.letterView.setSelectLetter(this.indexer
				.getSectionFromPostion(firstVisibleItem));
		// The indexer's section value is a character code, so it is cast to char before being
		// shown.
		this.sectionView.setText((char) this.indexer.getSectionFromPostion(firstVisibleItem) + "");
	}
	
	 @Override
		public void OnLetterChange(int letter) {
			int section = letter;
			// The letter from the bar is used as the section key. The list jumps to the first row
			// of that section, the letter shows in a toast, and the overlay offset is cleared.
			int position = indexer.getPositionFromSection(section);
			local_city_lv.setSelection(position);
			showToast(""+(char)section);
			this.rl_layout.setPadding(0, 0, 0, 0);
		}

	/**
	 * 显示Toast
	 */
	public void showToast(String text) {
		// The toast and its text view are created on the first call only. Later calls reuse them,
		// so a new letter replaces the text instead of queueing another toast.
		if (mToast == null) {
			mToast = new Toast(this);
			View toastView = LayoutInflater.from(this)
					.inflate(R.layout.toast, null);
			mToast.setView(toastView);
			mToast.setDuration(Toast.LENGTH_SHORT);
			mToastTv = (TextView) toastView.findViewById(R.id.toast_tv);
		}
		mToastTv.setText(text);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Province level. Names ending in "市" go straight to schools on the school path, but
			// to cities on the hospital path. All other provinces go to cities on both paths.
			if (curSource == 41){ //省份
				//记录省份id
				province_id = infoList.get(position).getId();
				if(infoList.get(position).getName().endsWith("市")){
					if(requestCode.equals("21")){
						curSource = 42;
						infoList.clear();
						infoList.addAll(dao.queryCity(province_id));
						adapter.notifyDataSetChanged();
					}else{
						curSource = 27;
						infoList.clear();
						infoList.addAll(dao.querySchool(province_id));
						adapter.notifyDataSetChanged();
					}
				}else{
					infoList.clear();
					curSource = 42;
					infoList.addAll(dao.queryCity(province_id));
					adapter.notifyDataSetChanged();
				}
				// By this point curSource is 42 or 27, so the title reads either city or school.
				tv_title_title.setText(curSource == 42 ? "选择城市" : "选择学院");
			}else if(curSource == 42){ //城市
				// City level. The hospital path ("21") moves on to hospitals for the city, and any
				// other path moves on to schools.
				tv_title_title.setText(requestCode.equals("21") ? "选择医院" : "选择学院");
				city_id = infoList.get(position).getId();
				if(requestCode.equals("21")){
					curSource = 21;
					infoList.clear();
					infoList.addAll(dao.queryHospital(city_id));
					adapter.notifyDataSetChanged();
				}else{
					curSource = 27;
					infoList.clear();
					infoList.addAll(dao.querySchool(city_id));
					adapter.notifyDataSetChanged();
				}
			}else if(curSource == 21){ //医院
				tv_title_title.setText("选择医院");
				item_id = infoList.get(position).getId();
				item_name = infoList.get(position).getName();
				Intent intent = new Intent();
				intent.putExtra("itemId",item_id);
				intent.putExtra("itemName",item_name);
				intent.putExtra("cityId",city_id);
				intent.putExtra("provinceId",province_id);
				RegistSelectInfoActivity.this.setResult(100, intent);
				finish();
			}else if(curSource == 22){ //科室
				tv_title_title.setText("选择科室");
				item_id = infoList.get(position).getId();
				item_name = infoList.get(position).getName();
				Intent intent = new Intent();
				intent.putExtra("itemId",item_id);
				intent.putExtra("itemName",item_name);
				RegistSelectInfoActivity.this.setResult(100, intent);
				finish();
			}else if(curSource == 24){ //职称
				tv_title_title.setText("选择职称");
				item_id = infoList.get(position).getId();
				item_name = infoList.get(position).getName();
				Intent intent = new Intent();
				intent.putExtra("itemId",item_id);
				intent.putExtra("itemName",item_name);
				RegistSelectInfoActivity.this.setResult(100, intent);
				finish();
			}else if(curSource == 25){ //从业年限
				tv_title_title.setText("选择从业年限");
				item_id = infoList.get(position).getId();
				item_name = infoList.get(position).getName();
				Intent intent = new Intent();
				intent.putExtra("itemId",item_id);
				intent.putExtra("itemName",item_name);
				RegistSelectInfoActivity.this.setResult(100, intent);
				finish();
			}else if(curSource == 27){ //学院
				tv_title_title.setText("选择学院");
				item_id = infoList.get(position).getId();
				item_name = infoList.get(position).getName();
				Intent intent = new Intent();
				intent.putExtra("itemId",item_id);
				intent.putExtra("itemName",item_name);
				RegistSelectInfoActivity.this.setResult(100, intent);
				finish();
			}else if(curSource == 28){ //专业
				tv_title_title.setText("选择专业");
				item_id = infoList.get(position).getId();
				item_name = infoList.get(position).getName();
				Intent intent = new Intent();
				intent.putExtra("itemId",item_id);
				intent.putExtra("itemName",item_name);
				RegistSelectInfoActivity.this.setResult(100, intent);
				finish();
			}else if(curSource == 29){ //学位
				tv_title_title.setText("选择学位");
				item_id = infoList.get(position).getId();
				item_name = infoList.get(position).getName();
				Intent intent = new Intent();
				intent.putExtra("itemId",item_id);
				intent.putExtra("itemName",item_name);
				RegistSelectInfoActivity.this.setResult(100, intent);
				finish();
			}
		}
	};
	
	@Override
	public int setCurrentActivityResource() {
		// Layout inflated for this screen; it holds the list, the letter bar and the overlay views
		// looked up in iniView.
		return R.layout.activity_regist_select_info;
	}

	@Override
	public Context getCurrentContext() {
		return this;
	}
}
