/*
 * Checks that the image pager opens on the page chosen by the index extra and shows the picture of
 * each URL, one served by the backend and one from a local file. The two pictures differ in width,
 * so shownWidth tells which one the visible page holds. The indicator gives the one-based position
 * over the count.
 */
package com.velrerel.suns.doctor.application;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrerel.suns.doctor.AppTest;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.ImagePagerActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

public class ImagePagerTest extends AppTest {

	@Test
	public void startsAtTheGivenPictureAndSwipesToTheOther() throws Exception {
		// the served picture is 16 px wide, the local one 24 px
		File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "local.png");
		Files.copy(getClass().getResourceAsStream("/local.png"), local.toPath(), StandardCopyOption.REPLACE_EXISTING);
		ArrayList<String> urls = new ArrayList<String>();
		urls.add(RuntimeEnvironment.getApplication().getString(R.string.server_base_address) + "uploads/picture.png");
		urls.add("file://" + local.getPath());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		// Index 1 is the second URL, the local file, so the first checks expect 24 px and "2/2".
		intent.putExtra("image_index", 1);
		ImagePagerActivity activity = start(ImagePagerActivity.class, intent);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		TextView indicator = (TextView) activity.findViewById(R.id.indicator);

		assertEquals(1, pager.getCurrentItem());
		// The picture loads asynchronously, and shownWidth gives 0 until a bitmap is set, so
		// waitFor keeps idling the looper.
		waitFor(() -> shownWidth(pager) == 24);
		assertEquals("2/2", indicator.getText().toString());

		// With false the pager jumps without a smooth scroll, so its scroll offset lines up with
		// page 0 at once.
		pager.setCurrentItem(0, false);
		waitFor(() -> shownWidth(pager) == 16);
		assertEquals("1/2", indicator.getText().toString());
	}

	/** The width of the picture on the page that fills the pager */
	private static int shownWidth(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			Drawable drawable = ((ImageView) page).getDrawable();
			// The page whose left edge equals the pager's scroll offset is the one filling the
			// pager; neighbouring pages kept as children are skipped.
			if (page.getLeft() == pager.getScrollX() && drawable instanceof BitmapDrawable) {
				return ((BitmapDrawable) drawable).getBitmap().getWidth();
			}
		}
		return 0;
	}
}
