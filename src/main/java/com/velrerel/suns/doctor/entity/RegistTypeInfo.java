/*
 * Holds a registration type's id and name, fixed at construction. count stays 0 until setCount is
 * called.
 */
package com.velrerel.suns.doctor.entity;

/** 注册的用户类型和已注册的数量 */
public class RegistTypeInfo {

	private String id;
	private String name;
	private int count;

	public RegistTypeInfo(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
