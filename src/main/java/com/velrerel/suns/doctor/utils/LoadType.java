/*
 * Two int flags for a list load: refresh is 0, load-more is 1.
 */
package com.velrerel.suns.doctor.utils;

public class LoadType {

	public final static int REFRESH=0;
	public final static int LOADMORE=1;
}
