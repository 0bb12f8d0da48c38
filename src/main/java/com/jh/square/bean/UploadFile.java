/*
 * Collects the files of one upload batch. Each UploadFileInner holds a generated guid plus the
 * local path, remote URL and thumbnail URL of one file. The list is created empty in the
 * constructor and getUploadList returns it directly, so callers add entries to it in place.
 * uploadCount is set separately and is not derived from the list size.
 */
package com.jh.square.bean;

import com.jh.util.GUID;

import java.util.ArrayList;
import java.util.List;

public class UploadFile {

	private List<UploadFileInner> uploadList;
	private int uploadCount;

	public UploadFile() {
		super();
		uploadList = new ArrayList<UploadFileInner>();
	}

	public List<UploadFileInner> getUploadList() {
		return uploadList;
	}

	public int getUploadCount() {
		return uploadCount;
	}

	public void setUploadCount(int uploadCount) {
		this.uploadCount = uploadCount;
	}

	// 内部类，分别上传信息
	public class UploadFileInner {
		/**
		 * The inner class is non-static, so every entry needs an enclosing UploadFile instance to
		 * be created, as in batch.new UploadFileInner().
		 */
		private String guid;
		private String fileUrl;
		private String fileThumbUrl;

		public String getFileThumbUrl() {
			return fileThumbUrl;
		}

		public void setFileThumbUrl(String fileThumbUrl) {
			this.fileThumbUrl = fileThumbUrl;
		}

		private String filePath;

		public UploadFileInner() {
			// Each entry gets its own guid at construction, and since there is no setter, the id
			// stays fixed for the entry's lifetime.
			guid = GUID.getGUID();
		}

		public String getGuid() {
			return this.guid;
		}

		public String getFileUrl() {
			return this.fileUrl;
		}

		public void setFileUrl(String fileUrl) {
			this.fileUrl = fileUrl;
		}

		public String getFilePath() {
			return this.filePath;
		}

		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}
	}

}
