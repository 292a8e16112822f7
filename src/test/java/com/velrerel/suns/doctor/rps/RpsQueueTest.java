/*
 * Drives the queue screen of group A組 over the seeded patients: the list's header shows the
 * current patient with the call buttons and the rows below it the waiting queue, and the tests
 * check the counters, calling a patient in, finishing one and the first-visit tip.
 */
package com.velrerel.suns.doctor.rps;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.utils.SPUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

public class RpsQueueTest extends RpsTest {

	/**
	 * Kept so that stopRefreshing can take the activity through pause, stop and destroy after each
	 * test.
	 */
	private ActivityController<RpsDeatilActivity> controller;

	private RpsDeatilActivity open() {
		GroupInfo group = new Gson().fromJson("{name: 'A组'}", GroupInfo.class);
		controller = Robolectric.buildActivity(RpsDeatilActivity.class, intent(RpsDeatilActivity.class)
				.putExtra("chkInfo", check("2")).putExtra("numInfo", group)).setup();
		RpsDeatilActivity screen = controller.get();
		// The queue arrives on a background request, so the screen is returned only once a row is
		// in.
		waitFor(() -> screen.adapter.getCount() > 0);
		return screen;
	}

	@After
	public void stopRefreshing() {
		controller.pause().stop().destroy();
	}

	/** The header with the current patient and the call buttons */
	private static View header(RpsDeatilActivity screen) {
		ListView list = screen.findViewById(R.id.queue_list);
		// Position 0 of the list adapter is the header, built here as a fresh view; queue rows
		// follow from position 1.
		return list.getAdapter().getView(0, null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String names(RpsDeatilActivity screen) {
		StringBuilder names = new StringBuilder();
		for (RpsPlan plan : screen.adapter.dataList) {
			names.append(plan.getName()).append(' ');
		}
		return names.toString().trim();
	}

	@Test
	public void showsTheQueueAndCallsThePatients() {
		RpsDeatilActivity screen = open();
		assertEquals("放疗 - A组", ((TextView) screen.findViewById(R.id.titlebar_name)).getText().toString());
		View header = header(screen);
		assertEquals("王芳", text(header, R.id.user_name));
		assertEquals("139*001", text(header, R.id.name));
		// waiting by time, then done; the plan starting in 2100 is not queued yet
		assertEquals("周杰 李强 赵敏", names(screen));
		// One of the four queued patients is done; the queue line repeats the total of four.
		assertEquals("1", text(screen.getWindow().getDecorView(), R.id.doctor_done_num));
		assertEquals("4", text(screen.getWindow().getDecorView(), R.id.total_num));
		assertEquals("排队总人数：4人", text(screen.getWindow().getDecorView(), R.id.queue_num));

		// Calling in sets the group to status 1 with the header patient as current and the first
		// waiting one as next; the store row is polled because the call goes out in the
		// background.
		header.findViewById(R.id.left_action_text).performClick();
		JsonObject group = store.find("rps_groups", "name", "A组");
		waitFor(() -> "1".equals(group.get("status").getAsString()));
		assertEquals("王芳", group.get("curName").getAsString());
		assertEquals("周杰", group.get("nextName").getAsString());
	}

	@Test
	public void aFinishedPatientIsCountedAndAWaitingOneIsCalledIn() {
		RpsDeatilActivity screen = open();
		View header = header(screen);
		// Finishing the current patient sets plan 1 to status 3, raises its doneCount to 13, moves
		// the done counter to 2 and leaves the header with no user.
		header.findViewById(R.id.left_action_bar).performClick();
		waitFor(() -> "无用户".equals(text(header, R.id.user_name)));
		assertEquals("3", plan("1").get("status").getAsString());
		assertEquals("13", plan("1").get("doneCount").getAsString());
		assertEquals("2", text(screen.getWindow().getDecorView(), R.id.doctor_done_num));

		// row 1 under the header: 周杰, waiting
		((ListView) screen.findViewById(R.id.queue_list)).performItemClick(null, 1, 0);
		// Clicking a waiting row calls that patient in: the header shows 周杰 and plan 5 moves to
		// status 1.
		waitFor(() -> "周杰".equals(text(header, R.id.user_name)));
		assertEquals("1", plan("5").get("status").getAsString());
	}

	@Test
	public void theFirstVisitShowsTheTipUntilItIsClosed() {
		RpsDeatilActivity screen = open();
		// On a first visit the tip is shown; closing it toasts, hides it and saves is_first_in as
		// false.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.order_detail_loading).getVisibility());
		assertEquals(0xB3000000, screen.getResources().getColor(2131296337));
		click(screen, R.id.btn_colse_tip_0);
		waitForToast("亲，可以添加患者了!");
		assertEquals(View.GONE, screen.findViewById(R.id.order_detail_loading).getVisibility());
		assertEquals(false, SPUtils.get(app, "is_first_in", true));
	}
}
