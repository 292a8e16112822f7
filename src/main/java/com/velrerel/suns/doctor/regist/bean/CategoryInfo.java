package com.velrerel.suns.doctor.regist.bean;

import com.velrerel.suns.doctor.regist.utils.PinyinUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 服务器列表中的一项 (如药品): id、编码和名称, 按名称的拼音排序
 */
public class CategoryInfo implements Comparable<CategoryInfo> {

	private String id;
	private String code;
	private String name;
	private String pinyin;

	public CategoryInfo(JSONObject object) {
		id = JsonUtils.getValueForKey(object, "id");
		code = JsonUtils.getValueForKey(object, "code");
		name = JsonUtils.getValueForKey(object, "name");
		pinyin = PinyinUtils.getPinyin(name);
	}

	public String getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getPinyin() {
		return pinyin;
	}

	@Override
	public int compareTo(CategoryInfo another) {
		return pinyin.compareTo(another.pinyin);
	}
}
