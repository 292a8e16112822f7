/*
 * Holds one team's descriptive data as nine strings, filled only through the constructor or the
 * setters, with no parsing or checking of any value.
 */
package com.velrerel.suns.doctor.entity;

import java.io.Serializable;

public class TeamInfo implements Serializable {
	/**
	 * Fixed serial version: changing it stops TeamInfo instances that were serialized earlier from
	 * being read back.
	 */
	private static final long serialVersionUID = 1L;
	private String team_member;
	private String team_name;
	private String team_desc;
	private String id;
	private String boss_id;
	private String d_user_img;
	private String groupid;
	private String user_img;
	/**
	 * The count is kept as text. Callers that need a number must parse it themselves, and a
	 * non-numeric value is stored unchanged.
	 */
	private String count;
	/**
	 * All nine parameters are Strings, so the compiler cannot catch two swapped arguments. They
	 * must be passed in exactly the declared order.
	 */
	public TeamInfo(String team_member, String team_name, String team_desc,
			String id, String boss_id, String d_user_img, String groupid,
			String user_img, String count) {
		super();
		this.team_member = team_member;
		this.team_name = team_name;
		this.team_desc = team_desc;
		this.id = id;
		this.boss_id = boss_id;
		this.d_user_img = d_user_img;
		this.groupid = groupid;
		this.user_img = user_img;
		this.count = count;
	}

	public String getTeam_member() {
		return team_member;
	}
	public void setTeam_member(String team_member) {
		this.team_member = team_member;
	}
	public String getTeam_name() {
		return team_name;
	}
	public void setTeam_name(String team_name) {
		this.team_name = team_name;
	}
	public String getTeam_desc() {
		return team_desc;
	}
	public void setTeam_desc(String team_desc) {
		this.team_desc = team_desc;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getBoss_id() {
		return boss_id;
	}
	public void setBoss_id(String boss_id) {
		this.boss_id = boss_id;
	}
	public String getD_user_img() {
		return d_user_img;
	}
	public void setD_user_img(String d_user_img) {
		this.d_user_img = d_user_img;
	}
	public String getGroupid() {
		return groupid;
	}
	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}
	public String getUser_img() {
		return user_img;
	}
	public void setUser_img(String user_img) {
		this.user_img = user_img;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
}
