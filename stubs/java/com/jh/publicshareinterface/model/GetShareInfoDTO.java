/*
 * Stand-in for the share component's model (com.jh.publicshareinterface.model.GetShareInfoDTO):
 * the share settings the about service answers with.
 */
package com.jh.publicshareinterface.model;

public class GetShareInfoDTO {

	private String ShareGotoUrl;

	public String getShareGotoUrl() {
		return ShareGotoUrl;
	}

	public void setShareGotoUrl(String shareGotoUrl) {
		ShareGotoUrl = shareGotoUrl;
	}
}
