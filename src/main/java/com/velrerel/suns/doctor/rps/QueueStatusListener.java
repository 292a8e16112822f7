package com.velrerel.suns.doctor.rps;

/** RpsPlanAdapter 改变了患者的叫号状态: s 为 "位置---状态", type 为调用 changeStatus 时给的类型 */
public interface QueueStatusListener {
	void onStatusChanged(String s, int type);
}
