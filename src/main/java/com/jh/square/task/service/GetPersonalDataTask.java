/*
 * Loads one user's notice list, prepares each notice for local use, stores the list through
 * NoticeMainDao and reports it to an IGetPersonalHomeCallback. The topic objects of each notice
 * are flattened into a JSON array of topic names kept in parentId. Each notice is marked with
 * topicSource 3 and gets dataObj from data, and then the whole list is saved in one call. A null
 * parse result skips all of this, and the callback then receives null.
 */
package com.jh.square.task.service;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.net.NetworkUtils;
import com.jh.square.bean.GetIUSInfoReqDTO;
import com.jh.square.bean.NoticeContentDTO;
import com.jh.square.bean.TopicParam;
import com.jh.square.db.helper.NoticeMainDao;
import com.jh.square.task.service.callback.IGetPersonalHomeCallback;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取个人数据列表
 *
 */
public class GetPersonalDataTask extends BaseTask {
    private Context context;
    private List<NoticeContentDTO> noticeList;
    private GetIUSInfoReqDTO req;
    private IGetPersonalHomeCallback callback;

    public GetPersonalDataTask(Context context, GetIUSInfoReqDTO req,
                               IGetPersonalHomeCallback callback) {
        this.req = req;
        this.context = context;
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
            String colomns = client.request(
                    InterfaceUrlManager.url_GetIUSInfoByUser(),
                    GsonUtil.format(req));
            // The response is parsed directly as a JSON array of NoticeContentDTO, with no
            // wrapping object.
            noticeList = GsonUtil.parseList(colomns, NoticeContentDTO.class);
            if (noticeList != null) {
                for (NoticeContentDTO dto : noticeList) {
                    List<TopicParam> top = dto.getTopic();
                    if (top != null) {
                        // Example: topics "a" and "b" become the string ["a","b"] in parentId. A
                        // notice whose topic list is null keeps the parentId it was parsed with.
                        List<String> list = new ArrayList<String>();
                        for (TopicParam topicParam : top) {
                            list.add(topicParam.getTopic());
                        }
                        dto.setParentId(GsonUtil.toJson(list));
                    }
                    //区分话题广场列表
                    dto.setTopicSource(3);
                    //设置dataObject值
                    dto.setDataObj(dto.getData());
                }
                // Saved only after the loop, so every stored record already carries parentId,
                // topicSource and dataObj.
                NoticeMainDao.getInstance(context).addNoticeList(noticeList);
            }
        } catch (ContextDTO.UnInitiateException e) {
            e.printStackTrace();
            setSuccessFlag(false);
        }
    }

    /**
     * On both paths the callback gets noticeList. On failure it is null, or a list parsed before
     * the error.
     */
    public void fail(String strMsg) {
        super.fail(strMsg);
        if (callback != null) {
            callback.getPersonalData(noticeList);
        }
    }

    public void success() {
        super.success();
        if (callback != null) {
            callback.getPersonalData(noticeList);
        }
    }
}
