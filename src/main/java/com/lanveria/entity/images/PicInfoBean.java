/*
 * Read-only pair of the file name an image is saved under and the URL it is fetched from, which
 * DownLoadImage.doDownloadImages consumes.
 */
package com.lanveria.entity.images;

/**
 * 待下载的图片：保存的文件名和地址
 */
public class PicInfoBean {
	private String imageName;
	private String url;

	public PicInfoBean(String imageName, String url) {
		this.imageName = imageName;
		this.url = url;
	}

	public String getImageName() {
		return imageName;
	}

	public String getUrl() {
		return url;
	}
}
