/*
 * Receives a user's notice content list in one notification call.
 */
package com.jh.square.db.database.callback;

import com.jh.square.bean.NoticeContentDTO;

import java.util.List;

public interface IGetPersonalCallback {
	public void notifyPersonalData(List<NoticeContentDTO> contentDTO);
}
