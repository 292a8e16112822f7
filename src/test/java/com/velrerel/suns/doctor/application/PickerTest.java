/*
 * Exercises the list pickers, each of which fills its list from a server request and finishes on a
 * tap with the row's name and id as its result. listOf waits until the adapter holds the expected
 * row count, and pick clicks a row and returns its text. The province picker does not finish on a
 * tap: it starts the city picker for a result and passes the city on with the province id. The
 * test replays that result by hand.
 */
package com.velrerel.suns.doctor.application;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.velrerel.suns.doctor.AppTest;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.IllTypeActivity;
import com.velrerel.suns.doctor.application.activity.PerfectInfoLocalCityActivity;
import com.velrerel.suns.doctor.application.activity.PerfectInfoLocalCityActivity1;
import com.velrerel.suns.doctor.application.activity.PerfectInfoLocalCityActivity2;
import com.velrerel.suns.doctor.utils.SPUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PickerTest extends AppTest {

	private static ListView listOf(Activity activity, int id, int rows) {
		ListView list = (ListView) activity.findViewById(id);
		// The rows come from a background request, so the count is polled while the main looper
		// runs; the adapter has to be set already, because a null adapter fails the wait.
		waitFor(() -> list.getAdapter().getCount() == rows);
		return list;
	}

	private static String pick(ListView list, int row) {
		// A fresh row view built by the adapter is passed as the clicked view; it is never
		// attached to the list.
		TextView view = (TextView) list.getAdapter().getView(row, null, list);
		list.performItemClick(view, row, 0);
		return view.getText().toString();
	}

	@Test
	public void pickingAnIllTypeReturnsItsNameAndId() {
		IllTypeActivity picker = start(IllTypeActivity.class);
		// 全部 and the three types of category 1
		ListView list = listOf(picker, R.id.ill_type_lv, 4);
		assertEquals("全部", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
		// Row 2 is the second type after 全部, so its id comes back as "2".
		assertEquals("骨关节痛", pick(list, 2));
		assertTrue(picker.isFinishing());
		assertEquals(10, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals("骨关节痛", result.getExtras().getString("type"));
		assertEquals("2", result.getExtras().getString("typeId"));
	}

	@Test
	public void pickingAProvinceThenACityReturnsBoth() {
		PerfectInfoLocalCityActivity provinces = start(PerfectInfoLocalCityActivity.class);
		assertEquals("广东省", pick(listOf(provinces, R.id.local_city_lv, 2), 1));
		// The province tap starts the city picker for a result, and the intent it uses carries the
		// province that the city screen shows as its title.
		ShadowActivity.IntentForResult next = shadowOf(provinces).getNextStartedActivityForResult();
		assertEquals(PerfectInfoLocalCityActivity1.class.getName(), next.intent.getComponent().getClassName());

		PerfectInfoLocalCityActivity1 cities = start(PerfectInfoLocalCityActivity1.class, next.intent);
		assertEquals("广东省", ((TextView) cities.findViewById(R.id.local_city_title)).getText().toString());
		assertEquals("深圳市", pick(listOf(cities, R.id.local_city_lv, 2), 1));
		assertEquals(100, shadowOf(cities).getResultCode());

		// The city's result is delivered by hand; the province picker then finishes with the same
		// code 100, and adds its own id "2" to the city's name and id "202".
		shadowOf(provinces).receiveResult(next.intent, 100, shadowOf(cities).getResultIntent());
		assertEquals(100, shadowOf(provinces).getResultCode());
		Intent result = shadowOf(provinces).getResultIntent();
		assertEquals("深圳市", result.getStringExtra("city_name"));
		assertEquals("202", result.getStringExtra("city_id"));
		assertEquals("2", result.getStringExtra("province"));
	}

	@Test
	public void aRefusedRequestSaysTheListFailed() {
		// a stale request key: the server answers code 0, on the request's thread
		SPUtils.put(RuntimeEnvironment.getApplication(), "ydzl_suns_doctor_key", "stale");
		// The city pickers get no extras here, and each one still shows the failure toast.
		for (Class<? extends Activity> picker : Arrays.asList(IllTypeActivity.class, PerfectInfoLocalCityActivity.class,
				PerfectInfoLocalCityActivity1.class, PerfectInfoLocalCityActivity2.class)) {
			// Clearing the toasts first keeps the previous picker's toast from satisfying the
			// wait.
			ShadowToast.reset();
			start(picker);
			waitForToast("获取列表失败");
		}
	}
}
