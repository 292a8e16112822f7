/*
 * PagerAdapter whose pages are android.app Fragments. The instantiateItem and destroyItem calls of
 * one update pass share a single FragmentTransaction, which finishUpdate commits. A fragment's
 * first visit adds it to the container; later visits re-attach it, and leaving detaches it, which
 * keeps the instance and destroys only its view.
 */
package com.velrerel.suns.doctor.my.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * ViewPager 的页面适配器: 每页是一个 (android.app) Fragment, 加到 ViewPager 里, 离开时 detach
 */
public class TabPagerAdapter extends PagerAdapter {

	private final FragmentManager fragmentManager;
	private final ArrayList<Fragment> fragments;
	/**
	 * Open only during one update pass; null between passes.
	 */
	private FragmentTransaction transaction;

	public TabPagerAdapter(FragmentManager fragmentManager, ArrayList<Fragment> fragments) {
		this.fragmentManager = fragmentManager;
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Started lazily, so one transaction collects all the page changes of the pass.
		if (transaction == null) {
			transaction = fragmentManager.beginTransaction();
		}
		Fragment fragment = fragments.get(position);
		// isAdded stays true after a detach, so a fragment seen before is re-attached instead of
		// added twice.
		if (fragment.isAdded()) {
			transaction.attach(fragment);
		} else {
			// Uses the pager's id as the container, so the ViewPager must have an id.
			transaction.add(container.getId(), fragment);
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (transaction == null) {
			transaction = fragmentManager.beginTransaction();
		}
		transaction.detach((Fragment) object);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (transaction != null) {
			// commitAllowingStateLoss avoids an exception when the pass happens after the state
			// was saved. The field is cleared so the next pass starts a new transaction.
			// executePendingTransactions runs the changes now, so each fragment has its view
			// before isViewFromObject compares it.
			transaction.commitAllowingStateLoss();
			transaction = null;
			fragmentManager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Matches a page by the fragment's current view; a detached fragment has no view and
		// matches nothing.
		return ((Fragment) object).getView() == view;
	}
}
