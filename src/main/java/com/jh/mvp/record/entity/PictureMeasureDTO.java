/*
 * Carries a width and height pair through plain getters and setters; both stay zero until set.
 */
package com.jh.mvp.record.entity;

/**
 * 图片的宽高（富文本中插入的图片）
 */
public class PictureMeasureDTO {
	private int width;
	private int height;

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
