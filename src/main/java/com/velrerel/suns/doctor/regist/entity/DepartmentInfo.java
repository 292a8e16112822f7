/*
 * Department record whose id and name go into the inherited CommonInfo setters.
 */
package com.velrerel.suns.doctor.regist.entity;

/** 科室: id 与名称 */
public class DepartmentInfo extends CommonInfo {

	private static final long serialVersionUID = 1L;

	public DepartmentInfo(String id, String name) {
		setId(id);
		setName(name);
	}
}
