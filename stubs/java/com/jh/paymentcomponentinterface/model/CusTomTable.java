/*
 * Stand-in for the payment component's model (com.jh.paymentcomponentinterface.model.CusTomTable):
 * a web page to open (address, title, related id), handed to NormalWebActivity.
 */
package com.jh.paymentcomponentinterface.model;

import java.io.Serializable;

public class CusTomTable implements Serializable {

	private static final long serialVersionUID = 1L;

	private String hrefUrl;
	private String name;
	private String relationId;

	public String getHrefUrl() {
		return hrefUrl;
	}

	public void setHrefUrl(String hrefUrl) {
		this.hrefUrl = hrefUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRelationId() {
		return relationId;
	}

	public void setRelationId(String relationId) {
		this.relationId = relationId;
	}
}
