/*
 * Serializable plan record whose fields are all strings, counts and time included, so callers
 * parse them before doing arithmetic.
 */
package com.velrerel.suns.doctor.rps;

import java.io.Serializable;

/**
 * 患者在一个检查组里的治疗计划: 治疗时间 (秒), 次数, 叫号状态 ("1" 就诊中, "2" 等待, "3" 已完成, "4" 过号)
 * 以及患者本人的资料
 */
public class RpsPlan implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Plan id, sent as "id" by changeStatus; separate from patientId, which names the person.
	 */
	private String id;
	private String patientId;
	private String name;
	private String phone;
	private String birthday;
	private String sex;
	private String headImage;
	private String backupPhone;
	/**
	 * Passed to DateUtils.formatTime for display by both plan adapters.
	 */
	private String time;
	private String totalCount;
	/**
	 * Shown with totalCount as "done/total" in AllDetailAdapter, e.g. "3/10次".
	 */
	private String doneCount;
	private String buyCount;
	private String courseCount;
	private String intervalDays;
	private String planName;
	/**
	 * Compared by string equality in RpsPlanAdapter; any value other than "1", "3" or "4",
	 * including null, shows as waiting.
	 */
	private String status;

	public String getId() {
		return id;
	}

	public String getPatientId() {
		return patientId;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getSex() {
		return sex;
	}

	public String getHeadImage() {
		return headImage;
	}

	public String getBackupPhone() {
		return backupPhone;
	}

	public String getTime() {
		return time;
	}

	public String getTotalCount() {
		return totalCount;
	}

	public String getDoneCount() {
		return doneCount;
	}

	public String getBuyCount() {
		return buyCount;
	}

	public String getCourseCount() {
		return courseCount;
	}

	public String getIntervalDays() {
		return intervalDays;
	}

	public String getPlanName() {
		return planName;
	}

	public String getStatus() {
		return status;
	}
}
