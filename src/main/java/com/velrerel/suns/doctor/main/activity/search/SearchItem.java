/*
 * Holds the name shown for one search result row.
 */
package com.velrerel.suns.doctor.main.activity.search;

/** 搜索结果的一项 */
public class SearchItem {

	public String name;
}
