/*
 * Represents one entry of a team's history and expands its member list into ItemPatientInfo
 * objects. The JSONObject constructor reads seven keys and passes them to the field constructor,
 * which stores them and then parses the member-list string one element at a time. The parsed list
 * is built only there. setUmemberList replaces the raw string but leaves itemPatienInfos as it
 * was, so a caller that changes one must also set the other.
 */
package com.velrerel.suns.doctor.entity;

import com.velrerel.suns.doctor.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class TeamHistoryInfo implements Serializable {
	private String id;
	private String title;
	private String add_time;
	private String duser_id;
	private String member_img;
	private String UmemberList;
	private String type;
	private ArrayList<ItemPatientInfo> itemPatienInfos;
	public TeamHistoryInfo(String id, String title, String add_time,
			String duser_id, String member_img, String umemberList,String type) {
		super();
		this.id = id;
		this.title = title;
		this.add_time = add_time;
		this.duser_id = duser_id;
		this.member_img = member_img;
		UmemberList = umemberList;
		this.type =type;
		// Parses the raw member-list string into JSON objects, each of which becomes one
		// ItemPatientInfo in array order, so a three-element array yields a list of three entries.
		ArrayList<JSONObject> JsonArray = JsonUtils
				.getStringFromJsonArray(umemberList);
		itemPatienInfos = new ArrayList<ItemPatientInfo>();
		for (int i = 0; i < JsonArray.size(); i++) {
			ItemPatientInfo itemPatientInfo = new ItemPatientInfo(JsonArray
					.get(i));
			itemPatienInfos.add(itemPatientInfo);
		}
	}
	/**
	 * The "push_time" key fills add_time, so the field name does not match the server key its
	 * value comes from.
	 */
	public TeamHistoryInfo(JSONObject jsonObject) {
		this(JsonUtils.getValueForKey(jsonObject, "id"),
				JsonUtils.getValueForKey(jsonObject, "title"),
				JsonUtils.getValueForKey(jsonObject, "push_time"),
				JsonUtils.getValueForKey(jsonObject, "duser_id"),
				JsonUtils.getValueForKey(jsonObject, "member_img"),
				JsonUtils.getValueForKey(jsonObject, "UmemberList"),
				JsonUtils.getValueForKey(jsonObject, "type")
				);
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getAdd_time() {
		return add_time;
	}
	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
	public String getDuser_id() {
		return duser_id;
	}
	public void setDuser_id(String duser_id) {
		this.duser_id = duser_id;
	}
	public String getMember_img() {
		return member_img;
	}
	public void setMember_img(String member_img) {
		this.member_img = member_img;
	}
	public String getUmemberList() {
		return UmemberList;
	}
	public void setUmemberList(String umemberList) {
		UmemberList = umemberList;
	}
	public ArrayList<ItemPatientInfo> getItemPatienInfos() {
		return itemPatienInfos;
	}
	public void setItemPatienInfos(ArrayList<ItemPatientInfo> itemPatienInfos) {
		this.itemPatienInfos = itemPatienInfos;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
