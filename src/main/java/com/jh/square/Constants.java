package com.jh.square;

import android.os.Environment;

import com.jh.common.app.application.AddressConfig;

/**
 * Values of the square read by its tasks: where saved pictures go (SaveImageTask) and the file
 * server that notice pictures are uploaded to and downloaded from (SubmitNotice).
 */
public class Constants {
	/** Folder that "save picture" writes to, on the external storage. */
	public static final String STORAGE_PATH_IMG = Environment.getExternalStorageDirectory().getPath() + "/square/image/";

	/** Upload address of the picture file server (AddressConfig key "SquareFileServerAddress"). */
	public static final String CCP_UPLOAD_FILE_URL = AddressConfig.getInstance().getAddress("SquareFileServerAddress") + "UploadFile";

	/** Prefix that an uploaded picture's name is appended to, to download it. */
	public static final String CCP_DOWNLOAD_FILE_URL = AddressConfig.getInstance().getAddress("SquareFileServerAddress") + "DownloadFile/";
}
