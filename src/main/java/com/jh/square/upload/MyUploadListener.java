/*
 * Base UploadListener whose four hooks all ignore their arguments, so subclasses override only the
 * events they need.
 */
package com.jh.square.upload;

import com.jh.common.upload.UploadListener;
import com.jh.square.bean.UploadFile;

public class MyUploadListener implements UploadListener {

	/**
	 * Upload entry handed in at construction, kept protected for subclass callbacks.
	 */
	protected UploadFile.UploadFileInner inner;

	public MyUploadListener(UploadFile.UploadFileInner inner) {
		this.inner = inner;
	}

	@Override
	public void setUpAllSize(float upAllsize) {
		// do nothing
	}

	@Override
	public void setUploadedSize(float uploadedSize) {
		// do nothing
	}

	@Override
	public void success(String filePath, String img) {
		// do nothing
	}

	@Override
	public void failed(String filePath, Exception e) {
		// do nothing
	}

}
