/*
 * One item of a category list with id, name and code. The pinyin of the name is computed once
 * through PinyinUtils when the item is built, and compareTo orders items by that pinyin.
 */
package com.velrerel.suns.doctor.regist.bean;

import com.velrerel.suns.doctor.regist.utils.PinyinUtils;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 分类(病种、资料库、药品等)的一项: id、名称和编码, 按名称的拼音排序
 */
public class CategoryInfo implements Serializable, Comparable<CategoryInfo> {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String code;
	private String pinyin;

	public CategoryInfo(String id, String name) {
		this.id = id;
		this.name = name;
		// Computed once here; later changes to the name do not exist, since name has no setter.
		this.pinyin = PinyinUtils.getPinyin(name);
	}

	public CategoryInfo(JSONObject object) {
		// optString returns "" for a missing key, so an item built from JSON never has a null id,
		// name or code.
		this(object.optString("id"), object.optString("name"));
		code = object.optString("code");
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public String getPinyin() {
		return pinyin;
	}

	@Override
	public int compareTo(CategoryInfo another) {
		// Compares the pinyin strings character by character, case-sensitive, so sorting a list
		// groups names by their pinyin.
		return pinyin.compareTo(another.pinyin);
	}
}
