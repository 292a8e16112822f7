/*
 * Drives the group list screen against the seeded backend: groups are listed, created only with a
 * new non-empty name, opened into their queue, and the edit button is hidden for a viewer with
 * power 1.
 */
package com.velrerel.suns.doctor.rps;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.utils.SPUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class RpsGroupTest extends RpsTest {

	/**
	 * The list loads on a background request, so the screen is returned only once both seeded
	 * groups, A组 and B组, are shown.
	 */
	private RpsGroupActivity open(String power) {
		RpsGroupActivity screen = start(RpsGroupActivity.class, intent(RpsGroupActivity.class).putExtra("chkInfo",
				check(power)));
		waitFor(() -> screen.adapter.getCount() == 2);
		return screen;
	}

	@Test
	public void listsCreatesAndOpensGroups() {
		RpsGroupActivity screen = open("2");
		assertEquals("A组", screen.adapter.dataList.get(0).getName());
		// The first right_do_it click turns on editing and shows the bar with the name input.
		click(screen, R.id.right_do_it);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.edit_bar).getVisibility());
		click(screen, R.id.create_bar);
		waitForToast("组名不能为空！");
		setText(screen, R.id.et_search_input, "C组");
		click(screen, R.id.create_bar);
		waitForToast("创建成功");
		waitFor(() -> screen.adapter.getCount() == 3);
		assertEquals("C组", screen.adapter.dataList.get(2).getName());
		// A created group is checked three ways: appended as the third row, stored in rps_groups,
		// and the name input emptied.
		assertNotNull(store.find("rps_groups", "name", "C组"));
		assertEquals("", screen.nameInput.getText().toString());

		click(screen, R.id.right_do_it);
		ListView list = screen.findViewById(R.id.list);
		// With editing off again, clicking row 0 opens the queue of A组, passing the group and the
		// check and saving the group name.
		list.performItemClick(null, 0, 0);
		Intent next = waitForStart(screen);
		assertEquals(RpsDeatilActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("A组", ((GroupInfo) next.getSerializableExtra("numInfo")).getName());
		assertEquals("1", ((CheckInfo) next.getSerializableExtra("chkInfo")).getType());
		assertEquals("A组", SPUtils.get(app, "group_num", ""));
	}

	@Test
	public void aGroupNameIsTakenOnce() {
		RpsGroupActivity screen = open("2");
		setText(screen, R.id.et_search_input, "A组");
		click(screen, R.id.create_bar);
		waitForToast("该组已存在");
		// A taken name is refused, so the store still holds only the two seeded groups.
		assertEquals(2, store.list("rps_groups").size());
	}

	@Test
	public void aViewerCannotEditGroups() {
		RpsGroupActivity screen = open("1");
		assertEquals(View.GONE, screen.findViewById(R.id.right_do_it).getVisibility());
	}
}
