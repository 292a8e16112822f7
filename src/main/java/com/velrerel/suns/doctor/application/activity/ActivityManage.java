/*
 * Keeps one process-wide list of activities so exit() can finish them all at once. BaseActivity
 * registers each screen in onCreate, and repeated registrations are ignored.
 */
package com.velrerel.suns.doctor.application.activity;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 管理所有activity
 */
public class ActivityManage {
	private List<Activity> mList;

	private static ActivityManage mInstence;

	private ActivityManage() {
		mList = new LinkedList<Activity>();
	}

	public static synchronized ActivityManage getInstance() {
		if (mInstence == null) {
			mInstence = new ActivityManage();
		}

		return mInstence;
	}

	public void addActivity(Activity activity) {
		// indexOf compares with equals, so adding the same activity twice keeps a single entry.
		if (mList.indexOf(activity) < 0) {
			mList.add(activity);
		}
	}

	public void exit() {
		int count = mList.size();

		for (int i = 0; i < count; i++) {
			Activity activity = mList.get(i);

			activity.finish();
		}
	}
}
