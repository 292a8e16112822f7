/*
 * Opens group A's all-patients screen with a "power" extra of "2" and waits for its five plans. It
 * checks that the adapter orders the patients as recent, finished and unfinished, and labels each
 * row with its state. Tapping a row opens the plan editor in edit mode with that row's plan. After
 * a plan changes in the store, taking the screen through stop and restart must rebuild the three
 * groups.
 */
package com.velrerel.suns.doctor.rps;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;

public class AllDetailTest extends RpsTest {

	/**
	 * Kept so comingBackSortsTheNewListAgain can drive the same screen through its lifecycle.
	 */
	private ActivityController<AllDeatilActivity> controller;

	private AllDeatilActivity open() {
		controller = Robolectric.buildActivity(AllDeatilActivity.class,
				intent(AllDeatilActivity.class).putExtra("power", "2")).setup();
		AllDeatilActivity screen = controller.get();
		// The list loads asynchronously; five is the number of plans for the group in the fake
		// store.
		waitFor(() -> screen.adapter.getCount() == 5);
		return screen;
	}

	private static String names(List<RpsPlan> plans) {
		StringBuilder names = new StringBuilder();
		for (RpsPlan plan : plans) {
			names.append(plan.getName()).append(' ');
		}
		return names.toString().trim();
	}

	@Test
	public void sortsThePatientsIntoRecentFinishedAndUnfinished() {
		AllDeatilActivity screen = open();
		assertEquals("A组-所有患者", ((TextView) screen.findViewById(R.id.common_title_text)).getText().toString());
		assertEquals("孙伟 赵敏 王芳 李强 周杰", names(screen.adapter.allPlans));
		ListView list = screen.findViewById(R.id.group_detail_listview);
		// Rows 0, 1 and 4 fall in the recent, finished and unfinished groups of the order asserted
		// just above.
		assertEquals("近期", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.plan_state))
				.getText().toString());
		assertEquals("已完成", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.plan_state))
				.getText().toString());
		assertEquals("未完成", ((TextView) list.getAdapter().getView(4, null, list).findViewById(R.id.plan_state))
				.getText().toString());

		// Row 2 is the third name in that order, which must be the plan passed as "rpsinfo".
		list.performItemClick(null, 2, 0);
		Intent edit = waitForStart(screen);
		assertEquals(EditRpsUserActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("edit", edit.getStringExtra("type"));
		assertEquals("王芳", ((RpsPlan) edit.getSerializableExtra("rpsinfo")).getName());
	}

	@Test
	public void comingBackSortsTheNewListAgain() {
		AllDeatilActivity screen = open();
		// The store is locked while the plan changes, so the fake server does not read it
		// mid-change.
		synchronized (store) {
			// Thirty sessions done moves plan "2" into the finished group.
			plan("2").addProperty("doneCount", "30");
		}
		// Reloading happens on the way back to the foreground, so the lifecycle is run through
		// rather than the screen being recreated.
		controller.pause().stop().restart().start().resume();
		waitFor(() -> screen.adapter.finishedPlans.size() == 2);
		assertEquals("孙伟", names(screen.adapter.recentPlans));
		assertEquals("李强 赵敏", names(screen.adapter.finishedPlans));
		assertEquals("王芳 周杰", names(screen.adapter.unfinishedPlans));
	}
}
