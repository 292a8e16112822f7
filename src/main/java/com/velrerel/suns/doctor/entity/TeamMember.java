/*
 * Wraps a list of DoctorDetailInfo entries. The constructor and setter keep the list reference
 * they are given, so later changes to that list show through getDetailInfos.
 */
package com.velrerel.suns.doctor.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class TeamMember implements Serializable {
	private static final long serialVersionUID = 1L;
	private ArrayList<DoctorDetailInfo> detailInfos;

	public TeamMember(ArrayList<DoctorDetailInfo> detailInfos) {
		super();
		this.detailInfos = detailInfos;
	}

	public ArrayList<DoctorDetailInfo> getDetailInfos() {
		return detailInfos;
	}

	public void setDetailInfos(ArrayList<DoctorDetailInfo> detailInfos) {
		this.detailInfos = detailInfos;
	}
}
