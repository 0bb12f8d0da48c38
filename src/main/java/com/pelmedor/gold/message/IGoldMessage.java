package com.pelmedor.gold.message;

/**
 * A handler of the gold messages pushed to the app: code says the kind (TF transfer, WDP
 * withdrawal paid, WDR withdrawal refused, or the code of a way to earn gold), content the text.
 */
public interface IGoldMessage {

	public void handleMessage(String code, String content);

	/**
	 * Kept apart from handleMessage so that a notification can be removed without a new message.
	 */
	public void cancelNotification();
}
