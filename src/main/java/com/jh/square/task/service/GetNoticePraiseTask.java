/*
 * Fetches the praise list for one notice and passes it, together with the notice id, to an
 * IGetNoticePraiseCallback. Unlike the comment and notice tasks, it stores nothing through a DAO.
 * The parsed list lives only in the list field until success or fail reports it.
 */
package com.jh.square.task.service;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.net.NetworkUtils;
import com.jh.square.bean.NoticePraiseDTO;
import com.jh.square.task.service.callback.IGetNoticePraiseCallback;
import com.jh.util.GsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取赞列表
 *
 */
public class GetNoticePraiseTask extends BaseTask {
    private Context context;
    private String noticeId;
    private String userId;
    private List<NoticePraiseDTO> list;
    private IGetNoticePraiseCallback callback;

    @Override
    public void doTask() throws JHException {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            throw new JHException("net do not work!");
        }

        try {
            JHHttpClient client = ContextDTO.getWebClient();
            client.setConnectTimeout(10000);
            client.setRetryTimes(1);
            // The body pairs the notice id with the user id, e.g.
            // {"IUSInfoId":"42","userId":"u1"}. Key order in the JSON follows HashMap iteration
            // and is not fixed.
            Map<String, Object> reqs = new HashMap<String, Object>();
            reqs.put("IUSInfoId", noticeId);
            reqs.put("userId", userId);
            String res = client.request(
                    InterfaceUrlManager.url_GetSupportTopById,
                    GsonUtil.toJson(reqs));
            list = GsonUtil.parseList(res, NoticePraiseDTO.class);
        } catch (ContextDTO.UnInitiateException e) {
            e.printStackTrace();
            setSuccessFlag(false);
        }
    }

    public void fail(String strMsg) {
        super.fail(strMsg);
        if (callback != null) {
            // noticeId is passed back so the caller can match the list to the notice it asked
            // about, even when list is null.
            callback.getNoticePraise(list, noticeId);
        }
    }

    public void success() {
        super.success();
        if (callback != null) {
            callback.getNoticePraise(list, noticeId);
        }
    }
}
