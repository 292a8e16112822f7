/*
 * Checks the keyword search screen as the medicine search opens it. A search trims the text,
 * returns it as the result under the back extra, and finishes the screen. Past keywords appear in
 * a history list that survives the screen being destroyed and rebuilt. Each search uses its own
 * ActivityController, which is paused, stopped and destroyed before the next screen is built, so a
 * later history reflects only what was stored.
 */
package com.velrerel.suns.doctor.main.search;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.velrerel.suns.doctor.AppTest;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.main.activity.search.SearchFoucsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class KeywordSearchTest extends AppTest {

	/** As the medicine search opens it */
	private static Intent caller() {
		return new Intent(RuntimeEnvironment.getApplication(), SearchFoucsActivity.class)
				.putExtra("key", "SearchMedcinFFF").putExtra("type", "2");
	}

	@Test
	public void aSearchReturnsItsTextAndIsKeptInTheHistoryUntilCleared() {
		ActivityController<SearchFoucsActivity> first = Robolectric.buildActivity(SearchFoucsActivity.class, caller()).setup();
		SearchFoucsActivity search = first.get();
		setText(search, R.id.et_search_input, " 阿莫西林 ");
		click(search, R.id.tv_search);
		// The typed text has spaces on both sides, and the result holds it trimmed.
		assertTrue(search.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		assertEquals("阿莫西林", shadowOf(search).getResultIntent().getStringExtra("back"));
		first.pause().stop().destroy();

		ActivityController<SearchFoucsActivity> second = Robolectric.buildActivity(SearchFoucsActivity.class, caller()).setup();
		assertEquals(List.of("阿莫西林"), history(second.get()));
		click(second.get(), R.id.tv_clear_history);
		assertEquals(List.of(), history(second.get()));
		second.pause().stop().destroy();

		// A third, separately started screen shows that clearing was stored, not just applied to
		// the list on display.
		assertEquals(List.of(), history(start(SearchFoucsActivity.class, caller())));
	}

	@Test
	public void theNewestKeywordComesFirstWithoutCopiesAndAnEmptySearchIsNotKept() {
		// The repeated keyword moves back to the front instead of appearing twice, giving 布洛芬 then
		// 阿莫西林. The empty search is still returned to the caller but never added to the history.
		for (String keyword : new String[] { "布洛芬", "阿莫西林", "布洛芬", "" }) {
			ActivityController<SearchFoucsActivity> screen = Robolectric.buildActivity(SearchFoucsActivity.class, caller()).setup();
			setText(screen.get(), R.id.et_search_input, keyword);
			click(screen.get(), R.id.tv_search);
			assertEquals(keyword, shadowOf(screen.get()).getResultIntent().getStringExtra("back"));
			screen.pause().stop().destroy();
		}
		assertEquals(List.of("布洛芬", "阿莫西林"), history(start(SearchFoucsActivity.class, caller())));
	}

	private static List<String> history(SearchFoucsActivity screen) {
		// Reads the keywords straight from the history list's adapter, whose items are cast to
		// String.
		ListAdapter adapter = ((ListView) screen.findViewById(R.id.smp_history_list)).getAdapter();
		List<String> keywords = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			keywords.add((String) adapter.getItem(i));
		}
		return keywords;
	}
}
