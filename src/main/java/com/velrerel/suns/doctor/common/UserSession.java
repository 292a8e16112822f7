package com.velrerel.suns.doctor.common;

import android.content.Context;

import com.velrerel.suns.doctor.entity.UserInfo;
import com.velrerel.suns.doctor.helper.UserHelper;
import com.velrerel.suns.doctor.model.AccountInfo;

/**
 * The signed-in user for the screens from the other versions: the entity.UserInfo that login saves
 * through DataHelper, read again on each call. getInstance and the getters built on it return null
 * when nobody is signed in.
 */
public class UserSession extends AccountInfo {

	private static final long serialVersionUID = 1L;

	private final UserInfo user;

	private UserSession(UserInfo user) {
		super(user.getId(), user.getType());
		this.user = user;
	}

	public static UserSession getInstance(Context context) {
		UserInfo user = UserHelper.getUserInfo(context);
		return user == null ? null : new UserSession(user);
	}

	public static String getUserId(Context context) {
		return getInstance(context).getUserId();
	}

	public static AccountInfo getUser(Context context) {
		return getInstance(context);
	}

	public static AccountInfo getAccount(Context context) {
		return getInstance(context);
	}

	public static UserInfo getLoginInfo(Context context) {
		return UserHelper.getUserInfo(context);
	}

	public static String getAvatar(Context context) {
		return getLoginInfo(context).getD_user_img();
	}

	public static String getNickName(Context context) {
		return getLoginInfo(context).getD_nickname();
	}

	public static boolean isDoctor(Context context) {
		return "1".equals(getAccount(context).getType());
	}

	public static boolean isOrganization(Context context) {
		String type = getAccount(context).getType();
		return "2".equals(type) || "3".equals(type);
	}

	/** The user is the doctor, so the doctor id is the user id */
	public String getDocId() {
		return getUserId();
	}

	public String getUserName() {
		return user.getUser_name();
	}

	public UserInfo getUser() {
		return user;
	}

	/** This version keeps one profile for doctors and organisations alike */
	public UserInfo getDoctorInfo() {
		return user;
	}

	public UserInfo getOrgInfo() {
		return user;
	}
}
