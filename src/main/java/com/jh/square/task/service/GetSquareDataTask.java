/*
 * Loads one page of the square notice list for a GetIUSInfoParam. Each notice is prepared for
 * display and storage, the cached range is reconciled in NoticeMainDao, and then the page is
 * saved. The param's pager type and time decide which range syncNoticeDatabase receives. For a
 * non-empty page that call runs before addNoticeList stores the new notices. Callers receive
 * noticeList through the IGetSquareCallback on success or fail.
 */
package com.jh.square.task.service;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.net.NetworkUtils;
import com.jh.square.bean.GetIUSInfoParam;
import com.jh.square.bean.GetIUSInfoReqDTO;
import com.jh.square.bean.NoticeContentDTO;
import com.jh.square.bean.TopicParam;
import com.jh.square.db.helper.NoticeMainDao;
import com.jh.square.task.service.callback.IGetSquareCallback;
import com.jh.square.util.TimeUtils;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取广场列表
 *
 */
public class GetSquareDataTask extends BaseTask {
    private Context context;
    private List<NoticeContentDTO> noticeList;
    private IGetSquareCallback callback;
    private GetIUSInfoParam param;

    public GetSquareDataTask(Context context, GetIUSInfoParam param,
                             IGetSquareCallback callback) {
        this.context = context;
        this.callback = callback;
        this.param = param;
    }

    @Override
    public void doTask() throws JHException {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            throw new JHException("net do not work!");
        }
        // A subTime of 0 selects the pull-down branch below, which uses Long.MAX_VALUE as its
        // upper bound.
        long type = param.getIUSInfoPager();//数据分页显示的类型标记
        long subTime = param.getIUSInfoTime().getTime();
        try {
            JHHttpClient client = ContextDTO.getWebClient();
            client.setConnectTimeout(30000);
            client.setRetryTimes(1);
            // The param is wrapped in a GetIUSInfoReqDTO, so the posted JSON nests it inside that
            // request object.
            GetIUSInfoReqDTO req = new GetIUSInfoReqDTO();
            req.setParam(param);
            String colomns = client.request(
                    InterfaceUrlManager.url_GetIUSInfo(), GsonUtil.format(req));
            noticeList = GsonUtil.parseList(colomns, NoticeContentDTO.class);
            if (noticeList != null) {
                for (NoticeContentDTO dto : noticeList) {
                    // dateString is computed from sendTime by TimeUtils.getInterval when the page
                    // is loaded, not when it is shown.
                    String interval = TimeUtils.getInterval(dto.getSendTime());
                    dto.setDateString(interval);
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

                // Worked examples for a page whose first notice was sent at time 900 and last at
                // 500. Type 0 with subTime 0 calls syncNoticeDatabase(Long.MAX_VALUE, 500, 1).
                // Type 0 with subTime 1000 calls syncNoticeDatabase(900, 1000, 2). Type 1 with
                // subTime 1000 calls syncNoticeDatabase(1000, 500, 3). Any other type, or an empty
                // page, skips the sync.
                if (type == 0 && noticeList.size() > 0) {
                    if (subTime == 0) {
                        //下拉
                        NoticeMainDao.getInstance(context)
                                .syncNoticeDatabase(Long.MAX_VALUE, noticeList.get(noticeList.size() - 1).getSendTime().getTime(), 1);
                    } else {
                        NoticeMainDao.getInstance(context)
                                .syncNoticeDatabase(noticeList.get(0).getSendTime().getTime(), subTime, 2);
                    }
                } else if (type == 1 && noticeList.size() > 0) {
                    //上拉
                    NoticeMainDao.getInstance(context)
                            .syncNoticeDatabase(subTime, noticeList.get(noticeList.size() - 1).getSendTime().getTime(), 3);
                }
                // addNoticeList runs for every non-null page, an empty one included, after any
                // sync call above.
                NoticeMainDao.getInstance(context).addNoticeList(noticeList);
            }
        } catch (ContextDTO.UnInitiateException e) {
            e.printStackTrace();
            setSuccessFlag(false);
        }
    }

    public void fail(String strMsg) {
        super.fail(strMsg);
        if (callback != null) {
            callback.getSquareData(noticeList);
        }
    }

    public void success() {
        super.success();
        if (callback != null) {
            callback.getSquareData(noticeList);
        }
    }
}
