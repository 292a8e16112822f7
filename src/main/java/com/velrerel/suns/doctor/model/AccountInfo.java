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

	private Profile userInfo = new Profile();

	/** The profile that RegistOrgUserActivity fills in and submits */
	public Profile getUserInfo() {
		return userInfo;
	}

	/** 个人信息: 头像地址、姓名、科室、身份证号、性别("1" 男, "2" 女)、职业 */
	public static class Profile implements Serializable {

		private static final long serialVersionUID = 1L;

		private String avatarUrl;
		private String userName;
		private String department;
		private String idCard;
		private String gender;
		private String profession;

		public String getAvatarUrl() {
			return avatarUrl;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getDepartment() {
			return department;
		}

		public void setDepartment(String department) {
			this.department = department;
		}

		public String getIdCard() {
			return idCard;
		}

		public void setIdCard(String idCard) {
			this.idCard = idCard;
		}

		public String getGender() {
			return gender;
		}

		public void setGender(String gender) {
			this.gender = gender;
		}

		public String getProfession() {
			return profession;
		}
	}
}
