/*
 * Loads the detail of one notice by its id, stores it through NoticeMainDao and reports it to an
 * IGetNoticeDetailCallback. doTask posts a one-entry JSON map and parses the reply as a single
 * NoticeContentDTO. It saves the result only when it is non-null. success and fail then both
 * deliver the dto field, which is null when nothing was parsed.
 */
package com.jh.square.task.service;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.net.NetworkUtils;
import com.jh.square.bean.NoticeContentDTO;
import com.jh.square.db.helper.NoticeMainDao;
import com.jh.square.task.service.callback.IGetNoticeDetailCallback;
import com.jh.util.GsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 获得帖子详情
 *
 */
public class GetNoticeDetailTask extends BaseTask {
    private Context context;
    private String noticeId;
    private NoticeContentDTO dto;
    private IGetNoticeDetailCallback callback;

    public GetNoticeDetailTask(Context context, String noticeId,
                               IGetNoticeDetailCallback callback) {
        this.context = context;
        this.callback = callback;
        this.noticeId = noticeId;
    }

    @Override
    public void doTask() throws JHException {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            throw new JHException("net do not work!");
        }

        try {
            JHHttpClient client = ContextDTO.getWebClient();
            client.setConnectTimeout(10000);
            client.setRetryTimes(1);
            // Example: noticeId "42" gives the body {"IUSInfoId":"42"}.
            Map<String, Object> reqs = new HashMap<String, Object>();
            reqs.put("IUSInfoId", noticeId);
            String res = client.request(
                    InterfaceUrlManager.url_GetIUSInfoById(),
                    GsonUtil.toJson(reqs));
            // parseMessage reads a single object here, unlike the list tasks, which use parseList.
            dto = GsonUtil.parseMessage(res, NoticeContentDTO.class);
            if (dto != null) {
                // dataObj is filled from data first, so the notice handed to addNotice, and later
                // to the callback, has it set.
                dto.setDataObj(dto.getData());
                // This DAO lookup uses BaseTask's getContext() rather than the context field set
                // in the constructor.
                NoticeMainDao.getInstance(getContext()).addNotice(dto);
            }
        } catch (ContextDTO.UnInitiateException e) {
            e.printStackTrace();
            setSuccessFlag(false);
        }
    }

    public void fail(String strMsg) {
        super.fail(strMsg);
        if (callback != null) {
            callback.getNoticeDetail(dto);
        }
    }

    public void success() {
        super.success();
        if (callback != null) {
            callback.getNoticeDetail(dto);
        }
    }
}
