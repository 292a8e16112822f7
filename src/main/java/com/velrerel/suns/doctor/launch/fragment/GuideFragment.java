/*
 * A fragment that shows one guide sentence in a TextView inflated from fragment_guide.
 */
package com.velrerel.suns.doctor.launch.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;

/**
 * 登录前的引导页: 一页显示一句引导语
 */
public class GuideFragment extends Fragment {

	/**
	 * Set only by the two-argument constructor; it stays null when the empty constructor is used.
	 */
	private String text;

	public GuideFragment() {
	}

	public GuideFragment(String text, Activity activity) {
		this.text = text;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView view = (TextView) inflater.inflate(R.layout.fragment_guide, container, false);
		// A null text shows an empty TextView.
		view.setText(text);
		return view;
	}
}
