/*
 * Integer request codes that keep callback results apart: photo capture, gallery pick and crop use
 * 1 to 3, form field types use 4 and 20 to 31, and province and city picks use 41 and 42.
 */
package com.velrerel.suns.doctor.regist.utils;

public class RequestCode {

	// 拍照，图库操作请求码，回调使用
	public static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	public static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	public static final int PHOTO_REQUEST_CUT = 3;// 结果
	/**
	 * Every code in this class is distinct, so any new code must avoid the values already taken.
	 */
	public static final int ILL_TYPE = 4;
	public static final int NAME_TYPE = 20;
	public static final int HOSPITAL_TYPE = 21;
	public static final int DEPARTMENT_TYPE = 22;
	public static final int DEPARTCALL_TYPE = 23;
	public static final int POSITION_TYPE = 24;
	public static final int YEARS_TYPE = 25;
	public static final int BEGOODAT_TYPE = 26;
	public static final int COLLEGE_TYPE = 27;
	public static final int PROFESSINAL_TYPE = 28;
	public static final int DEGREE_TYPE = 29;
	public static final int DIRECTION_TYPE = 30;
	public static final int PAPER_TYPE = 31;

	// 地址省市
	public static final int PROVINCE_TYPE = 41;
	public static final int CITY_TYPE = 42;
	
	
}
