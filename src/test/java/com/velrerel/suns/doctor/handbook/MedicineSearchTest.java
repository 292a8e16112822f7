/*
 * Tests the medicine list screen against the server's medicine records. The first test covers the
 * full list grouped under initial letters, narrowing by a keyword that comes back from the search
 * screen, and opening a medicine's preparations, which are read from the local database. The
 * second covers refusals: a row with no code, a medicine the server no longer returns, and a
 * keyword with no hits. Started activities do not run by themselves, so each test starts the next
 * screen from the captured intent and returns its result with receiveResult.
 */
package com.velrerel.suns.doctor.handbook;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velrerel.suns.doctor.AppTest;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.handbook.activity.MedicineDetaileActivity;
import com.velrerel.suns.doctor.handbook.activity.SearchMedcineActivity;
import com.velrerel.suns.doctor.main.activity.search.SearchFoucsActivity;
import com.velrerel.suns.doctor.regist.bean.CategoryInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MedicineSearchTest extends AppTest {

	@Test
	public void theServerListIsLetterIndexedNarrowedByAKeywordAndATapOpensTheDetail() {
		SearchMedcineActivity screen = start(SearchMedcineActivity.class);
		ListView list = screen.findViewById(R.id.lv_letter_listview);
		// The rows come from a background request; the six rows are the server's medicines.
		waitFor(() -> list.getAdapter().getCount() == 6);
		assertEquals(List.of("阿莫西林", "阿司匹林", "布洛芬", "对乙酰氨基酚", "二甲双胍", "维生素C"), names(list));
		// Only the first row of each letter shows a header, so row 1, which also starts with A,
		// has none.
		assertEquals("A", groupLetter(list, 0));
		assertEquals(null, groupLetter(list, 1));
		assertEquals("B", groupLetter(list, 2));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.lv_letter_letterview).getVisibility());
		// Called directly rather than through a touch on the letter bar; the chosen letter appears
		// in the screen's own toast.
		screen.onLetterChanged('E');
		assertEquals("E", toastText());

		// the search screen gives the keyword back
		click(screen, R.id.title_add);
		Intent open = waitForStart(screen);
		assertEquals(SearchFoucsActivity.class.getName(), open.getComponent().getClassName());
		SearchFoucsActivity search = start(SearchFoucsActivity.class, open);
		setText(search, R.id.et_search_input, "阿");
		// Tapping search finishes the search screen with the keyword as its result.
		click(search, R.id.tv_search);
		// The result is delivered by hand, and the list then reloads to the two names starting
		// with 阿.
		shadowOf(screen).receiveResult(open, Activity.RESULT_OK, shadowOf(search).getResultIntent());
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(List.of("阿莫西林", "阿司匹林"), names(list));
		// The title shows the keyword behind a tab character.
		assertEquals("\t阿", ((TextView) screen.findViewById(R.id.title_add)).getText().toString());

		// 阿司匹林 (server id 5): its preparations from the local table
		list.performItemClick(null, 1, 1);
		Intent detail = waitForStart(screen);
		assertEquals(MedicineDetaileActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("5", detail.getStringExtra("id"));
		MedicineDetaileActivity medicines = start(MedicineDetaileActivity.class, detail);
		ListAdapter rows = ((ListView) medicines.findViewById(R.id.listview)).getAdapter();
		// The single row comes from the database copied during the setup in AppTest.
		assertEquals(1, rows.getCount());
		View row = rows.getView(0, null, null);
		assertEquals("阿司匹林肠溶片", ((TextView) row.findViewById(R.id.tv_medicine_name)).getText().toString());
	}

	@Test
	public void aRowWithoutCodeAndAKeywordWithoutHitsAndAMedicineTheServerNoLongerHas() {
		SearchMedcineActivity screen = start(SearchMedcineActivity.class);
		ListView list = screen.findViewById(R.id.lv_letter_listview);
		waitFor(() -> list.getAdapter().getCount() == 6);

		list.performItemClick(null, 5, 5); // 维生素C has no code
		// The toast is read without waiting, so it has to be shown during the click itself.
		assertEquals("没有获取到药品的id", toastText());
		assertNull(shadowOf(screen).getNextStartedActivity());

		// Without the BLF record the server no longer has 布洛芬, which is the row at position 2; the
		// detail request then fails with a toast and no screen starts.
		JsonObject medicine = store.find("medicines", "code", "BLF");
		store.list("medicines").remove(medicine);
		try {
			list.performItemClick(null, 2, 2);
			waitFor(() -> "获取数据失败".equals(toastText()));
			assertNull(shadowOf(screen).getNextStartedActivity());
		} finally {
			// Put back in finally so the store is whole again even when an assertion above fails.
			store.list("medicines").add(medicine);
		}

		click(screen, R.id.title_add);
		// A result built by hand, with the keyword under "back", takes the place of the search
		// screen's answer.
		shadowOf(screen).receiveResult(waitForStart(screen), Activity.RESULT_OK, new Intent().putExtra("back", "青霉素"));
		// A keyword with no hits shows the empty layout and hides the letter bar.
		waitFor(() -> screen.findViewById(R.id.team_empty_layout).getVisibility() == View.VISIBLE);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.GONE, screen.findViewById(R.id.lv_letter_letterview).getVisibility());
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((CategoryInfo) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	/** The letter header of a row, null when the row has none */
	private static String groupLetter(ListView list, int position) {
		TextView group = list.getAdapter().getView(position, null, list).findViewById(R.id.item_group_tv);
		return group.getVisibility() == View.VISIBLE ? group.getText().toString() : null;
	}

	/** The text of the screen's own centred toast */
	private static String toastText() {
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_txt)).getText().toString();
	}
}
