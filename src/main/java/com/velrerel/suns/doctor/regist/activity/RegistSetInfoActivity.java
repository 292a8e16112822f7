/*
 * Collects a doctor's registration profile (avatar, name, hospital, department, department phone,
 * position) and submits it to the server. initData reads a UserInfo from the "userInfo" intent
 * extra, or uses an empty one, and shows any filled fields. Each row click opens a sub-screen
 * under request codes 20–24, and onActivityResult writes the returned values into both the row's
 * view and userInfo. The avatar goes camera (1) or gallery (2), then crop (3), then a round bitmap
 * saved as photo_file. Save validates userInfo, posts it through RegistRequestData, and a "1" code
 * in onRequestComplete shows the pending-review dialog through mHandler.
 */
package com.velrerel.suns.doctor.regist.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.entity.UserInfo;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.login.activity.LoginActivity;
import com.velrerel.suns.doctor.regist.control.RegistRequestData;
import com.velrerel.suns.doctor.regist.entity.DepartmentInfo;
import com.velrerel.suns.doctor.regist.entity.HospitalInfo;
import com.velrerel.suns.doctor.regist.entity.PositionInfo;
import com.velrerel.suns.doctor.regist.view.SelectPicPopupWindow;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.SDCardUtils;
import com.velrerel.suns.doctor.utils.ToolFor9Ge;
import com.velrerel.suns.doctor.utils.http.HttpUtils;

import java.io.File;
import java.util.HashMap;

public class RegistSetInfoActivity extends BaseActivity implements HttpUtils.CallBack {
    private UserInfo userInfo;//界面传递过来的信息类
    private Bitmap photo;//头像
    /**
     * True means a new avatar must be picked before saving. showInfoToView clears it when the
     * profile already has an image URL, and a successful crop sets it again.
     */
    private boolean updataHeader = true;//获取当前头像是否更新过
    /**
     * Set only after a crop succeeds and sent with the save request; it stays null when the user
     * keeps the avatar loaded from the server.
     */
    private File photo_file;
    private String photo_name;
    //标题栏
    private View iv_title_back;
    private TextView tv_title_title;
    private LinearLayout ll_title_right_btn;
    private TextView tv_title_right_btn;
    //选择头像
    private ImageView iv_info_header;
	//自定义控件
	private SelectPicPopupWindow menuWindow; // 自定义弹出窗口
    /**
     * The same name is used twice: for the camera output on external storage and for the cropped
     * avatar in the app's internal files directory.
     */
    private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
    /**
     * Assigned only on the camera path (request code 1), where it points at the camera's output
     * file so the crop step can delete it afterwards.
     */
    private File tempFile;
    //我的信息
    private LinearLayout ll_info_name;
    private TextView tv_info_name;
    private LinearLayout ll_info_hospital;
    private TextView tv_info_hospital;
    private LinearLayout ll_info_department;
    private TextView tv_info_department;
    private LinearLayout ll_info_departcall;
    private TextView tv_info_departcall;
    private LinearLayout ll_info_position;
    private TextView tv_info_position;
    
    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
    	public void handleMessage(Message msg) {
    		showSuccessInfo();
    	};
    };
    
    private ImageLoader loader;
    private DisplayImageOptions imageOptions;
    
    private Dialog loadingDialog;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The page name passed here must match the one passed to onPageEnd in onPause so the
		// analytics library pairs the visit.
		MobclickAgent.onPageStart("RegistSetInfoActivity"); 
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RegistSetInfoActivity"); 
		MobclickAgent.onPause(this);
		
	}
	
	@Override
	public void iniView() {
		//标题栏
		iv_title_back = findViewById(R.id.iv_title_back);
		tv_title_title = (TextView) findViewById(R.id.tv_title_title);
		ll_title_right_btn = (LinearLayout) findViewById(R.id.ll_title_right_btn);
		tv_title_right_btn = (TextView) findViewById(R.id.tv_title_right_btn);
		//选择头像
        iv_info_header = (ImageView) findViewById(R.id.iv_info_header);
		//我的信息
        ll_info_name = (LinearLayout) findViewById(R.id.ll_info_name);
        tv_info_name = (TextView) findViewById(R.id.tv_info_name);
        ll_info_hospital = (LinearLayout) findViewById(R.id.ll_info_hospital);
        tv_info_hospital = (TextView) findViewById(R.id.tv_info_hospital);
        ll_info_department = (LinearLayout) findViewById(R.id.ll_info_department);
        tv_info_department = (TextView) findViewById(R.id.tv_info_department);
        ll_info_departcall = (LinearLayout) findViewById(R.id.ll_info_departcall);
        tv_info_departcall = (TextView) findViewById(R.id.tv_info_departcall);
        ll_info_position = (LinearLayout) findViewById(R.id.ll_info_position);
        tv_info_position = (TextView) findViewById(R.id.tv_info_position);
	}
	
	@Override
	public void initData() {
    	//初始化标题栏
		tv_title_title.setText("基本信息");
		tv_title_right_btn.setText("保存");
		//设置初始化图片
		loader = ImageLoader.getInstance();
		loader.init(ImageLoaderConfiguration.createDefault(context));
		imageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.showImageOnFail(R.drawable.icon_addpic_unfocused)
				.showImageForEmptyUri(R.drawable.icon_addpic_unfocused).build();
		// When the extra is missing, an empty UserInfo is used, so the rows keep their layout
		// defaults and validation later fails until each field is chosen.
		userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
		if(null == userInfo)
			userInfo = new UserInfo();
		showInfoToView();
	}
	
	@Override
	public void initListener() {
		iv_title_back.setOnClickListener(this);
		ll_title_right_btn.setOnClickListener(this);
		iv_info_header.setOnClickListener(this);
        ll_info_name.setOnClickListener(this);
        ll_info_hospital.setOnClickListener(this);
        ll_info_department.setOnClickListener(this);
        ll_info_departcall.setOnClickListener(this);
        ll_info_position.setOnClickListener(this);
	}
	
	/**
	 * Only non-empty values replace the layout's default text, and the phone row gets a label
	 * prefix. An existing avatar URL clears updataHeader so saving does not demand a new photo.
	 */
	private void showInfoToView() {
		if(userInfo != null) {
			if(!TextUtils.isEmpty(userInfo.getD_user_img())) {
				updataHeader = false;
				loader.displayImage(userInfo.getD_user_img(), iv_info_header, imageOptions);
			}
			if(!TextUtils.isEmpty(userInfo.getUser_name()))
				tv_info_name.setText(userInfo.getUser_name());
			if(userInfo.getHospitalInfo() != null && !TextUtils.isEmpty(userInfo.getHospitalInfo().getName()))
				tv_info_hospital.setText(userInfo.getHospitalInfo().getName());
			if(userInfo.getDepartmentInfo() != null &&!TextUtils.isEmpty(userInfo.getDepartmentInfo().getName())	)
				tv_info_department.setText(userInfo.getDepartmentInfo().getName());
			if(!TextUtils.isEmpty(userInfo.getDepartment_phone()))
				tv_info_departcall.setText("科室电话    " + userInfo.getDepartment_phone());
			if(userInfo.getPositionInfo() != null && !TextUtils.isEmpty(userInfo.getPositionInfo().getName()))
				tv_info_position.setText(userInfo.getPositionInfo().getName());
			
		}
	}
	
	@Override
	public void onClick(View v) {
		// Each branch puts a "requestCode" extra equal to the request code it launches with, so
		// the shared edit and select screens can tell which field they are serving.
		HashMap<String, String> hashMap = new HashMap<String, String>();
		switch (v.getId()) {
		//标题栏
		case R.id.iv_title_back:
			finish();
			break;
		//选择头像
		case R.id.iv_info_header:
			startChoicePhoto();
			break;
		// These two ids belong to the popup's buttons; they are reached only after
		// startChoicePhoto has built menuWindow, so dismiss has a window to close.
		case R.id.photo_take_photo:
			menuWindow.dismiss();
			camera();
			break;
		case R.id.photo_pick_photo:
			menuWindow.dismiss();
			gallery();
			break;
		//我的信息
        case R.id.ll_info_name:{
    		hashMap.put("requestCode", String.valueOf(20));
    		ActivityHelper.gotoNextActivityForResult(RegistSetInfoActivity.this, RegistEditInfoActivity.class, hashMap, 20);
        	break;
        }
        case R.id.ll_info_hospital: {

    		hashMap.put("requestCode", String.valueOf(21));
    		ActivityHelper.gotoNextActivityForResult(RegistSetInfoActivity.this, RegistSelectInfoActivity.class, hashMap, 21);
        	break;
        }
        case R.id.ll_info_department: {

        	// Department lists depend on the hospital: a hospital id that is empty or "0" blocks
        	// the step, otherwise the id goes along as "hospital_id".
        	if(userInfo.getHospitalInfo() != null && !TextUtils.isEmpty(userInfo.getHospitalInfo().getId()) && !userInfo.getHospitalInfo().getId().equals("0")) {
	    		hashMap.put("hospital_id", userInfo.getHospitalInfo().getId());
	    		hashMap.put("requestCode", String.valueOf(22));
	    		ActivityHelper.gotoNextActivityForResult(RegistSetInfoActivity.this, RegistSelectInfoActivity.class, hashMap, 22);
        	} else {
        		showInfo("请先选择您所在的医院");
        	}
        	break;
        }
        case R.id.ll_info_departcall: {
    		hashMap.put("requestCode", String.valueOf(23));
    		ActivityHelper.gotoNextActivityForResult(RegistSetInfoActivity.this, RegistEditInfoActivity.class, hashMap, 23);
        	break;
        }
        case R.id.ll_info_position:
    		hashMap.put("requestCode", String.valueOf(24));
    		ActivityHelper.gotoNextActivityForResult(RegistSetInfoActivity.this, RegistSelectInfoActivity.class, hashMap, 24);
        	break;
        //主要功能    
		case R.id.ll_title_right_btn: {
			// updateIsValidate shows its own toast on failure. The photo check blocks only when no
			// server avatar was loaded and no crop was made. The loading dialog stays up until
			// onRequestComplete dismisses it.
			if(updateIsValidate()) {
				if(updataHeader && photo_file == null) {
					showInfo("请选择头像");
				} else {
					loadingDialog = DialogUtils.createLoadingDialog(this, "保存中，请稍后。。。");
					loadingDialog.show();
					RegistRequestData.requestDataUpdateUserInfoNecessary(this, userInfo, photo_file, RegistSetInfoActivity.this);
				}
			}
			break;
		}
		}
	}
	
	/**
	 * Requires name, province, city, phone and the ids of hospital, department and position to be
	 * non-empty. Province and city are set only by the hospital result (code 21) or by the
	 * incoming UserInfo.
	 */
	private boolean updateIsValidate() {
		boolean isValidate = false;
		if(!TextUtils.isEmpty(userInfo.getUser_name()) && !TextUtils.isEmpty(userInfo.getProvince()) 
				&& !TextUtils.isEmpty(userInfo.getCity())
				&& userInfo.getHospitalInfo() != null  && !TextUtils.isEmpty(userInfo.getHospitalInfo().getId())
				&& userInfo.getDepartmentInfo() != null && !TextUtils.isEmpty(userInfo.getDepartmentInfo().getId())
				&& !TextUtils.isEmpty(userInfo.getDepartment_phone()) 
				&& userInfo.getPositionInfo() != null && !TextUtils.isEmpty(userInfo.getPositionInfo().getId())) {
			isValidate = true;
		} else {
			Toast.makeText(RegistSetInfoActivity.this, "信息不完整", Toast.LENGTH_SHORT).show();
		}
		return isValidate;
	}
	
    private void startChoicePhoto() {
		// The popup is anchored to the position row at the bottom centre while the window behind
		// it is dimmed to 0.7, and its dismiss listener restores full opacity.
		menuWindow = new SelectPicPopupWindow(RegistSetInfoActivity.this, RegistSetInfoActivity.this);
		menuWindow.showAtLocation((View) RegistSetInfoActivity.this.findViewById(R.id.ll_info_position), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            	backgroundAlpha(1f); // 0.0-1.0
            }
        });
		backgroundAlpha(0.7f); 
    }
	
    /**
     * Changes the alpha of the whole activity window through its layout attributes; 1 is fully
     * opaque.
     */
    private void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }
    /**
     * 从相册中取图片
     */
    public void gallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // Request code 2 sends the picked image's Uri back to onActivityResult, which hands it to
        // crop.
        ActivityHelper.gotoNextActivityForResult(RegistSetInfoActivity.this, intent, 2);
    }
    /**
     * 调用照相机
     */
    public void camera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without external storage the camera runs without EXTRA_OUTPUT; the result handler then
        // shows a toast instead of cropping.
        if(SDCardUtils.isSDCardEnable()) {
        	File file = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
        	intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        }
        ActivityHelper.gotoNextActivityForResult(RegistSetInfoActivity.this, intent, 1);
    }

    /**
     * 裁剪图片
     */
    private void crop(Uri uri, int widthPx, int heightPx) {
    	// 截图
        Intent intent = new Intent("com.android.camera.action.CROP");
        // Asks for a square crop whose output size in pixels equals the avatar view's current
        // width and height. With return-data set, the bitmap comes back in the "data" extra that
        // request code 3 reads.
        intent.setDataAndType(uri, "image/*");
        //下面这个crop = true是设置在开启的Intent中设置显示的view可以剪裁  
        intent.putExtra("crop", "true");
        // 裁剪框的比例及裁剪后的Bitmap宽高
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", widthPx);
        intent.putExtra("outputY", heightPx);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("return-data", true);
        ActivityHelper.gotoNextActivityForResult(RegistSetInfoActivity.this, intent, 3);
    }

    /**
     * 调用内外设备处理结果
     */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//相机，相册选择
		if (requestCode == 1) {// 调用相机拍照
	    	// The camera writes to a fixed external path, so its result does not need the returned
	    	// Intent; that is why code 1 is checked before the data != null test.
	    	if(SDCardUtils.isSDCardEnable()) {
		        tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
	            crop(Uri.fromFile(tempFile), iv_info_header.getWidth(), iv_info_header.getHeight());
	    	} else {
				Toast.makeText(RegistSetInfoActivity.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
	    	}
		} else if(data != null) {
			//相册选择
			if (requestCode == 2) {
	            Uri uri = data.getData();
	            crop(uri, iv_info_header.getWidth(), iv_info_header.getHeight());
			//裁剪头像
			} else if (requestCode == 3) {
				// Crop result: the bitmap is made round, saved as filesDir/temp_photo.jpg, shown
				// in the header and referenced by photo_file, and updataHeader is set so saving
				// uses it. Any exception is only printed.
				try {
					//将截图Bitmap转为圆形Bitmap
					photo = ToolFor9Ge.toRoundBitmap((Bitmap) data.getParcelableExtra("data"));
					//保存文件获取图片名称
					photo_name = PHOTO_FILE_NAME;
					ToolFor9Ge.saveBitmap(photo, getFilesDir().getAbsolutePath(), photo_name);
		            //设置头像视图
			        iv_info_header.setImageBitmap(photo);
			        //将截取到的头像保存为File文件
		            photo_file = new File(getFilesDir().getAbsoluteFile() + "/" + photo_name);
		            updataHeader = true;
		            //删除临时文件
		            tempFile.delete();
				} catch (Exception e) {
		            e.printStackTrace();
				}
			} else if(requestCode == 20) {
	            // Codes 20 and 23 both come back from the text editor as "editInfo"; an empty
	            // value is ignored and leaves the previous name or phone in place.
	            String editInfo = data.getExtras().getString("editInfo");
	            if(!TextUtils.isEmpty(editInfo)) {
	            	tv_info_name.setText(editInfo);
					userInfo.setUser_name(editInfo);
	            }
			} else if(requestCode == 21) {
				String provinceId = data.getExtras().getString("provinceId");
				String cityId = data.getExtras().getString("cityId");
				String itemId = data.getExtras().getString("itemId");
				String itemName = data.getExtras().getString("itemName");
		        // The hospital selector must return all four values; province and city are stored
		        // alongside the hospital because updateIsValidate requires them.
		        if(!TextUtils.isEmpty(provinceId) && !TextUtils.isEmpty(cityId) &&  !TextUtils.isEmpty(itemId) && !TextUtils.isEmpty(itemName)) {
		            tv_info_hospital.setText(itemName);
		            userInfo.setProvince(provinceId);
		            userInfo.setCity(cityId);
		            userInfo.setHospitalInfo(new HospitalInfo(itemId, itemName));
		        }
			} else if(requestCode == 22) {
				// Department (22) and position (24) results both come back as an id and name pair,
				// and are applied only when both are non-empty.
				String itemId = data.getExtras().getString("itemId");
				String itemName = data.getExtras().getString("itemName");
		        if( !TextUtils.isEmpty(itemId) && !TextUtils.isEmpty(itemName)) {
		            tv_info_department.setText(itemName);
		            userInfo.setDepartmentInfo(new DepartmentInfo(itemId, itemName));
		        }
			} else if(requestCode == 23) {
	            String editInfo = data.getExtras().getString("editInfo");
	            if(!TextUtils.isEmpty(editInfo)) {
					tv_info_departcall.setText(editInfo);
					userInfo.setDepartment_phone(editInfo);
				}
			} else if(requestCode == 24) {
				String itemId = data.getExtras().getString("itemId");
				String itemName = data.getExtras().getString("itemName");
		        if( !TextUtils.isEmpty(itemId) && !TextUtils.isEmpty(itemName)) {
		            tv_info_position.setText(itemName);
		            userInfo.setPositionInfo(new PositionInfo(itemId, itemName));
		        }
			}
		}
		// Called for every request code, including the ones handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public int setCurrentActivityResource() {
		return R.layout.activity_regist_set_info;
	}
	
	public Context getCurrentContext() {
		return RegistSetInfoActivity.this;
	}

	@Override
	public void onRequestComplete(String object) {
		// The loading dialog is closed first so that every outcome removes it. Unparseable JSON
		// shows a server-access error, a "code" of "1" moves on to the success dialog, and any
		// other code reports a failed save.
		loadingDialog.dismiss();
		String status = null;
		try {
			status = JsonUtils.getValueForKey((String)object, "code");
		} catch (Exception e) {
			showInfo("访问服务器失败");
			return;
		}
		if(status.equals("1")) {
			mHandler.sendEmptyMessage(0);
		} else {
			showInfo("保存数据失败");
		}
	}
	
	//提示审核中信息
	public void showSuccessInfo(){
		// Confirming opens LoginActivity and finishes this screen, so going back does not return
		// to the submitted form.
		new AlertDialog.Builder(RegistSetInfoActivity.this).setMessage("审核中,请耐心等待...").setTitle("提示").setPositiveButton("确认", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ActivityHelper.gotoNextActivity(context, LoginActivity.class, null);
				finish();
			}
		}).create().show();
	}
	
	/**
	 * Wrapped in runOnUiThread so it can be called from the network callback whatever thread that
	 * runs on.
	 */
	private void showInfo(final String msg) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(RegistSetInfoActivity.this.getCurrentContext(), msg, Toast.LENGTH_SHORT).show();
			}
	    });
	}
}
