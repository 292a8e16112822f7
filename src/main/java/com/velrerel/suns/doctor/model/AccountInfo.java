package com.velrerel.suns.doctor.model;

import java.io.Serializable;

/**
 * The signed-in account as the screens from the other versions read it (UserSession.getAccount,
 * getUser, getInstance): the user id and the account type of entity.UserInfo.
 */
public class AccountInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userId;
	private String type;

	public AccountInfo() {
	}

	public AccountInfo(String userId, String type) {
		this.userId = userId;
		this.type = type;
	}

	public String getUserId() {
		return userId;
	}

	public String getId() {
		return userId;
	}

	/** The server of this version knows the user by id, so the id serves as the token */
	public String getToken() {
		return userId;
	}

	/** 1 专业医师, 2 医疗机构, 3 科研机构, 4 医学生, 8 志愿者 */
	public String getType() {
		return type;
	}
}
