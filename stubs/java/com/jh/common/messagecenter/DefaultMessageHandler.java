// Stand-in for the maker's message-centre component:
// com.jh.common.messagecenter.DefaultMessageHandler (the base of the handlers of pushed
// messages). Every handler made is registered; dispatch hands a pushed packet to each of them.
package com.jh.common.messagecenter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultMessageHandler {

	private static final List<DefaultMessageHandler> handlers = new CopyOnWriteArrayList<DefaultMessageHandler>();

	protected DefaultMessageHandler() {
		handlers.add(this);
	}

	/**
	 * Delivers a pushed packet to every registered handler.
	 */
	public static void dispatch(MessagePacket packet) {
		for (DefaultMessageHandler handler : handlers) {
			handler.handleMessage(packet);
		}
	}

	/**
	 * Called for each pushed packet; the default handling does nothing more.
	 */
	public void handleMessage(MessagePacket packet) {
	}
}
