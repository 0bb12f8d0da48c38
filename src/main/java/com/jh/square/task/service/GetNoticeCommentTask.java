/*
 * Fetches the comment list for one request, stores it through NoticeCommentDao and hands it to an
 * IGetNoticeCommentCallback. doTask does the network and storage work. Afterwards success or fail
 * reports whatever doTask left in the list field, which stays null when no response was parsed.
 */
package com.jh.square.task.service;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.net.NetworkUtils;
import com.jh.square.bean.GetCommentReqDTO;
import com.jh.square.bean.NoticeCommentDTO;
import com.jh.square.db.helper.NoticeCommentDao;
import com.jh.square.task.service.callback.IGetNoticeCommentCallback;
import com.jh.util.GsonUtil;

import java.util.List;

/**
 * 获取评论列表
 *
 */
public class GetNoticeCommentTask extends BaseTask {
    private IGetNoticeCommentCallback callback;
    private List<NoticeCommentDTO> list;
    private GetCommentReqDTO req;
    private Context context;

    public GetNoticeCommentTask(Context context, GetCommentReqDTO req,
                                IGetNoticeCommentCallback callback) {
        this.context = context;
        this.req = req;
        this.callback = callback;
    }

    @Override
    public void doTask() throws JHException {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            throw new JHException("net do not work!");
        }
        try {
            JHHttpClient client = ContextDTO.getWebClient();
            client.setConnectTimeout(30000);
            client.setRetryTimes(1);
            // The request body is the request object serialized with GsonUtil.format, and the
            // response text is read as a JSON array of NoticeCommentDTO.
            String colomns = client.request(
                    InterfaceUrlManager.url_GetCommentById,
                    GsonUtil.format(req));
            list = GsonUtil.parseList(colomns, NoticeCommentDTO.class);
            // Passes the whole parsed list to the NoticeCommentDao singleton in one call.
            NoticeCommentDao.getInstance(context).addCommentList(list);
        } catch (ContextDTO.UnInitiateException e) {
            e.printStackTrace();
            setSuccessFlag(false);
        }
    }

    /**
     * Both outcomes pass the same field, so the callback's argument alone does not show which
     * outcome occurred.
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
