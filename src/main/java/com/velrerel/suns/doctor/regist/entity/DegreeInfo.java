/*
 * Degree record whose id and name go into the inherited CommonInfo setters.
 */
package com.velrerel.suns.doctor.regist.entity;

/** 学位: id 与名称 */
public class DegreeInfo extends CommonInfo {

	private static final long serialVersionUID = 1L;

	public DegreeInfo(String id, String name) {
		setId(id);
		setName(name);
	}
}
