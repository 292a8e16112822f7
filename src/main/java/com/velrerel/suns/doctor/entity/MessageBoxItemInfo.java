/*
 * Carries one message-box entry as ten text fields: ids for the entry, team and user, a status, a
 * user name, and several doctor profile values such as picture, location, organisation and
 * competence. The constructor sets them together, and the getters and setters then read or change
 * them one at a time.
 */
package com.velrerel.suns.doctor.entity;

import java.io.Serializable;

public class MessageBoxItemInfo implements Serializable {

	/**
	 * 消息盒子条目
	 */

	private static final long serialVersionUID = -1707981383396776896L;
	private String id;
	private String text_info;
	private String team_id;
	private String user_id;
	/**
	 * Kept as free text with no check on its value, so readers must compare exact strings.
	 */
	private String status;//同意or拒绝
	private String user_name;
	private String d_user_img;// 医生头像
	private String citys;// 医生地址		医生其他信息，
	private String staff_name_name;// 所在机构
	private String chengjiu;// 胜任领域属于推荐医生
	/**
	 * Fills all ten fields in parameter order, with status fifth and chengjiu last. No argument is
	 * checked, so nulls and empty strings are stored as given.
	 */
	public MessageBoxItemInfo(String id,String text_info,String team_id,String user_id,String status,String user_name,String d_user_img,String citys,String staff_name_name,String chengjiu) {
		this.id = id;
		this.text_info = text_info;
		this.team_id = team_id;
		this.user_id = user_id;
		this.status = status;
		this.user_name = user_name;
		this.d_user_img = d_user_img;
		this.citys = citys;
		this.staff_name_name = staff_name_name;
		this.chengjiu = chengjiu;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText_info() {
		return text_info;
	}

	public void setText_info(String text_info) {
		this.text_info = text_info;
	}

	public String getTeam_id() {
		return team_id;
	}

	public void setTeam_id(String team_id) {
		this.team_id = team_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getD_user_img() {
		return d_user_img;
	}

	public void setD_user_img(String d_user_img) {
		this.d_user_img = d_user_img;
	}

	public String getCitys() {
		return citys;
	}

	public void setCitys(String citys) {
		this.citys = citys;
	}

	public String getStaff_name_name() {
		return staff_name_name;
	}

	public void setStaff_name_name(String staff_name_name) {
		this.staff_name_name = staff_name_name;
	}

	public String getChengjiu() {
		return chengjiu;
	}

	public void setChengjiu(String chengjiu) {
		this.chengjiu = chengjiu;
	}

	/**
	 * The status accessors sit at the end of the class, apart from those of the other fields, but
	 * they work the same way.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	   

}
