// Stand-in for the maker's common component: com.jh.common.bean.FileUploadDTO
// (the JSON body of a file-server upload: {"FileDTO": {...}}).
package com.jh.common.bean;

public class FileUploadDTO {

	private FileDTO FileDTO;

	public void setFileDTO(FileDTO fileDTO) {
		FileDTO = fileDTO;
	}
}
