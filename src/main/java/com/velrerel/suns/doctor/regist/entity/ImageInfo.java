/*
 * Pairs a local image path with its url; only the path can be read back.
 */
package com.velrerel.suns.doctor.regist.entity;

/** 待上传的图片: 本地路径和上传后的地址 */
public class ImageInfo {

	private String path;
	private String url;

	public ImageInfo(String path, String url) {
		this.path = path;
		this.url = url;
	}

	public String getPath() {
		return path;
	}
}
