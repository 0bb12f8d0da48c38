// Stand-in for the maker's common component: com.jh.common.bean.FileDTO
// (one piece of a file sent to the file server: position, size, Base64 data and file name; sent as
// JSON inside FileUploadDTO). Not the same thing as com.jh.mvp.common.entity.FileDTO, which pairs
// a local path with a server URL.
package com.jh.common.bean;

public class FileDTO {

	private Long StartPosition;
	private Long FileSize;
	private boolean IsClient;
	private String FileDataFromPhone;
	private String UploadFileName;

	public void setStartPosition(Long startPosition) {
		StartPosition = startPosition;
	}

	public void setFileSize(Long fileSize) {
		FileSize = fileSize;
	}

	public void setIsClient(boolean isClient) {
		IsClient = isClient;
	}

	public void setFileDataFromPhone(String fileDataFromPhone) {
		FileDataFromPhone = fileDataFromPhone;
	}

	public void setUploadFileName(String uploadFileName) {
		UploadFileName = uploadFileName;
	}
}
