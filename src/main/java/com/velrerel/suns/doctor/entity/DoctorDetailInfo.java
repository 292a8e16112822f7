package com.velrerel.suns.doctor.entity;

import java.io.Serializable;

/**
 * 医生详情(团队成员列表等使用, 作为 extra 传递)。注册界面只把它当作字段类型, 其成员随使用它的
 * 团队界面一起加入。
 */
public class DoctorDetailInfo implements Serializable {

	private static final long serialVersionUID = 1L;
}
