/*
 * Requests the first few comments of a notice with a GetNoticeCommentTopReqDTO, stores the parsed
 * comments through NoticeCommentDao and reports them to an IGetNoticeCommentCallback. It posts to
 * the same url_GetCommentById endpoint as GetNoticeCommentTask, and only the request type differs.
 * success and fail both deliver the list field, which is null unless doTask parsed a response.
 */
package com.jh.square.task.service;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.net.NetworkUtils;
import com.jh.square.bean.GetNoticeCommentTopReqDTO;
import com.jh.square.bean.NoticeCommentDTO;
import com.jh.square.db.helper.NoticeCommentDao;
import com.jh.square.task.service.callback.IGetNoticeCommentCallback;
import com.jh.util.GsonUtil;

import java.util.List;

/**
 * 获取前几条评论
 *
 */
public class GetNoticeCommentTopTask extends BaseTask {

    /**
     * Used both for the network availability check and for the DAO lookup.
     */
    private Context context;

    private List<NoticeCommentDTO> list;
    private GetNoticeCommentTopReqDTO req;
    private IGetNoticeCommentCallback callback;

    @Override
    public void doTask() throws JHException {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            throw new JHException("net do not work!");
        }
        try {
            JHHttpClient client = ContextDTO.getWebClient();
            client.setConnectTimeout(30000);
            client.setRetryTimes(1);
            String colomns = client.request(
                    InterfaceUrlManager.url_GetCommentById,
                    GsonUtil.format(req));
            // The response has the same shape as in the full comment list: a JSON array of
            // NoticeCommentDTO.
            list = GsonUtil.parseList(colomns, NoticeCommentDTO.class);
            NoticeCommentDao.getInstance(context).addCommentList(list);
        } catch (ContextDTO.UnInitiateException e) {
            e.printStackTrace();
            setSuccessFlag(false);
        }
    }

    /**
     * The callback gets the same list on failure as on success, or null if doTask threw before
     * assigning it.
     */
    public void fail(String strMsg) {
        super.fail(strMsg);
        if (callback != null) {
            callback.getNoticeComment(list);
        }
    }

    public void success() {
        super.success();
        if (callback != null) {
            callback.getNoticeComment(list);
        }
    }
}
