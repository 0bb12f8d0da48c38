// Stand-in for the maker's message-centre component: com.jh.common.messagecenter.MessagePacket
// (the messages pushed together).
package com.jh.common.messagecenter;

import java.util.ArrayList;
import java.util.List;

public class MessagePacket {

	private List<JHMessage> messages = new ArrayList<JHMessage>();

	public MessagePacket() {
	}

	public MessagePacket(List<JHMessage> messages) {
		this.messages = messages;
	}

	public List<JHMessage> getMessages() {
		return messages;
	}
}
