package com.jh.mvp.common.utils;

/**
 * Description:文件服务类型<br>
 */

public enum FileServicerType {
	/**
	 * Values are used by name, so renaming or reordering them can change what they map to.
	 */
	pub,
	
	mvpPic,
	/**
	 * 音频
	 */
	audio,
	/**
	 * 视频上传
	 */
	videoUpload,
	/**
	 * 视频流
	 */
	videoStream,
	/**
	 * 视频下载
	 */
	videoDownload
}
