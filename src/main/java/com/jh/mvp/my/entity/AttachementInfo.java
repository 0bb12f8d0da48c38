/*
 * Mutable record for one attachment file and its upload progress: local and network locations,
 * total size, a start offset kept for resuming, piece length, owning story id and a status code.
 * Every value is stored exactly as passed. Nothing here ties startPosition or filePieceLenght to
 * totalBytes, so keeping them consistent is up to the code that fills the record.
 */
package com.jh.mvp.my.entity;

public class AttachementInfo {
	/**
	 * Integer kind code with no range check; it reads 0 until setFileType is called.
	 */
	private int fileType;
	 private String localUrl;
	 private String netUrl;
	 private long totalBytes;// 附件文件总大小.
	 /**
	  * Defaults to 0, so a record that was never updated reads as starting at the first byte.
	  */
	 private long startPosition;// 附件文件上传开始位置 断点用.
	 private String attachementId;// 附件IAttachment id。
	 private int filePieceLenght;// 附件文件分片大小.
	 private String storyId;// 附件所属故事id。
	/**
	 * Raw int code with no range check, 0 until set.
	 */
	private int uploadStatus;//附件上传状态
	public int getFileType() {
		return fileType;
	}
	public void setFileType(int fileType) {
		this.fileType = fileType;
	}
	public String getLocalUrl() {
		return localUrl;
	}
	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}
	public String getNetUrl() {
		return netUrl;
	}
	public void setNetUrl(String netUrl) {
		this.netUrl = netUrl;
	}
	public long getTotalBytes() {
		return totalBytes;
	}
	public void setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}
	public int getUploadStatus() {
		return uploadStatus;
	}
	public void setUploadStatus(int uploadStatus) {
		this.uploadStatus = uploadStatus;
	}
	public long getStartPosition() {
		return startPosition;
	}
	public void setStartPosition(long startPosition) {
		this.startPosition = startPosition;
	}
	public String getAttachementId() {
		return attachementId;
	}
	public void setAttachementId(String attachementId) {
		this.attachementId = attachementId;
	}
	public int getFilePieceLenght() {
		return filePieceLenght;
	}
	public void setFilePieceLenght(int filePieceLenght) {
		this.filePieceLenght = filePieceLenght;
	}
	public String getStoryId() {
		return storyId;
	}
	public void setStoryId(String storyId) {
		this.storyId = storyId;
	}
	
}
