/*
 * Uploads one in-memory picture on its own thread and reports the result to a listener. upload
 * retries uploadPiece until it gets a non-null string. uploadPiece sends the whole buffer
 * Base64-encoded in a FileUploadDTO named after the user id, and returns the URL-encoded server
 * reply or null on any error. The listener gets onResult(url, true) on success, otherwise
 * onResult(null, false).
 */
package com.jh.mvp.common.filetransfer;

import com.jh.common.bean.ContextDTO;
import com.jh.common.bean.FileDTO;
import com.jh.common.bean.FileUploadDTO;
import com.jh.net.JHHttpClient;
import com.jh.util.Base64Util;
import com.jh.util.GsonUtil;

import java.net.URLEncoder;

public class UploadHeadPicThread extends Thread {
	private static final String TAG = "UploadThread";
	private static final int RETRY_COUNT = 5; 

	private byte[] mBufferToUpload;
	private String mUserID;
	private UploadListener mUploadListener;
	private String fileServiceUrl;

	public UploadHeadPicThread(byte[] picBuffer, String userID, UploadListener listener,String UploadUrl){
		mBufferToUpload = picBuffer;
		mUserID = userID;
		mUploadListener = listener;
		fileServiceUrl=UploadUrl;
	}
	
	@Override
	public void run() {
		String url = upload(fileServiceUrl, mBufferToUpload, mUserID);
		if (mUploadListener != null) {
			if (url != null) {
				mUploadListener.onResult(url, true);
			} else {
				mUploadListener.onResult(null, false);
			}
		}
	}
	
	/**
	 * Makes up to RETRY_COUNT (5) attempts and pauses n*500 ms after each failed one, the last
	 * included: 500+1000+1500+2000+2500 = 7500 ms in total when all five fail.
	 */
	private String upload(String fileServiceUrl, byte[] bufferToUpload, String userID) { 
		int n = 0;
		String url = null;
		do {
			n ++;
			try {
				url = uploadPiece(fileServiceUrl, bufferToUpload, userID);	

				if (url == null) {  
					try {
						Thread.sleep(n*500);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if ((url != null) || (n >= RETRY_COUNT)) {
					break;
				}
			} catch (Exception e) {
				// Only an exception escaping the loop body ends it early; uploadPiece catches its
				// own errors and returns null instead.
				e.printStackTrace();
				break;
			}
		} while (true);

		return url;
	}

	/**
	 * 上传文件块
	 */
	private String uploadPiece(String fileServiceUrl, byte[] filePiece, String userID) {
		FileDTO fileDTO = new FileDTO();
		// The whole buffer goes as one piece starting at offset 0, so the file size equals its
		// byte count.
		fileDTO.setStartPosition(0L);
		fileDTO.setFileSize((long) filePiece.length);

		fileDTO.setIsClient(true);
		fileDTO.setFileDataFromPhone(Base64Util.encode(filePiece));

		fileDTO.setUploadFileName(userID+".jpg");
		
		FileUploadDTO fileUploadDTO = new FileUploadDTO();
		fileUploadDTO.setFileDTO(fileDTO);
		
		String response = null;
		try {
			JHHttpClient client = ContextDTO.getWebClient(); 
			client.setConnectTimeout(30000);
			client.setReadTimeout(90000);
			response = client.request(fileServiceUrl, GsonUtil.format(fileUploadDTO)); 
			// strip quotes and collapse doubled backslashes before URL-encoding
			response = response.replace("\"", "");
			response = response.replace("\\\\", "\\");
			response = URLEncoder.encode(response,"UTF-8");
		} catch (Exception e) {
			response = null;
			e.printStackTrace();
		} 
		
		return response; 
	}
}
