/*
 * Holds one advert column's id, title and cat_id as strings, set and read through plain accessors.
 * It is Serializable so it can be passed between components.
 */
package com.velrerel.suns.doctor.community.entity;

import java.io.Serializable;

/** 广告栏目 */
public class AdvertInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String cat_id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCat_id() {
		return cat_id;
	}

	public void setCat_id(String cat_id) {
		this.cat_id = cat_id;
	}
}
