/*
 * Title record whose id and name go into the inherited CommonInfo setters.
 */
package com.velrerel.suns.doctor.regist.entity;

/** 职称: id 与名称 */
public class PositionInfo extends CommonInfo {

	private static final long serialVersionUID = 1L;

	public PositionInfo(String id, String name) {
		setId(id);
		setName(name);
	}
}
