package com.jh.square.task.service.callback;

import com.jh.square.bean.NoticeContentDTO;

/**
 *
 * 获取动态内容的回调接口
 *
 */
public interface IGetNoticeDetailCallback {


    /**
     * 获取动态内容
     * @param noticeContentDTO
     */
    public void getNoticeDetail(NoticeContentDTO noticeContentDTO);
}
