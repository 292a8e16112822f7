/*
 * Checks the full-screen picture viewer with one picture from the app's server address and one
 * local file, opened at the second picture through the "position" extra, which is passed as a
 * string. The static image list is filled before the screen starts so the list is in place when
 * the screen opens. The two pictures have different widths, so the test tells them apart with
 * shownWidth, which waitFor polls while the pictures load. It ends by tapping the selected item,
 * which must finish the activity.
 */
package com.velrerel.suns.doctor.regist;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.velrerel.suns.doctor.AppTest;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.regist.activity.GalleryScanActivity;
import com.velrerel.suns.doctor.regist.view.PicGallery;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The full-screen picture viewer: served and local pictures, starting at the given one */
public class GalleryScanTest extends AppTest {

	@Test
	public void showsThePicturesFromTheGivenOneAndATapCloses() throws Exception {
		// the served picture is 16 px wide, the local one 24 px
		GalleryScanActivity.imgUrls = new ArrayList<String>();
		GalleryScanActivity.imgUrls.add(
				RuntimeEnvironment.getApplication().getString(R.string.server_base_address) + "uploads/picture.png");
		GalleryScanActivity.imgUrls.add(RegistChainTest.picture().getPath());
		// "1" picks the second entry, the local file, so the gallery must open on index 1 rather
		// than 0.
		GalleryScanActivity screen = start(GalleryScanActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GalleryScanActivity.class).putExtra("position", "1"));
		PicGallery gallery = (PicGallery) screen.findViewById(R.id.gallery_scan_page_gallery);
		assertEquals(1, gallery.getSelectedItemPosition());
		// The local picture is 24 px wide, so this passes only once its bitmap, not a placeholder,
		// is in the selected view.
		waitFor(() -> shownWidth(gallery) == 24);
		gallery.setSelection(0);
		waitFor(() -> shownWidth(gallery) == 16);

		gallery.performItemClick(gallery.getSelectedView(), 0, 0);
		assertTrue(screen.isFinishing());
	}

	/**
	 * Returns 0 while nothing is selected or the drawable is not yet a bitmap, so waitFor keeps
	 * polling instead of throwing.
	 */
	private static int shownWidth(PicGallery gallery) {
		ImageView view = (ImageView) gallery.getSelectedView();
		return view != null && view.getDrawable() instanceof BitmapDrawable
				? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : 0;
	}
}
