/*
 * An id and name pair, built from a server JSON object or directly from two strings.
 */
package com.velrerel.suns.doctor.regist.entity;

import org.json.JSONObject;

/** 服务器列表(医院、科室、职称、院校、专业、学位)或本地列表中的一项: id 与名称 */
public class CommonItemInfo {

	private String id;
	private String name;

	public CommonItemInfo(JSONObject object) {
		// optString gives "" for a missing id or name.
		this(object.optString("id"), object.optString("name"));
	}

	public CommonItemInfo(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
