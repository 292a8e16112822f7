/*
 * Holds one shared last-known location. start asks each enabled provider, in the order the system
 * lists them, and keeps the first fix found. getLocation returns whatever fix is held at that
 * moment.
 */
package com.velrerel.suns.doctor.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * 定位: start 时取系统最近一次的位置, 没有 (或没有定位权限) 时经纬度为 0
 */
public class LocationHelper {

	private static final LocationHelper instance = new LocationHelper();

	/**
	 * Starts as an empty fix, so latitude and longitude read 0 until start finds one; a later
	 * start that finds nothing keeps the earlier fix.
	 */
	private Location location = new Location("none");

	public static LocationHelper getInstance() {
		return instance;
	}

	public void start(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : manager.getProviders(true)) {
				Location last = manager.getLastKnownLocation(provider);
				if (last != null) {
					location = last;
					return;
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	public void stop() {
	}

	public Location getLocation() {
		return location;
	}
}
