/*
 * Serializable check type record; only type can be changed after creation, while name and power
 * are read-only here.
 */
package com.velrerel.suns.doctor.rps;

import java.io.Serializable;

/** 检查类型: 名称, 类型编号和医生在其中的权限 ("1" 只能查看, "2" 可以叫号和添加患者) */
public class CheckInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String type;
	private String power;

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPower() {
		return power;
	}
}
