/*
 * Serializable group record with a read-only name.
 */
package com.velrerel.suns.doctor.rps;

import java.io.Serializable;

/** 检查类型下的一个组, 组名即组号 (group_num) */
public class GroupInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	public String getName() {
		return name;
	}
}
