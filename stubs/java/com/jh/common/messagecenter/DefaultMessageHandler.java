// Stand-in for the maker's message-centre component:
// com.jh.common.messagecenter.DefaultMessageHandler (the base of the handlers of pushed
// messages). Every handler made is registered; dispatch hands a pushed packet to each of them,
// and a pushed gold message to gold's handler.
package com.jh.common.messagecenter;

import com.pelmedor.gold.message.DefaultGoldMesHandler;
import com.pelmedor.gold.message.IGoldMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultMessageHandler {

	private static final List<DefaultMessageHandler> handlers = new CopyOnWriteArrayList<DefaultMessageHandler>();
	private static final IGoldMessage goldHandler = new DefaultGoldMesHandler();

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
	 * Delivers a pushed gold message, its code TF, WDP, WDR or the code of a way to earn gold.
	 */
	public static void dispatch(String code, String content) {
		goldHandler.handleMessage(code, content);
	}

	/**
	 * Called for each pushed packet; the default handling does nothing more.
	 */
	public void handleMessage(MessagePacket packet) {
	}
}
