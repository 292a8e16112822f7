/*
 * A selectable list item with id, name and a pinyin field, compared by pinyin. All three values
 * are set through setters.
 */
package com.velrerel.suns.doctor.regist.entity;

import java.io.Serializable;

/**
 * 选择列表中的一项: id、名称和名称的拼音, 按拼音排序
 */
public class CommonInfo implements Serializable, Comparable<CommonInfo> {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String pinyin;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPinyin() {
		return pinyin;
	}

	/**
	 * Must be set before sorting, since compareTo reads it.
	 */
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	@Override
	public int compareTo(CommonInfo another) {
		// Both items need a non-null pinyin; a null on this side throws NullPointerException, and
		// a null in another throws as well.
		return pinyin.compareTo(another.pinyin);
	}
}
