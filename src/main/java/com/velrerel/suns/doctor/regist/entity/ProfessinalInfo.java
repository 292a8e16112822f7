/*
 * Specialty record whose id and name go into the inherited CommonInfo setters.
 */
package com.velrerel.suns.doctor.regist.entity;

/** 专业: id 与名称 */
public class ProfessinalInfo extends CommonInfo {

	private static final long serialVersionUID = 1L;

	public ProfessinalInfo(String id, String name) {
		setId(id);
		setName(name);
	}
}
