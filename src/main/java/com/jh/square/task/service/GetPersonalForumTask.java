/*
 * Loads the personal forum list with a GetIUSInfoFilterAppReqDTO, prepares each notice, stores the
 * list through NoticeMainDao and reports it to an IGetPersonalFrumListCallback. The response is a
 * NoticeListRes object whose data holds the notices, not a bare array. Each notice gets its topic
 * names as a JSON array in parentId, topicSource 1 and dataObj from data before the list is saved.
 * success and fail both deliver noticeList.
 */
package com.jh.square.task.service;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.net.NetworkUtils;
import com.jh.square.bean.GetIUSInfoFilterAppReqDTO;
import com.jh.square.bean.NoticeContentDTO;
import com.jh.square.bean.NoticeListRes;
import com.jh.square.bean.TopicParam;
import com.jh.square.db.helper.NoticeMainDao;
import com.jh.square.task.service.callback.IGetPersonalFrumListCallback;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取个人论坛数据列表
 *
 */
public class GetPersonalForumTask extends BaseTask {
    private Context context;
    private List<NoticeContentDTO> noticeList;
    private GetIUSInfoFilterAppReqDTO req;
    private IGetPersonalFrumListCallback callback;

    public GetPersonalForumTask(Context context,
                                GetIUSInfoFilterAppReqDTO req,
                                IGetPersonalFrumListCallback callback) {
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
            String colomns = client.request(
                    InterfaceUrlManager.url_GetPersonalForumList(),
                    GsonUtil.format(req));
            // parseMessage reads the wrapper object and getData takes the list out of it. If
            // parseMessage returns null, the getData call throws, and the broad catch below turns
            // that into a cleared success flag.
            noticeList = GsonUtil.parseMessage(colomns, NoticeListRes.class)
                    .getData();
            if (noticeList != null) {
                for (NoticeContentDTO dto : noticeList) {
                    List<TopicParam> top = dto.getTopic();
                    if (top != null) {
                        List<String> list = new ArrayList<String>();
                        for (TopicParam topicParam : top) {
                            list.add(topicParam.getTopic());
                        }
                        // Example: topics "a" and "b" give parentId ["a","b"].
                        dto.setParentId(GsonUtil.toJson(list));
                    }
                    //区分话题广场列表
                    dto.setTopicSource(1);
                    //设置dataObject值
                    dto.setDataObj(dto.getData());
                }
                // Stored only after every notice in the loop has been rewritten.
                NoticeMainDao.getInstance(context).addNoticeList(noticeList);
            }
        } catch (Exception e) {
            // The catch takes any Exception, not just UnInitiateException, so parsing and DAO
            // errors end in setSuccessFlag(false) instead of leaving doTask. Only the JHException
            // from the network check, thrown before the try, escapes.
            e.printStackTrace();
            setSuccessFlag(false);
        }
    }

    public void fail(String strMsg) {
        super.fail(strMsg);
        if (callback != null) {
            callback.getPersonalForumList(noticeList);
        }
    }

    public void success() {
        super.success();
        if (callback != null) {
            callback.getPersonalForumList(noticeList);
        }
    }
}
