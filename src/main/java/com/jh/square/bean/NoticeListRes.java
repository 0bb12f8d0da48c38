package com.jh.square.bean;

import java.util.List;

/**
 * Answer of GetIUSInfoByAppID: the notices under the key Data.
 */
public class NoticeListRes {
	/**
	 * This is null when the answer has no Data key, so callers must check before iterating.
	 */
	private List<NoticeContentDTO> Data;

	public List<NoticeContentDTO> getData() {
		return Data;
	}
}
