/*
 * Shows the last welcome page, whose button hands control to the hosting WelcomeActivity to leave
 * the welcome flow, and reports the page's visible span to Umeng analytics.
 */
package com.velrerel.suns.doctor.launch.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.launch.activity.WelcomeActivity;

public class Welcome4Fragment extends  Fragment {
	
	private Button enterHome;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.welcome4,container,false);
		
		enterHome=(Button) view.findViewById(R.id.ib_welcome4_enter);
		
		enterHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast assumes the fragment is attached to a WelcomeActivity; any other host
				// would throw ClassCastException on click.
				WelcomeActivity wa=(WelcomeActivity) getActivity();
				wa.welcomeJumpToMain();
			}
		});
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The page name must match the one passed to onPageEnd in onPause so analytics can pair
		// the start and end of each visit.
		MobclickAgent.onPageStart("Welcome4Fragment");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Welcome4Fragment");
	}

}
