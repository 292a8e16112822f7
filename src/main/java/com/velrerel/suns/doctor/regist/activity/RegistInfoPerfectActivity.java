/*
 * Collects a doctor's registration profile, prefilled from a UserInfo passed in the intent, and
 * uploads it together with a cropped avatar image. initData reads the "userInfo" extra, and
 * loadItemData copies its non-empty values into the String fields and their labels. Each row click
 * opens a picker or editor under its own request code, and onActivityResult writes the returned id
 * and name back into those same fields. The avatar goes from gallery (code 2) or camera (code 1)
 * into crop (code 3), and the cropped bitmap is saved and becomes photo_file. Saving needs
 * validate() and photo_file; onRequestComplete then updates userInfo on code "1" and hands it to
 * RegistAuthPerfectActivity.
 */
package com.velrerel.suns.doctor.regist.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.entity.UserInfo;
import com.velrerel.suns.doctor.regist.control.RegistRequestData;
import com.velrerel.suns.doctor.regist.entity.CollegeInfo;
import com.velrerel.suns.doctor.regist.entity.DegreeInfo;
import com.velrerel.suns.doctor.regist.entity.DepartmentInfo;
import com.velrerel.suns.doctor.regist.entity.HospitalInfo;
import com.velrerel.suns.doctor.regist.entity.PositionInfo;
import com.velrerel.suns.doctor.regist.entity.ProfessinalInfo;
import com.velrerel.suns.doctor.regist.view.SelectPicPopupWindow;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.SDCardUtils;
import com.velrerel.suns.doctor.utils.ToolFor9Ge;
import com.velrerel.suns.doctor.utils.http.HttpUtils;

import java.io.File;

/**类描述：完善个人资料界面
 */
public class RegistInfoPerfectActivity extends BaseActivity implements HttpUtils.CallBack{
	private View iv_back;
	private LinearLayout ll_save,ll_info_name,ll_info_hospital,ll_info_department,ll_info_departcall,ll_info_position;
	private LinearLayout ll_info_years,ll_info_begoodat,ll_info_college,ll_info_professional,ll_info_degree;
	private LinearLayout ll_info_direction,ll_info_papers;
	private ImageView iv_info_header;
	/**
	 * A new popup is built on each avatar tap. The photo_take_photo and photo_pick_photo cases in
	 * onClick dismiss it, so those clicks only arrive while it is showing.
	 */
	private SelectPicPopupWindow menuWindow;
	private Bitmap photo;
	/**
	 * tempFile is the camera output file, set when request code 1 returns. photo_file is the saved
	 * cropped avatar, and a non-null photo_file is the gate for saving.
	 */
	private File tempFile,photo_file;
	/**
	 * The same name is used in two directories: on external storage for the camera capture, and in
	 * getFilesDir() for the saved cropped avatar.
	 */
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	private String photo_name;
	private TextView tv_info_name,tv_info_hospital,tv_info_department,tv_info_departcall,tv_info_position;
	private TextView tv_info_years,tv_info_begoodat,tv_info_college,tv_info_professional,tv_info_degree;
	private TextView tv_info_direction, tv_info_papers,tv_info_begoodat_content,tv_info_direction_content,tv_info_papers_content;
	/**
	 * All profile fields start as empty strings rather than null, and empty means "not chosen".
	 * validate() and the professional-row check rely on that emptiness.
	 */
	private String id="";     //id   唯一标识医生的id
	private String name="";     //医生姓名
	private String provinceId="";  //省份Id
	private String cityId="";  //市Id
	private String hospitalId="";  //所在医院Id
	private String hospitalName="";  //所在医院名称
	private String departmentId="";  //所在科室Id
	private String departmentName="";  //所在科室名称
	private String departCallNo="";  //科室电话
	private String positionId="";  //职位Id
	private String positionName="";  //职位名称
	/**
	 * Holds the year count as text. The label shows "N年", or "N年以上" when the value parses above
	 * 29.
	 */
	private String years="";  //工作年份
	private String beGoodAt="";  //擅长领域或科室介绍
	private String collegeId="";  //毕业院校Id
	private String collegeName="";  //毕业院校名称
	private String professinalId="";  //专业Id
	private String professinalName="";  //专业名称
	private String degreeId="";  //学位Id
	private String degreeName="";  //学位名称
	private String direction="";  //研究方向
	private String paper="";  //发表论文
	private Dialog loadingDialog;
	/**
	 * Comes from the intent. It is overwritten with the edited fields after a successful save and
	 * forwarded to the next screen.
	 */
	private UserInfo userInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void iniView() {
		iv_back=findViewById(R.id.iv_back);
		ll_save=(LinearLayout) findViewById(R.id.ll_save);
		ll_info_name=(LinearLayout) findViewById(R.id.ll_info_name);
		tv_info_name=(TextView) findViewById(R.id.tv_info_name);
		iv_info_header=(ImageView) findViewById(R.id.iv_info_header);
		ll_info_hospital=(LinearLayout) findViewById(R.id.ll_info_hospital);
		tv_info_hospital=(TextView) findViewById(R.id.tv_info_hospital);
		ll_info_department=(LinearLayout) findViewById(R.id.ll_info_department);
		tv_info_department=(TextView) findViewById(R.id.tv_info_department);
		ll_info_departcall=(LinearLayout) findViewById(R.id.ll_info_departcall);
		tv_info_departcall=(TextView) findViewById(R.id.tv_info_departcall);
		ll_info_position=(LinearLayout) findViewById(R.id.ll_info_position);
		tv_info_position=(TextView) findViewById(R.id.tv_info_position);
		ll_info_years=(LinearLayout) findViewById(R.id.ll_info_years);
		tv_info_years=(TextView) findViewById(R.id.tv_info_years);
		ll_info_begoodat=(LinearLayout) findViewById(R.id.ll_info_begoodat);
		tv_info_begoodat=(TextView) findViewById(R.id.tv_info_begoodat);
		tv_info_begoodat_content=(TextView) findViewById(R.id.tv_info_begoodat_content);
		ll_info_college=(LinearLayout) findViewById(R.id.ll_info_college);
		tv_info_college=(TextView) findViewById(R.id.tv_info_college);
		ll_info_professional=(LinearLayout) findViewById(R.id.ll_info_professional);
		tv_info_professional=(TextView) findViewById(R.id.tv_info_professional);
		ll_info_degree=(LinearLayout) findViewById(R.id.ll_info_degree);
		tv_info_degree=(TextView) findViewById(R.id.tv_info_degree);
		ll_info_direction=(LinearLayout) findViewById(R.id.ll_info_direction);
		tv_info_direction=(TextView) findViewById(R.id.tv_info_direction);
		tv_info_direction_content=(TextView) findViewById(R.id.tv_info_direction_content);
		ll_info_papers=(LinearLayout) findViewById(R.id.ll_info_papers);
		tv_info_papers=(TextView) findViewById(R.id.tv_info_papers);
		tv_info_papers_content=(TextView) findViewById(R.id.tv_info_papers_content);
	}

	@Override
	public void initListener() {
		iv_back.setOnClickListener(this);
		ll_save.setOnClickListener(this);
		ll_info_name.setOnClickListener(this);
		ll_info_hospital.setOnClickListener(this);
		ll_info_department.setOnClickListener(this);
		ll_info_departcall.setOnClickListener(this);
		ll_info_position.setOnClickListener(this);
		ll_info_years.setOnClickListener(this);
		ll_info_begoodat.setOnClickListener(this);
		ll_info_college.setOnClickListener(this);
		ll_info_professional.setOnClickListener(this);
		ll_info_degree.setOnClickListener(this);
		ll_info_direction.setOnClickListener(this);
		ll_info_papers.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// If the extra is absent, userInfo is null and loadItemData leaves every field and label
		// at its layout default. The views must already be bound, because loadItemData writes to
		// them.
		userInfo=(UserInfo) this.getIntent().getSerializableExtra("userInfo");
		loadItemData(userInfo);
	}
	
	/**
	 * Copies only non-empty values. An id equal to "0" is skipped, so it stays empty and
	 * validate() still treats it as unchosen. The matching name is still shown in that case,
	 * because names are checked separately from ids.
	 */
	private void loadItemData(UserInfo userInfo){
		if(userInfo!=null){
			if(!TextUtils.isEmpty(userInfo.getId()))id=userInfo.getId();
			if(!TextUtils.isEmpty(userInfo.getUser_name())){
				name=userInfo.getUser_name();
				tv_info_name.setText(name);
			}
			// Province and city have no row on this screen; they are only kept for the upload.
			if(!TextUtils.isEmpty(userInfo.getProvince())&&!userInfo.getProvince().equals("0"))provinceId=userInfo.getProvince();
			if(!TextUtils.isEmpty(userInfo.getCity())&&!userInfo.getCity().equals("0"))cityId=userInfo.getCity();
			if(userInfo.getHospitalInfo()!=null){
				if(!TextUtils.isEmpty(userInfo.getHospitalInfo().getId())&&!userInfo.getHospitalInfo().getId().equals("0"))hospitalId=userInfo.getHospitalInfo().getId();
				if(!TextUtils.isEmpty(userInfo.getHospitalInfo().getName())){
					hospitalName=userInfo.getHospitalInfo().getName();
					tv_info_hospital.setText(hospitalName);
				}
			}
			if(userInfo.getDepartmentInfo()!=null){
				if(!TextUtils.isEmpty(userInfo.getDepartmentInfo().getId())&&!userInfo.getDepartmentInfo().getId().equals("0"))departmentId=userInfo.getDepartmentInfo().getId();
				if(!TextUtils.isEmpty(userInfo.getDepartmentInfo().getName())){
					departmentName=userInfo.getDepartmentInfo().getName();
					tv_info_department.setText(departmentName);
				}
			}
			if(!TextUtils.isEmpty(userInfo.getDepartment_phone())){
				departCallNo=userInfo.getDepartment_phone();
				tv_info_departcall.setText("科室电话    "+departCallNo);
			}
			if(userInfo.getPositionInfo()!=null){
				if(!TextUtils.isEmpty(userInfo.getPositionInfo().getId())&&!userInfo.getPositionInfo().getId().equals("0"))positionId=userInfo.getPositionInfo().getId();
				if(!TextUtils.isEmpty(userInfo.getPositionInfo().getName())){
					positionName=userInfo.getPositionInfo().getName();
					tv_info_position.setText(positionName);
				}
			}
			// Worked cases: "5" shows "5年" and "30" shows "30年以上". A non-numeric value fails to
			// parse, leaves intYear at 0, and is shown as-is with "年".
			if(!TextUtils.isEmpty(userInfo.getYears())){
				years=userInfo.getYears();
				String strYear=years+"年";
				int intYear=0;
				try {
					intYear=Integer.parseInt(years);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				if(intYear>29)strYear=years+"年以上";
				tv_info_years.setText(strYear);
			}
			// When an introduction exists, the row label is reset to its fixed title and the
			// hidden content view below it is made visible to hold the text.
			if(!TextUtils.isEmpty(userInfo.getIntroduction())){
				beGoodAt=userInfo.getIntroduction();
				tv_info_begoodat.setText("擅长领域或科室介绍");
				tv_info_begoodat_content.setVisibility(View.VISIBLE);;
				tv_info_begoodat_content.setText(beGoodAt);
			}
			if(userInfo.getCollegeInfo()!=null){
				if(!TextUtils.isEmpty(userInfo.getCollegeInfo().getId())&&!userInfo.getCollegeInfo().getId().equals("0"))collegeId=userInfo.getCollegeInfo().getId();
				if(!TextUtils.isEmpty(userInfo.getCollegeInfo().getName())){
					collegeName=userInfo.getCollegeInfo().getName();
					tv_info_college.setText(collegeName);
				}
			}
			if(userInfo.getProfessinalInfo()!=null){
				if(!TextUtils.isEmpty(userInfo.getProfessinalInfo().getId())&&!userInfo.getProfessinalInfo().getId().equals("0"))professinalId=userInfo.getProfessinalInfo().getId();
				if(!TextUtils.isEmpty(userInfo.getProfessinalInfo().getName())){
					professinalName=userInfo.getProfessinalInfo().getName();
					tv_info_professional.setText(professinalName);
				}
			}
			if(userInfo.getDegreeInfo()!=null){
				if(!TextUtils.isEmpty(userInfo.getDegreeInfo().getId())&&!userInfo.getDegreeInfo().getId().equals("0"))degreeId=userInfo.getDegreeInfo().getId();
				if(!TextUtils.isEmpty(userInfo.getDegreeInfo().getName())){
					degreeName=userInfo.getDegreeInfo().getName();
					tv_info_degree.setText(degreeName);
				}
			}
			if(!TextUtils.isEmpty(userInfo.getDirection())){
				direction=userInfo.getDirection();
				tv_info_direction.setText("研究方向");
				tv_info_direction_content.setVisibility(View.VISIBLE);
				tv_info_direction_content.setText(direction);
			}
			if(!TextUtils.isEmpty(userInfo.getPaper())){
				paper=userInfo.getPaper();
				tv_info_papers.setText("发表论文");
				tv_info_papers_content.setVisibility(View.VISIBLE);
				tv_info_papers_content.setText(paper);
			}
		}
	}
	
	
	@Override
	public void onClick(View v) {
		// Request codes 21 to 31 each belong to one field. The same number is sent as the string
		// extra "requestCode" and is matched again in onActivityResult, so a code must change in
		// both places together.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.ll_save:
			// Checks run in order: required fields first, then the avatar. Only after both pass is
			// the loading dialog shown, and onRequestComplete is what dismisses it.
			if(validate()){
				if(photo_file==null){
					showInfo("请选择头像");
				}else{
					loadingDialog=DialogUtils.createLoadingDialog(RegistInfoPerfectActivity.this, "保存中，请稍后。。。");
					loadingDialog.show();
					// This activity is passed as the HttpUtils callback, so the server reply
					// arrives in onRequestComplete.
					RegistRequestData.requestDataGetUserInfo(RegistInfoPerfectActivity.this, id, name, departmentId,
							departCallNo,provinceId,cityId,hospitalId,positionId,years,beGoodAt,collegeId,professinalId,degreeId,direction,paper,
							photo_file, RegistInfoPerfectActivity.this);
				}
			}
			break;
		// The name row opens the avatar chooser; the name itself is not edited on this screen.
		case R.id.ll_info_name:
			startChoicePhoto();
			break;
		case R.id.ll_info_hospital:
			Intent it=new Intent(RegistInfoPerfectActivity.this,RegistInfoHospitalActivity.class);
			it.putExtra("requestCode", String.valueOf(21));
			startActivityForResult(it, 21);
			break;
		case R.id.ll_info_department:
			// PerfectInfoLocalCityActivity2 serves the department, position, years, professional
			// and degree rows, and only the request code tells them apart.
			it=new Intent(RegistInfoPerfectActivity.this,PerfectInfoLocalCityActivity2.class);
			it.putExtra("requestCode", String.valueOf(22));
			startActivityForResult(it, 22);
			break;
		case R.id.ll_info_departcall:
			it=new Intent(RegistInfoPerfectActivity.this,EditInfoActivity.class);
			it.putExtra("requestCode", String.valueOf(23));
			startActivityForResult(it, 23);
			break;
		case R.id.ll_info_position:
			it=new Intent(RegistInfoPerfectActivity.this,PerfectInfoLocalCityActivity2.class);
			it.putExtra("requestCode", String.valueOf(24));
			startActivityForResult(it, 24);
			break;
		case R.id.ll_info_years:
			it=new Intent(RegistInfoPerfectActivity.this,PerfectInfoLocalCityActivity2.class);
			it.putExtra("requestCode", String.valueOf(25));
			startActivityForResult(it, 25);
			break;
		case R.id.ll_info_begoodat:
			it=new Intent(RegistInfoPerfectActivity.this,EditInfoActivity.class);
			it.putExtra("requestCode", String.valueOf(26));
			startActivityForResult(it, 26);
			break;
		case R.id.ll_info_college:
			it=new Intent(RegistInfoPerfectActivity.this,RegistInfoHospitalActivity.class);
			it.putExtra("requestCode", String.valueOf(27));
			startActivityForResult(it, 27);
			break;
		case R.id.ll_info_professional:
			// The professional list depends on a chosen college, whose id and name go along as the
			// "id" and "name" extras.
			if(TextUtils.isEmpty(collegeId))Toast.makeText(context, "请先选择毕业院校！", Toast.LENGTH_SHORT).show();
			else{
				it=new Intent(RegistInfoPerfectActivity.this,PerfectInfoLocalCityActivity2.class);
				it.putExtra("requestCode", String.valueOf(28));
				it.putExtra("id", collegeId);
				it.putExtra("name", collegeName);
				startActivityForResult(it, 28);
			}
			break;
		case R.id.ll_info_degree:
			it=new Intent(RegistInfoPerfectActivity.this,PerfectInfoLocalCityActivity2.class);
			it.putExtra("requestCode", String.valueOf(29));
			startActivityForResult(it, 29);
			break;
		case R.id.ll_info_direction:
			it=new Intent(RegistInfoPerfectActivity.this,EditInfoActivity.class);
			it.putExtra("requestCode", String.valueOf(30));
			startActivityForResult(it, 30);
			break;
		case R.id.ll_info_papers:
			it=new Intent(RegistInfoPerfectActivity.this,EditInfoActivity.class);
			it.putExtra("requestCode", String.valueOf(31));
			startActivityForResult(it, 31);
			break;
		// The popup was built with this activity as its click listener, so its two buttons land in
		// this switch as well.
		case R.id.photo_take_photo:
			menuWindow.dismiss();
			camera();
			break;
		case R.id.photo_pick_photo:
			menuWindow.dismiss();
			gallery();
			break;
		}
	}
	
	/**
	 * Required fields are hospital, department, position, years and introduction; college,
	 * professional, degree, direction, paper and department phone may be empty. Any missing
	 * required field gives a single "信息不完整" toast and returns false.
	 */
	private boolean validate(){
		boolean isOk=false;
		if(TextUtils.isEmpty(hospitalId)||TextUtils.isEmpty(departmentId)||TextUtils.isEmpty(positionId)
			||TextUtils.isEmpty(years)||TextUtils.isEmpty(beGoodAt)){
			Toast.makeText(RegistInfoPerfectActivity.this, "信息不完整", Toast.LENGTH_SHORT).show();
		}else{
			isOk=true;
		}
		return isOk;
	}
	private void startChoicePhoto() {
		menuWindow=new SelectPicPopupWindow(this, this);
	    // showAtLocation only needs some view of this window as its parent. The popup is pinned to
	    // the bottom centre of the screen whatever view is used.
	    menuWindow.showAtLocation((View) this.findViewById(R.id.ll_info_begoodat), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	/*************************************相机相关逻辑**************************************************/
	public void gallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // Request code 2 returns the picked image's Uri in data, which onActivityResult sends on
        // to crop.
        startActivityForResult(intent, 2);
	}
	public void camera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if(SDCardUtils.isSDCardEnable()){
			// EXTRA_OUTPUT is set only when external storage is available. Without it, the code-1
			// result branch shows a toast and does not crop.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
		}
		startActivityForResult(intent, 1);
	}
	/**
	 * Asks for a 1:1 crop scaled to the given size. With return-data true, the cropped bitmap
	 * comes back in the "data" extra, which the code-3 branch reads.
	 */
	private void crop(Uri uri, int width, int height) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri,"image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}
	/**
	 * Dispatch uses requestCode alone; resultCode is never read. Each picker branch wraps its
	 * extra reads in try, and updates its label only when a value came back.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==2){
			if(data!=null){
				Uri uri = data.getData();
				// The avatar view's current pixel size becomes the crop output size, so the saved
				// image matches the on-screen slot.
				crop(uri, iv_info_header.getWidth(), iv_info_header.getHeight());
			}
		}else if(requestCode==1){
			if(SDCardUtils.isSDCardEnable()){
				tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
				crop(Uri.fromFile(tempFile), iv_info_header.getWidth(), iv_info_header.getHeight());
			}else{
				Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
			}
		}else if(requestCode==3){
			try {
				// The crop result goes through ToolFor9Ge.toRoundBitmap, is saved into
				// getFilesDir() as PHOTO_FILE_NAME, and is shown. photo_file is then built from
				// the same directory and name. Any exception here leaves photo_file as it was.
				photo=ToolFor9Ge.toRoundBitmap((Bitmap)data.getParcelableExtra("data"));
				photo_name=PHOTO_FILE_NAME;
				ToolFor9Ge.saveBitmap(photo, getFilesDir().getAbsolutePath(), photo_name);
				iv_info_header.setImageBitmap(photo);
				photo_file=new File(getFilesDir().getAbsoluteFile()+"/"+photo_name);
				// Removes the external camera capture once the cropped copy is saved internally.
				tempFile.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(requestCode==21){
			String itemName=null;
			try{
				// The hospital picker also returns city and province ids, so picking a hospital
				// overwrites the location as well. The returned city and province names are read
				// but not kept.
				hospitalId=data.getExtras().getString("itemId");
				cityId=data.getExtras().getString("cityId");
				provinceId=data.getExtras().getString("provinceId");
				itemName=data.getExtras().getString("itemName");
				hospitalName=itemName;
				data.getExtras().getString("cityName");
				data.getExtras().getString("provinceName");
			}catch(Exception ex){
				ex.printStackTrace();
			}
			// The label changes only when a name came back; a cancelled or failed pick leaves the
			// old text.
			if(itemName!=null)tv_info_hospital.setText(itemName);
		}else if(requestCode==22){
			String itemName=null;
			try{
				itemName=data.getExtras().getString("itemName");
				departmentId=data.getExtras().getString("itemId");
				departmentName=itemName;
			}catch(Exception ex){
				ex.printStackTrace();
			}
			if(itemName!=null)tv_info_department.setText(itemName);
		}else if(requestCode==23){
			String editInfo=null;
			try{
				editInfo=data.getExtras().getString("editInfo");
				departCallNo=editInfo;
			}catch(Exception ex){
				ex.printStackTrace();
			}
			if(editInfo!=null)tv_info_departcall.setText(editInfo);
		}else if(requestCode==24){
			String itemName=null;
			try{
				itemName=data.getExtras().getString("itemName");
				positionId=data.getExtras().getString("itemId");
				positionName=itemName;
			}catch(Exception ex){
				ex.printStackTrace();
			}
			if(itemName!=null)tv_info_position.setText(itemName);
		}else if(requestCode==25){
			String editInfo=null;
			try{
				// The years picker returns its value under "itemId", not "editInfo" or "itemName".
				editInfo=data.getExtras().getString("itemId");
				years=editInfo;
			}catch(Exception ex){
				ex.printStackTrace();
			}
			if(editInfo!=null){
				String strYear=editInfo+"年";
				int intYear=0;
				try {
					intYear=Integer.parseInt(years);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				// Worked cases: "5" gives "5年" and "35" gives "35年以上". A value of "0" or an
				// unparsable value leaves the label unchanged, even though years has already been
				// set to it.
				if(intYear>0){
					if(intYear>29)strYear=years+"年以上";
					tv_info_years.setText(strYear);
				}
			}
		}else if(requestCode==26){
			String editInfo=null;
			try{
				editInfo=data.getExtras().getString("editInfo");
				beGoodAt=editInfo;
			}catch(Exception ex){
				ex.printStackTrace();
			}
			if(editInfo!=null){
				tv_info_begoodat.setText("擅长领域或科室介绍");
				tv_info_begoodat_content.setVisibility(View.VISIBLE);
				tv_info_begoodat_content.setText(editInfo);
			}
		}else if(requestCode==27){
			String itemName=null;
			try{
				itemName=data.getExtras().getString("itemName");
				collegeId=data.getExtras().getString("itemId");
				collegeName=itemName;
			}catch(Exception ex){
				ex.printStackTrace();
			}
			if(itemName!=null)tv_info_college.setText(itemName);
		}else if(requestCode==28){
			String itemName=null;
			try{
				itemName=data.getExtras().getString("itemName");
				professinalId=data.getExtras().getString("itemId");
				professinalName=itemName;
			}catch(Exception ex){
				ex.printStackTrace();
			}
			if(itemName!=null)tv_info_professional.setText(itemName);
		}else if(requestCode==29){
			String itemName=null;
			try{
				itemName=data.getExtras().getString("itemName");
				degreeId=data.getExtras().getString("itemId");
				degreeName=itemName;
			}catch(Exception ex){
				ex.printStackTrace();
			}
			if(itemName!=null)tv_info_degree.setText(itemName);
		}else if(requestCode==30){
			String editInfo=null;
			try{
				editInfo=data.getExtras().getString("editInfo");
				direction=editInfo;
			}catch(Exception ex){
				ex.printStackTrace();
			}
			if(editInfo!=null){
				tv_info_direction.setText("研究方向");
				tv_info_direction_content.setVisibility(View.VISIBLE);
				tv_info_direction_content.setText(editInfo);
			}
		}else if(requestCode==31){
			String editInfo=null;
			try{
				editInfo=data.getExtras().getString("editInfo");
				paper=editInfo;
			}catch(Exception ex){
				ex.printStackTrace();
			}
			if(editInfo!=null){
				tv_info_papers.setText("发表论文");
				tv_info_papers_content.setVisibility(View.VISIBLE);
				tv_info_papers_content.setText(editInfo);
			}
		}
		// The superclass runs after this activity's own handling of every request code.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public int setCurrentActivityResource() {
		return R.layout.login_regist_info_perfect_activity;
	}

	@Override
	public Context getCurrentContext() {
		return this;
	}

	@Override
	public void onRequestComplete(String result) {
		// The dialog is closed first so it goes away on every outcome. If the reply cannot be
		// parsed for its "code" key, the user sees "访问服务器失败" and nothing else happens.
		loadingDialog.dismiss();
		String code=null;
		try {
			code = JsonUtils.getValueForKey(result, "code");
		} catch (Exception e) {
			showInfo("访问服务器失败");
			return;
		}
		// A code of "1" counts as success. The edited fields are copied into userInfo, and each
		// id/name pair is wrapped in a fresh info object so the next screen sees the new values.
		if(code.equals("1")){
			showInfo("保存成功");
			try {
				userInfo.setProvince(provinceId);
				userInfo.setCity(cityId);
				userInfo.setHospitalInfo(new HospitalInfo(hospitalId,hospitalName));
				userInfo.setDepartmentInfo(new DepartmentInfo(departmentId,departmentName));
				userInfo.setDepartment_phone(departCallNo);
				userInfo.setPositionInfo(new PositionInfo(positionId,positionName));
				userInfo.setYears(years);
				userInfo.setIntroduction(beGoodAt);
				userInfo.setCollegeInfo(new CollegeInfo(collegeId,collegeName));
				userInfo.setProfessinalInfo(new ProfessinalInfo(professinalId,professinalName));
				userInfo.setDegreeInfo(new DegreeInfo(degreeId,degreeName));
				userInfo.setDirection(direction);
				userInfo.setPaper(paper);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The updated userInfo travels as a Serializable in the Bundle. finish() removes this
			// screen from the back stack.
			Intent it=new Intent(context,RegistAuthPerfectActivity.class);
			Bundle bd=new Bundle();
			bd.putSerializable("userInfo", userInfo);
			it.putExtras(bd);
			startActivity(it);
			finish();
		}else{
			showInfo("保存数据失败");
		}
	}
	
	/**
	 * Toasts are posted through runOnUiThread, so showInfo can be called from the request callback
	 * whatever thread it runs on.
	 */
	private void showInfo(final String msg){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getCurrentContext(), msg,Toast.LENGTH_SHORT).show();
			}
		});
	}
}
