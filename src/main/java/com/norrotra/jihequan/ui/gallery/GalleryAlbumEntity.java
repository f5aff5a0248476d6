/*
 * Serializable record of one image album: its bucket id, name, image count starting at zero, and
 * cover thumbnail and full-size paths.
 */
package com.norrotra.jihequan.ui.gallery;

import java.io.Serializable;

public class GalleryAlbumEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 *
	 * 父文件夹编号
	 *
	 */
	public String imageBucketId; 
	public String bucketName;// 名称
	public int imageCount = 0; // 数量

	/**
	 *
	 * 显示专辑的缩略图
	 *
	 */
	public String coverThumbnailPath;

	/**
	 *
	 * 显示专辑的大图
	 *
	 */
	public String coverOriginalPath;	
}
