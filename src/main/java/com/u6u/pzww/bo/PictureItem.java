package com.u6u.pzww.bo;

import java.io.Serializable;

/**
 * 一张图片：相册中的本地图片、评论中的远程图片或"添加"图标，类型见PictureType
 */
public class PictureItem implements Serializable {

	private static final long serialVersionUID = -3914640228950761186L;

	private int imageId;//媒体库id
	private String imagePath;//本地路径或网址
	private String folderLabel;//所在相册
	private int imageType;//PictureType的索引
	private boolean checked;//是否选中

	public PictureItem(int imageType) {
		this.imageType = imageType;
	}

	public PictureItem(String imagePath) {
		this.imagePath = imagePath;
	}

	public PictureItem(int imageId, String imagePath) {
		this.imageId = imageId;
		this.imagePath = imagePath;
	}

	public PictureItem(String folderLabel, int imageId, String imagePath) {
		this.folderLabel = folderLabel;
		this.imageId = imageId;
		this.imagePath = imagePath;
	}

	public int getImageId() {
		return imageId;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getFolderLabel() {
		return folderLabel;
	}

	public int getImageType() {
		return imageType;
	}

	public void setImageType(int imageType) {
		this.imageType = imageType;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
