/*
 * Serializable record of one picture: its database id, parent bucket id, full-size and thumbnail
 * paths, and a size that defaults to zero.
 */
package com.norrotra.jihequan.ui.gallery;

import java.io.Serializable;

public class GalleryPicEntity  implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * 
	 * 数据库图片id
	 * 
	 */
	public long imageId;
	
	/**
	 * 
	 * 父文件夹编号
	 * 
	 */
	public String imageBucketId; 
	
	/**
	 * 
	 * 大图路径
	 * 
	 */
	public String imagePath;
	
	/**
	 * 
	 * 缩略图路径
	 * 
	 */
	public String thumbnailPath;
	
	/**
	 * 
	 * 图片大小
	 * 
	 */
	public long imageSize=0;	
}
