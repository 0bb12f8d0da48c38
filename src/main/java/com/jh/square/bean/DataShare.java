package com.jh.square.bean;

/**
 * Shared content of a notice whose Source is not 9: NoticeContentDTO.setDataObj parses the notice's
 * Data string into it. The field names are the JSON keys of that string.
 */
public class DataShare {
	/**
	 * There are no setters: members are filled only by parsing, and any whose key is missing from
	 * Data stays null.
	 */
	private String Title;
	private String Content;
	private String PhotoUrl;
	private String SmPhotoUrl;
	private String ShareUrl;

	public String getTitle() {
		return Title;
	}

	public String getContent() {
		return Content;
	}

	public String getPhotoUrl() {
		return PhotoUrl;
	}

	public String getSmPhotoUrl() {
		return SmPhotoUrl;
	}

	public String getShareUrl() {
		return ShareUrl;
	}
}
