/*
 * One area from the server list: id and name read from a JSON object.
 */
package com.velrerel.suns.doctor.regist.entity;

import org.json.JSONObject;

/** 地区(省、市): 服务器 get_area 返回的一项 */
public class AreaInfo {

	private String id;
	private String name;

	public AreaInfo(JSONObject object) {
		// A missing key gives "" instead of null.
		id = object.optString("id");
		name = object.optString("name");
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
