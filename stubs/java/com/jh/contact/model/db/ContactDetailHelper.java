/*
 * Stand-in for the contact component's chat store (com.jh.contact.model.db.ContactDetailHelper).
 * No chat is built in, so there are no chat messages whose send state needs updating.
 */
package com.jh.contact.model.db;

public class ContactDetailHelper {

	private static ContactDetailHelper instance;

	public static synchronized ContactDetailHelper getInstance() {
		if (instance == null) {
			instance = new ContactDetailHelper();
		}
		return instance;
	}

	/** Marks messages left "sending" as failed; there are none here. */
	public void updateAllState() {
	}
}
