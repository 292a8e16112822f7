/*
 * Draws the per-hour histogram on a canvas that records drawn text, and reads back the height at
 * which each bar's value is written. The legacy graphics mode makes ShadowCanvas record draw
 * calls. The tests check that each new list is scaled against its own largest value rather than an
 * earlier one, and that null hours are dropped from the list, with equal values giving bars of
 * equal height.
 */
package com.velrerel.suns.doctor.rps;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The people-per-hour chart of the add/edit screen, drawn on a recording canvas */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class MyHistogramViewTest extends RpsTest {

	private MyHistogramView chart(ArrayList<RpsCycleItem> cycles) {
		MyHistogramView chart = new MyHistogramView(app);
		// The view gets a 400 by 300 size by hand, because it is never attached to a window and
		// bar heights depend on that size.
		chart.layout(0, 0, 400, 300);
		chart.setTimeList(cycles);
		return chart;
	}

	private static ArrayList<RpsCycleItem> items(String... values) {
		ArrayList<RpsCycleItem> items = new ArrayList<RpsCycleItem>();
		for (String value : values) {
			// A null is kept as a null entry, so emptyHoursAreLeftOut can check that the view
			// drops it.
			items.add(value == null ? null : new Gson().fromJson("{value: '" + value + "', label: 'h'}",
					RpsCycleItem.class));
		}
		return items;
	}

	/** The height at which each bar's value is written, bar by bar */
	private static String valueHeights(MyHistogramView chart) {
		// Only text events that are all digits are kept, which are the bar values; each becomes
		// "value@y", with the y position truncated to an int.
		Canvas canvas = new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
		chart.draw(canvas);
		ShadowCanvas drawn = shadowOf(canvas);
		StringBuilder heights = new StringBuilder();
		for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
			ShadowCanvas.TextHistoryEvent text = drawn.getDrawnTextEvent(i);
			if (text.text.matches("\\d+")) {
				heights.append(text.text).append('@').append((int) text.y).append(' ');
			}
		}
		return heights.toString().trim();
	}

	@Test
	public void aNewListIsScaledAgainstItsOwnLargestValue() {
		MyHistogramView chart = chart(items("10"));
		// The y position of a single bar drawn at full height, since it is the largest value of
		// its own list.
		String full = valueHeights(chart).split("@")[1];
		chart.setTimeList(items("2"));
		// A lone 2 must sit at that same height; if the earlier maximum of 10 were still used, it
		// would be drawn lower.
		assertEquals("2@" + full, valueHeights(chart));
	}

	@Test
	public void emptyHoursAreLeftOut() {
		ArrayList<RpsCycleItem> cycles = items("4", null, null, "4");
		MyHistogramView chart = chart(cycles);
		// setTimeList removes the nulls from the caller's own list, so four entries become two.
		assertEquals(2, cycles.size());
		String[] bars = valueHeights(chart).split(" ");
		assertEquals(2, bars.length);
		// Both bars have the value 4, so their values are written at the same height.
		assertEquals(bars[0], bars[1]);
	}
}
