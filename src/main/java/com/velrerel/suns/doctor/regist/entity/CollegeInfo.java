/*
 * A school choice whose id and name are stored through CommonInfo's setters.
 */
package com.velrerel.suns.doctor.regist.entity;

/** 毕业学校: id 与名称 */
public class CollegeInfo extends CommonInfo {

	private static final long serialVersionUID = 1L;

	public CollegeInfo(String id, String name) {
		setId(id);
		setName(name);
	}
}
