/*
 * Loads the notices of one topic, page by page, using the paging values given to the constructor.
 * It prepares each notice, stores them through NoticeMainDao and reports them to an
 * IGetTopicDetailCallback. The request body is built by hand as {"topic":...,"param":{...}}, and
 * only the paging map is serialized by Gson. Each notice is marked with topicSource 2 and gets its
 * topic names as a JSON array in parentId and dataObj from data.
 */
package com.jh.square.task.service;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.net.NetworkUtils;
import com.jh.square.bean.NoticeContentDTO;
import com.jh.square.bean.TopicParam;
import com.jh.square.db.helper.NoticeMainDao;
import com.jh.square.task.service.callback.IGetTopicDetailCallback;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取专题详情
 *
 */
public class GetTopicDetailTask extends BaseTask {
    private Context context;
    private List<NoticeContentDTO> list;
    private IGetTopicDetailCallback callback;
    private String topicName;
    /**
     * LastId, loadType (sent as IUSInfoPager), pageSize (sent as PageCount) and lastTime (sent as
     * IUSInfoTime) make up the paging map along with userId (sent as LoginUserId).
     */
    private String LastId;
    private String userId;
    private int loadType;
    private int pageSize;
    private Date lastTime;

    public GetTopicDetailTask(Context context, String topicName,
                              String LastId, String userId, int loadType, int pageSize, Date lastTime,
                              IGetTopicDetailCallback callback) {
        this.context = context;
        this.topicName = topicName;
        this.LastId = LastId;
        this.userId = userId;
        this.loadType = loadType;
        this.pageSize = pageSize;
        this.lastTime = lastTime;
        this.callback = callback;
    }

    @Override
    public void doTask() throws JHException {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            throw new JHException("net do not work");
        }
        try {
            JHHttpClient client = ContextDTO.getWebClient();
            client.setConnectTimeout(10000);
            client.setRetryTimes(1);
            Map<String, Object> pages = new HashMap<String, Object>();
            pages.put("LastId", LastId);
            pages.put("IUSInfoPager", loadType);
            // lastTime is written as /Date(millis+0800)/ with a fixed +0800 suffix. For example,
            // 1500000000000 ms gives "/Date(1500000000000+0800)/". lastTime must be non-null here.
            pages.put("IUSInfoTime", String.format("/Date(%1$s+0800)/",
                    lastTime.getTime()));
            pages.put("LoginUserId", userId);
            pages.put("PageCount", pageSize);

            // Example: the topic name a"b and the paging map give {"topic":"a\"b","param":{...}},
            // with the map's own JSON in place of the dots.
            StringBuffer buffer = new StringBuffer();
            buffer.append("{");
            buffer.append("\"topic\":");
            // escape the topic name so it stays a single JSON string value
            buffer.append("\"" + (topicName == null ? null
                    : topicName.replace("\\", "\\\\").replace("\"", "\\\"")) + "\"");
            buffer.append(",\"param\":");
            buffer.append(GsonUtil.toJson(pages));
            buffer.append("}");

            String res = client.request(
                    InterfaceUrlManager.url_GetIUSInfoByTopic(),
                    buffer.toString());

            // Inside the loop a local variable named list shadows this field, which is why the
            // field is always written as this.list.
            this.list = GsonUtil.parseList(res, NoticeContentDTO.class);
            if (this.list != null) {
                for (NoticeContentDTO dto : this.list) {
                    List<TopicParam> top = dto.getTopic();
                    if (top != null) {
                        List<String> list = new ArrayList<String>();
                        for (TopicParam topicParam : top) {
                            list.add(topicParam.getTopic());
                        }
                        dto.setParentId(GsonUtil.toJson(list));
                    }
                    //区分话题广场列表
                    dto.setTopicSource(2);
                    //设置dataObject值
                    dto.setDataObj(dto.getData());
                }
                // Saved only after the loop, so every stored record carries parentId, topicSource
                // 2 and dataObj.
                NoticeMainDao.getInstance(context).addNoticeList(this.list);
            }
        } catch (ContextDTO.UnInitiateException e) {
            e.printStackTrace();
            setSuccessFlag(false);
        }
    }

    /**
     * Both outcomes report this.list. It is null when the request or the parsing did not complete.
     */
    public void fail(String strMsg) {
        super.fail(strMsg);
        if (callback != null) {
            callback.getTopicDetailList(this.list);
        }
    }

    public void success() {
        super.success();
        if (callback != null) {
            callback.getTopicDetailList(this.list);
        }
    }
}
