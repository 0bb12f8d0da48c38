/*
 * Holds two URL strings for one file, a local one and a service one, with plain getters and
 * setters that do no checking.
 */
package com.jh.mvp.common.entity;

/**
 * 类名称：FileDTO 
 * 类描述：文件实体
 */
public class FileDTO {

	private String localUrl;
	private String serviceUrl;

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	public String getServiceUrl() {
		return serviceUrl;
	}

	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}

}
