/*
 * A medicine's name and content text, set only by the constructor and read by MedicineAdapter.
 */
package com.velrerel.suns.doctor.handbook.bean;

/**
 * 本地药品表 suns_medicine 的一行: 药品名称和说明 (规格、用法)
 */
public class Medicine {

	private String name;
	private String content;

	public Medicine(String name, String content) {
		this.name = name;
		this.content = content;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}
}
