/*
 * Wraps one GetHotTopicParam, held in the field param, as a request.
 */
package com.jh.square.bean;

public class GetHotTopicReqDTO {
	private GetHotTopicParam param;

	public GetHotTopicParam getParam() {
		return param;
	}

	public void setParam(GetHotTopicParam param) {
		this.param = param;
	}

	
}
