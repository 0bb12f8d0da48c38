/*
 * Callback for upload progress and final outcome, with success and failure code constants.
 */
package com.jh.mvp.common.filetransfer;

public interface UploadListener {
	public static final int UPLOAD_SUS = 0;
	public static final int UPLOAD_FAIL = 1;
	
	
	public boolean onUpload(long current, int total, String userID, String path);
	public void onResult(String uploadResult, boolean isSuc);
}
