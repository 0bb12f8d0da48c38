package com.jh.mvp.common.filetransfer;

import java.io.Serializable;

/**
 * The story that a download (or upload) request is about: its id, media type and media file
 * reference.
 */
public class DownloadStoryDTO implements Serializable {
	/**
	 * Kept at 1 so serialized copies stay readable; with an unchanged value, a changed field
	 * layout is matched by field name instead of being rejected.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private int mediaType;
	private String mediaUrl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getMediaType() {
		return mediaType;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	public String getMediaUrl() {
		return mediaUrl;
	}

	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}
}
