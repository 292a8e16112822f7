/*
 * A first-run guide built as a ViewPager. It has one page for each layout in PAGE_LAYOUTS plus a
 * final Welcome4Fragment page. A row of dot images, one per page, marks the selected page in red.
 * welcomeJumpToMain stores the "EnterVersionCode" intent extra through SPUtils, opens
 * SplashActivity and closes this screen.
 */
package com.velrerel.suns.doctor.launch.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.launch.fragment.Welcome4Fragment;
import com.velrerel.suns.doctor.utils.SPUtils;

/**
 * 引导页: 第一次安装后进入, 最后一页的按钮进入闪屏页
 */
public class WelcomeActivity extends FragmentActivity {

	/**
	 * Only the image pages are listed here; the pager and the dot row each add one extra slot for
	 * the final page.
	 */
	private static final int[] PAGE_LAYOUTS = { R.layout.welcome1, R.layout.welcome2, R.layout.welcome3 };

	private ViewPager vp_welcome_container;
	private LinearLayout ll_welcome_dots;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		vp_welcome_container = (ViewPager) findViewById(R.id.vp_welcome_container);
		ll_welcome_dots = (LinearLayout) findViewById(R.id.ll_welcome_dots);

		vp_welcome_container.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// getCount is PAGE_LAYOUTS.length + 1, so the last index is the one position past
				// the array, and it gets the final fragment instead of an array lookup.
				if (position == PAGE_LAYOUTS.length) {
					return new Welcome4Fragment();
				}
				return WelcomePageFragment.newInstance(PAGE_LAYOUTS[position]);
			}

			@Override
			public int getCount() {
				return PAGE_LAYOUTS.length + 1;
			}
		});
		// Uses <= so the number of dots, PAGE_LAYOUTS.length + 1, matches the page count.
		for (int i = 0; i <= PAGE_LAYOUTS.length; i++) {
			ImageView dot = new ImageView(this);
			dot.setPadding(8, 0, 8, 0);
			ll_welcome_dots.addView(dot);
		}
		// onPageSelected is not called for the page shown at start, so the first dot is marked
		// here.
		showDot(0);
		vp_welcome_container.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
	}

	/**
	 * Each dot is either red, for the given position, or plain; every other dot is reset, which
	 * clears the previous selection.
	 */
	private void showDot(int position) {
		for (int i = 0; i < ll_welcome_dots.getChildCount(); i++) {
			((ImageView) ll_welcome_dots.getChildAt(i)).setImageResource(i == position ? R.drawable.red_point
					: R.drawable.point);
		}
	}

	/** 记下看过的引导页版本, 进入闪屏页 */
	public void welcomeJumpToMain() {
		// Stays 0 when the extra is missing, since parseFloat(null) throws NullPointerException,
		// or when it is not a number, since that throws NumberFormatException; both are caught, so
		// 0 is then stored.
		float enterVersionCode = 0;
		try {
			enterVersionCode = Float.parseFloat(getIntent().getStringExtra("EnterVersionCode"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		SPUtils.setFloatValue(this, "EnterVersionCode", enterVersionCode);
		ActivityHelper.gotoNextActivity(this, SplashActivity.class, null);
		// Removes the guide from the back stack, so pressing back on the splash screen does not
		// return here.
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("WelcomeActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WelcomeActivity");
		MobclickAgent.onPause(this);
	}

	/** 只显示一张引导图的页面 */
	public static class WelcomePageFragment extends Fragment {

		/**
		 * The layout id goes into the arguments Bundle, so a fragment that the system recreates
		 * through the no-argument constructor still knows which layout to inflate.
		 */
		static WelcomePageFragment newInstance(int layoutId) {
			WelcomePageFragment fragment = new WelcomePageFragment();
			Bundle args = new Bundle();
			args.putInt("layoutId", layoutId);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(getArguments().getInt("layoutId"), container, false);
		}
	}
}
