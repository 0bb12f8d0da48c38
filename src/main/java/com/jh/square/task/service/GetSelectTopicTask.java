/*
 * Checks network availability and throws when it is down. Either way, success or fail passes the
 * list field to an IGetSelectTopicCallback. Nothing in this class assigns list, so the callback
 * receives its default null.
 */
package com.jh.square.task.service;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.exception.JHException;
import com.jh.net.NetworkUtils;
import com.jh.square.bean.HotTopicDTO;
import com.jh.square.task.service.callback.IGetSelectTopicCallback;

import java.util.List;

/**
 * 获取推荐话题列表
 *
 */
public class GetSelectTopicTask extends BaseTask {
    private Context context;
    private List<HotTopicDTO> list;
    private IGetSelectTopicCallback callback;

    @Override
    public void doTask() throws JHException {
        // This availability check is the only work doTask does.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            throw new JHException("net do not work!");
        }
    }

    public void fail(String strMsg) {
        super.fail(strMsg);
        if (callback != null) {
            callback.getSelectTopicList(list);
        }
    }

    public void success() {
        super.success();
        if (callback != null) {
            callback.getSelectTopicList(list);
        }
    }
}
