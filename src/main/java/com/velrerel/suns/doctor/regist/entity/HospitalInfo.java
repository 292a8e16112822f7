/*
 * Hospital record whose id and name go into the inherited CommonInfo setters.
 */
package com.velrerel.suns.doctor.regist.entity;

/** 医院: id 与名称 */
public class HospitalInfo extends CommonInfo {

	private static final long serialVersionUID = 1L;

	public HospitalInfo(String id, String name) {
		setId(id);
		setName(name);
	}
}
