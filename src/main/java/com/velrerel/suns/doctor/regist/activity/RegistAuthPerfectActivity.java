/*
 * Collects seven credential photos for a doctor's authentication and uploads them. Tapping one of
 * the seven image slots records that view in currentView and its file name in currentImgName, then
 * opens a bottom popup offering camera, gallery or cancel. onActivityResult then stores the picked
 * file's path in hashMap under that slot name and draws the bitmap into the tapped view. The save
 * button groups the paths into six lists and sends them, with the user id, through
 * RegistRequestData, with this activity as the callback. onRequestComplete then shows a
 * pending-review dialog that leads to LoginActivity, so the slot fields must be set before the
 * popup opens.
 */
package com.velrerel.suns.doctor.regist.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.entity.DoctorDetailInfo;
import com.velrerel.suns.doctor.entity.UserInfo;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.login.activity.LoginActivity;
import com.velrerel.suns.doctor.regist.control.RegistRequestData;
import com.velrerel.suns.doctor.regist.entity.ImageInfo;
import com.velrerel.suns.doctor.utils.Bimp;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.PublicWay;
import com.velrerel.suns.doctor.utils.Res;
import com.velrerel.suns.doctor.utils.SDCardUtils;
import com.velrerel.suns.doctor.utils.ToolFor9Ge;
import com.velrerel.suns.doctor.utils.http.HttpUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RegistAuthPerfectActivity extends BaseActivity implements
		HttpUtils.CallBack {

	private View iv_back;
	private Button btn_info_save;

	private ImageView head_iv_perfect;
	private ImageView staff_picture_tv_perfect;
	private ArrayList<DoctorDetailInfo> detailInfos; 
	
	/**
	 * Last tapped slot view; onActivityResult casts it to ImageView and draws the picked picture
	 * into it, so it must be set before the popup is shown.
	 */
	private View currentView;
	/**
	 * Popup content inflated once in iniView; every PopupWindow built by showPopupWindow reuses
	 * this same view and its three buttons.
	 */
	private View inflate;
	private Button popup_view_photo_btn;
	private Button popup_view_choice_btn;
	private Button popup_view_cancel_btn;
	private PopupWindow popupWindow;

	private UserInfo userInfo;
	/**
	 * Set by camera() only when storage is available, and read back when the camera result
	 * arrives.
	 */
	private File tempImgFile = null;
	/**
	 * Slot key for hashMap and also the camera output file name, so a new camera shot for a slot
	 * replaces that slot's earlier file in external storage.
	 */
	private String currentImgName = "";
	private String currentPicName = "";
	/**
	 * Slot name to local file path. Picking a slot again replaces its entry, so the size counts
	 * distinct filled slots, at most seven.
	 */
	private Map<String,String> hashMap=new HashMap<String,String>();
	private ImageView iv_item_work;
	private ImageView iv_item_position;
	private ImageView iv_item_practice;
	private ImageView iv_item_identity;
	private ImageView iv_item_identity1;
	private ImageView iv_item_degree;
	private ImageView iv_item_hospital;

	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 裁剪
	private static final String WORK_PROVE_NAME = "work_prove.jpg";
	private static final String DOCTOR_PROVE_NAME = "doctor_prove.jpg";
	private static final String DOCTOR_WORK_PROVE = "doctor_work_prove.jpg";
	private static final String CARD_PROVE_POSITIVE = "card_prove_positive.jpg";
	private static final String CARD_PROVE_NAGTIVE = "card_prove_nagtive.jpg";
	private static final String DEGREE_PROVE_NAME = "degree_prove.jpg";
	private static final String HOSPITAL_PROVE_NAME = "hospital_prove.jpg";
	private static final int TAKE_PICTURE = 11;
	private static final int TAKE_GALLERY_PICTURE = 12;
	public static Bitmap bimap ;
	
	
	private Dialog loadingDialog;
	private ImageLoader loader;
	private DisplayImageOptions imageOptions;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loader = ImageLoader.getInstance();
		loader.init(ImageLoaderConfiguration.createDefault(context));
		// Failed loads and empty URIs both fall back to the add-picture icon.
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true)
				.showImageOnFail(R.drawable.icon_addpic_unfocused)
				.showImageForEmptyUri(R.drawable.icon_addpic_unfocused)
				.build();
		Res.init(this);
		PublicWay.activityList.add(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RegistAuthPerfectActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RegistAuthPerfectActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		// Each slot case sets the view and the name before selectImage, because the result handler
		// writes to whatever these two fields hold when the result comes back.
		case R.id.iv_item_work:
			//工作证明
			currentView=v;
			currentImgName=WORK_PROVE_NAME;
			selectImage();
			break;
		case R.id.iv_item_position:
			//医师资格证书
			currentView=v;
			currentImgName=DOCTOR_PROVE_NAME;
			selectImage();
			break;
		case R.id.iv_item_practice:
			//执业证明
			currentView=v;
			currentImgName=DOCTOR_WORK_PROVE;
			selectImage();
			break;
		case R.id.iv_item_identity:
			//身份证正面
			currentView=v;
			currentImgName=CARD_PROVE_POSITIVE;
			selectImage();
			break;
		case R.id.iv_item_identity1:
			//身份证反面
			currentView=v;
			currentImgName=CARD_PROVE_NAGTIVE;
			selectImage();
			break;
		case R.id.iv_item_degree:
			//学位证明
			currentView=v;
			currentImgName=DEGREE_PROVE_NAME;
			selectImage();
			break;
		case R.id.iv_item_hospital:
			//院内工作证明
			currentView=v;
			currentImgName=HOSPITAL_PROVE_NAME;
			selectImage();
			break;
		case R.id.btn_info_save:
			// Seven means every slot has a path. For example, picking the work proof twice with
			// only six slots filled still leaves size 6 and shows the incomplete toast.
			if(hashMap.size()==7){
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("id", userInfo.getId());
				// Six lists for seven images: the ID card's back and front share one list, and the
				// remaining slots each get their own, in the order added below.
				ArrayList<ArrayList<ImageInfo>> fileList=new ArrayList<ArrayList<ImageInfo>>();
				ArrayList<ImageInfo> list1=new ArrayList<ImageInfo>();
				list1.add(new ImageInfo(hashMap.get(DOCTOR_PROVE_NAME), ""));
				ArrayList<ImageInfo> list2=new ArrayList<ImageInfo>();
				// Inside the ID list the back image goes in before the front.
				list2.add(new ImageInfo(hashMap.get(CARD_PROVE_NAGTIVE), ""));
				list2.add(new ImageInfo(hashMap.get(CARD_PROVE_POSITIVE), ""));
				ArrayList<ImageInfo> list3=new ArrayList<ImageInfo>();
				list3.add(new ImageInfo(hashMap.get(WORK_PROVE_NAME), ""));
				ArrayList<ImageInfo> list4=new ArrayList<ImageInfo>();
				list4.add(new ImageInfo(hashMap.get(DOCTOR_WORK_PROVE), ""));
				ArrayList<ImageInfo> list5=new ArrayList<ImageInfo>();
				list5.add(new ImageInfo(hashMap.get(DEGREE_PROVE_NAME), ""));
				ArrayList<ImageInfo> list6=new ArrayList<ImageInfo>();
				list6.add(new ImageInfo(hashMap.get(HOSPITAL_PROVE_NAME), ""));
				fileList.add(list1); 
				fileList.add(list2); 
				fileList.add(list3); 
				fileList.add(list4); 
				fileList.add(list5); 
				fileList.add(list6); 
				
				// Dismissed at the start of onRequestComplete.
				loadingDialog=DialogUtils.createLoadingDialog(context, "请求数据中");
				loadingDialog.show();
				RegistRequestData.reuquestDataAuthentication(getCurrentContext(), map, fileList, this);
			}else{
				showInfo("请将所需证件上传完整");
			}
			break;
		case R.id.popup_view_photo_btn:
			// 打开相机
			popupWindow.dismiss();
			camera(v);

			break;
		case R.id.popup_view_choice_btn:
			// 打开相册
			popupWindow.dismiss();
			gallery(v);
			break;
		case R.id.popup_view_cancel_btn:
			// 取消打开相机
			popupWindow.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void iniView() {
		iv_back = findViewById(R.id.iv_back);
		btn_info_save= (Button) findViewById(R.id.btn_info_save);
		iv_item_work = (ImageView) findViewById(R.id.iv_item_work);
		iv_item_position = (ImageView) findViewById(R.id.iv_item_position);
		iv_item_practice = (ImageView) findViewById(R.id.iv_item_practice);
		iv_item_identity = (ImageView) findViewById(R.id.iv_item_identity);
		iv_item_identity1 = (ImageView) findViewById(R.id.iv_item_identity1);
		iv_item_degree = (ImageView) findViewById(R.id.iv_item_degree);
		iv_item_hospital = (ImageView) findViewById(R.id.iv_item_hospital);
		//弹窗的view
		inflate = View.inflate(getCurrentContext(),
				R.layout.pic_choice_popup_view, null);
		popup_view_photo_btn = (Button) inflate
				.findViewById(R.id.popup_view_photo_btn);
		popup_view_choice_btn = (Button) inflate
				.findViewById(R.id.popup_view_choice_btn);
		popup_view_cancel_btn = (Button) inflate
				.findViewById(R.id.popup_view_cancel_btn);
	}

	@Override
	public void initListener() {
		iv_back.setOnClickListener(this);
		btn_info_save.setOnClickListener(this);
		iv_item_work.setOnClickListener(this);
		iv_item_position.setOnClickListener(this);
		iv_item_practice.setOnClickListener(this);
		iv_item_identity.setOnClickListener(this);
		iv_item_identity1.setOnClickListener(this);
		iv_item_degree.setOnClickListener(this);
		iv_item_hospital.setOnClickListener(this);
		popup_view_photo_btn.setOnClickListener(this);
		popup_view_choice_btn.setOnClickListener(this);
		popup_view_cancel_btn.setOnClickListener(this);
	}

	/**
	 * Adapter over the shared Bimp.tempSelectBitmap list, showing one thumbnail per bitmap plus a
	 * trailing add tile.
	 */
	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater; // 视图容器
		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void update() {
			loading();
		}
		public int getCount() {
			// Caps the grid at six items; below that it adds one for the add tile, e.g. two
			// bitmaps give three items.
			if(Bimp.tempSelectBitmap.size() == 6){
				return 6;
			}else if(Bimp.tempSelectBitmap.size() == 6){
				return 6;
			}
			return (Bimp.tempSelectBitmap.size() + 1);
		}

		public Object getItem(int arg0) {

			return null;
		}

		public long getItemId(int arg0) {

			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		/**
		 * Item设置
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {

				convertView = inflater.inflate(
						R.layout.item_published_grida,
						parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The position just past the last bitmap is the add tile, and it is hidden when it
			// would be the seventh item.
			if (position == Bimp.tempSelectBitmap.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_addpic_unfocused));
				if (position == 6) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
			}

			return convertView;
		}

		private int selectedPosition = -1;// 选中的位置

		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:

					break;
				}
				super.handleMessage(msg);
			}

		};

		/**
		 * Background thread that raises Bimp.max one step at a time until it equals the bitmap
		 * count, posting message 1 per step to a handler whose case 1 does nothing.
		 */
		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					while (true) {
						if (Bimp.max == Bimp.tempSelectBitmap.size()) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							break;
						} else {
							Bimp.max += 1;
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Holder kept in the row's tag so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		public ImageView image;
		public TextView text;
	}

	private void selectImage() {
		showPopupWindow();
	}

	@Override
	public void onRequestComplete(String result) {
		// Dismissed before parsing, so the loading dialog closes on every outcome, including an
		// unparsable reply.
		loadingDialog.dismiss();
		String code="";
		try {
			// Any exception while reading "code" is reported as a server connection failure and
			// ends handling here.
			code=  JsonUtils.getValueForKey(result, "code");
		} catch (Exception e) {
			showInfo("连接服务器失败");
			return;
		}
		// Only code "1" leads anywhere; every other code closes the loading dialog without any
		// message.
		if(code.equals("1")){
			// Routed through mHandler so show() runs on the thread that owns the handler.
			mHandler.sendEmptyMessage(0);

		}
		
	}
	/**
	 * Created in a field initializer, so it binds to the Looper of the thread that constructs the
	 * activity.
	 */
	private Handler mHandler=new Handler(){
		  public void handleMessage(android.os.Message msg) {
			  switch (msg.what) {
			case 0:
					show();
				break;

			default:
				break;
			}
		
			  
			};
	};
	/**
	 * Confirming opens LoginActivity and finishes this screen. The dialog keeps the default
	 * cancelable setting, so the back key closes it without navigating.
	 */
	public void show() {
	     final AlertDialog dialog;
	     AlertDialog.Builder builder =new AlertDialog.Builder(RegistAuthPerfectActivity.this).setMessage("审核中,请耐心等待...").setTitle("提示").setPositiveButton("确认",new DialogInterface.OnClickListener() {
	    	 @Override
	    	 public void onClick(DialogInterface dialog, int which) {
	    		 dialog.dismiss();
	    		 ActivityHelper.gotoNextActivity(context, LoginActivity.class, null);
	    		 finish();
	    	 }
	     });
	     dialog=builder.create();
	     dialog.show();
	 }
	
	
	/**
	 * Asks any app handling ACTION_PICK for an image; the chosen content URI comes back in the
	 * result's data.
	 */
	public void gallery(View v) {
		// 激活系统图库，选择一张图片
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	public void camera(View v) {

		// 调用系统的拍照功能
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可用，存储照片文件
		if (SDCardUtils.isSDCardEnable()) {
			// Output goes to the storage root under the slot's name, so the camera writes the
			// full-size image there rather than returning a thumbnail.
			tempImgFile = new File(Environment.getExternalStorageDirectory(),
					currentImgName);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(tempImgFile));
		}
		// Without storage no output file is given; the camera result then falls into the toast
		// branch and records nothing.
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case PHOTO_REQUEST_CAMERA:
			// 取消拍照时不记录照片
			if (resultCode != RESULT_OK) {
				break;
			}
			// 判断存储卡是否可以用，可用进行存储
			if (SDCardUtils.isSDCardEnable()) {

				// The path is recorded first, and the file is then decoded at full size for
				// display.
				hashMap.put(currentImgName, tempImgFile.getAbsolutePath());
				ImageView imageView= (ImageView) currentView;
				Bitmap bitmap = BitmapFactory.decodeFile(tempImgFile
						.getAbsolutePath());
				imageView.setImageBitmap(bitmap);
			} else {

				Toast.makeText(RegistAuthPerfectActivity.this, "未找到存储卡，无法存储照片！",
						Toast.LENGTH_SHORT).show();

			}

			break;
		case PHOTO_REQUEST_GALLERY:
			if (data != null) {

				// 得到图片的全部路径
				Uri uri = data.getData();
				Bitmap bitmap =null;
				try {
				  bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Stores a file path resolved by ToolFor9Ge rather than the URI itself, matching
				// the camera case so the upload gets paths only. The path is stored whether or not
				// the bitmap decoded.
				hashMap.put(currentImgName,ToolFor9Ge.getRealFilePath(context, uri));
				ImageView imageView= (ImageView) currentView;
				imageView.setImageBitmap(bitmap);
			}
			break;
		}
	}

	/**
	 * Builds a new PopupWindow on each call around the shared content view, anchors it to the
	 * bottom of parentView and dims the activity to half alpha until dismiss.
	 */
	private void showPopupWindow() {
		popupWindow = new PopupWindow(getCurrentContext());
		popupWindow.setContentView(inflate);
		// 设置PopupWindow可获得焦点
		popupWindow.setFocusable(true);
		// 设置PopupWindow的宽高
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置PopupWindow是否能响应触摸事件
		popupWindow.setTouchable(true);
		// 触摸事件不拦截
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return false;
			}
		});
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});

		popupWindow
				.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.popup_window_bg));
		popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
		backgroundAlpha(0.5f);
	}

	/**
	 * 设置弹出窗口背景
	 */
	private void backgroundAlpha(float bgAlpha) {
		// Alpha of the whole activity window, from 0.0 (invisible) to 1.0 (opaque).
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	
	@Override
	public int setCurrentActivityResource() {
		return R.layout.login_regist_perfect_info_activity;
	}

	@Override
	public void initData() {
		// The save action sends userInfo's id.
		userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
		// RegistAuthenticationActivity sends the id as a String extra instead
		if (userInfo == null) {
			// The fallback UserInfo carries only the id, which is the single user field the save
			// action reads.
			userInfo = new UserInfo();
			userInfo.setId(getIntent().getStringExtra("id"));
		}
	}

	@Override
	public Context getCurrentContext() {
		return this;
	}
	/**
	 * Posts the toast to the UI thread, so callers such as onRequestComplete can use it from
	 * whichever thread calls them.
	 */
	private void showInfo(final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(getCurrentContext(), msg,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

}
