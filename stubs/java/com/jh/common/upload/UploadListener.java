// Stand-in for the maker's common component: com.jh.common.upload.UploadListener
// (callbacks of one UpLoadService task, called on the main thread). Not the same thing as
// com.jh.mvp.common.filetransfer.UploadListener, which reports the app's own story uploads.
package com.jh.common.upload;

public interface UploadListener {

	void setUpAllSize(float upAllsize);

	void setUploadedSize(float uploadedSize);

	/**
	 * @param filePath the local file
	 * @param uploadSrc the download URL of the uploaded file
	 */
	void success(String filePath, String uploadSrc);

	void failed(String filePath, Exception e);
}
