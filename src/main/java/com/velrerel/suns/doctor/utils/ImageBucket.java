/*
 * Holds one album folder's name, its image items and a count.
 */
package com.velrerel.suns.doctor.utils;

import java.util.List;

/**用于装配某一个相簿（文件夹）中的图片的实体
 * 
 * ImageBucket  
 *
 */
public class ImageBucket {

	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
