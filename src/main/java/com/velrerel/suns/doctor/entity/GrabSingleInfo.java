/*
 * Holds one grab-order record as twelve text fields; the constructor fills them all at once, and
 * the getters and setters then read or overwrite single fields, while Java serialization lets the
 * whole object be passed along.
 */
package com.velrerel.suns.doctor.entity;

import java.io.Serializable;

public class GrabSingleInfo implements Serializable {
	/**
	 * 抢单信息
	 */
	private static final long serialVersionUID = 8739467600499417705L;
	private String id;
	private String user_id;
	private String ill_type;
	private String content;
	private String add_time;
	private String state;
	private String comment;
	/**
	 * duser_id is a separate identifier from user_id, and nothing in this class links the two.
	 */
	private String duser_id;
	private String ill_name;
	private String user_name;
	private String user_img;
	private String ill_deep;
	/**
	 * Stores the twelve values by position with no null or format checks. Every parameter is a
	 * String, so a call with two arguments swapped still compiles and puts data in the wrong
	 * field. Keep callers in this exact order, which ends with user_name, user_img and ill_deep.
	 */
	public GrabSingleInfo(String id, String user_id, String ill_type,
			String content, String add_time, String state, String comment,
			String duser_id, String ill_name, String user_name,String user_img,String ill_deep) {
		this.id = id;
		this.user_id = user_id;
		this.ill_type = ill_type;
		this.content = content;
		this.add_time = add_time;
		this.state = state;
		this.comment = comment;
		this.duser_id = duser_id;
		this.ill_name = ill_name;
		this.user_name = user_name;
		this.user_img = user_img;
		this.ill_deep=ill_deep;
	}
	/**
	 * The accessors for user_img and ill_deep come first, out of field order. Like the others,
	 * they return or replace the stored reference unchanged.
	 */
	public String getUser_img() {
		return user_img;
	}
	public void setUser_img(String user_img) {
		this.user_img = user_img;
	}
	public String getIll_deep() {
		return ill_deep;
	}
	public void setIll_deep(String ill_deep) {
		this.ill_deep = ill_deep;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getIll_type() {
		return ill_type;
	}
	public void setIll_type(String ill_type) {
		this.ill_type = ill_type;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getAdd_time() {
		return add_time;
	}
	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public String getDuser_id() {
		return duser_id;
	}
	public void setDuser_id(String duser_id) {
		this.duser_id = duser_id;
	}
	public String getIll_name() {
		return ill_name;
	}
	public void setIll_name(String ill_name) {
		this.ill_name = ill_name;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	
	
}
