package com.jh.mvp.pay.entity;

/**
 * What PayManager asks the user to pay for: a story, or a special (paid category) when special
 * is set; its name, cover and price, in gold and in yuan (gold / 1000). needFinish closes the
 * asking screen when the user declines.
 */
public class PayReqDTO {
	/**
	 * The story id, or the category id when special is set.
	 */
	private String id;
	private String fileName;
	private String iconUrl;
	/**
	 * Price in gold. filePrice holds the same price in yuan, e.g. 2500 and 2.5.
	 */
	private long fileGold;
	private double filePrice;
	private boolean special;
	private boolean needFinish;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public long getFileGold() {
		return fileGold;
	}

	public void setFileGold(long fileGold) {
		this.fileGold = fileGold;
	}

	public double getFilePrice() {
		return filePrice;
	}

	public void setFilePrice(double filePrice) {
		this.filePrice = filePrice;
	}

	public boolean isSpecial() {
		return special;
	}

	public void setSpecial(boolean special) {
		this.special = special;
	}

	public boolean isNeedFinish() {
		return needFinish;
	}

	public void setNeedFinish(boolean needFinish) {
		this.needFinish = needFinish;
	}
}
