/*
 * Replaces the fragment in a container with a fade and records each replacement on the back stack,
 * so returnForwordFragment's popBackStack restores the previous fragment.
 */
package com.velrerel.suns.doctor.helper;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

public class FragmentHelper {
	/** 跳转到下一个fragment */
	public static void goNextFragment(FragmentManager fragmentManager,int containerViewId,Fragment fragment){
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(containerViewId, fragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		// Without this entry, popBackStack would have no transaction to undo.
		ft.addToBackStack(null);
		ft.commit();
	}
	
	public static void returnForwordFragment(FragmentManager fragmentManager){
		fragmentManager.popBackStack();
	}
}
