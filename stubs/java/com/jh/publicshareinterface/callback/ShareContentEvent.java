/*
 * Stand-in for the share component's interface (com.jh.publicshareinterface.callback.
 * ShareContentEvent): the share panel asks its host for the content to share.
 */
package com.jh.publicshareinterface.callback;

public interface ShareContentEvent {

	void getShareContent();
}
