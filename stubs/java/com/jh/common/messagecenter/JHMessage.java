// Stand-in for the maker's message-centre component: com.jh.common.messagecenter.JHMessage
// (one pushed message: its id, the app it is for and its content, a JSON text).
package com.jh.common.messagecenter;

public class JHMessage {

	private String id;
	private String appId;
	private String content;

	public JHMessage() {
	}

	public JHMessage(String id, String appId, String content) {
		this.id = id;
		this.appId = appId;
		this.content = content;
	}

	public String getId() {
		return id;
	}

	public String getAppId() {
		return appId;
	}

	public String getContent() {
		return content;
	}
}
