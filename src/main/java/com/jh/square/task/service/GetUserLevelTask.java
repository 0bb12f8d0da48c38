/*
 * Requests a user's growth level from the PIP service and reports the parsed UserLevelDTO to a
 * callback. Unlike the notice tasks, no connectivity check is made; doTask goes straight to the
 * web client. success and fail both forward userLevel, which is null when no reply was parsed.
 */
package com.jh.square.task.service;

import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.square.bean.UserLevelDTO;
import com.jh.square.task.service.callback.GetUserLevelCallback;
import com.jh.util.GsonUtil;

public class GetUserLevelTask extends BaseTask {
    private String userid;
    private GetUserLevelCallback callback;
    private UserLevelDTO userLevel;

    public GetUserLevelTask(String userid,
            GetUserLevelCallback callback) {
        this.userid = userid;
        this.callback = callback;
    }

    @Override
    public void doTask() throws JHException {
        // The JSON body is built by hand, so userid "42" yields {"userId":"42"}.
        String req = "{\"userId\":\""+userid+"\"}";
        try {
            JHHttpClient client = ContextDTO.getWebClient();
            client.setConnectTimeout(30*1000);
            client.setRetryTimes(1);

            String colomns = client.request(
                    InterfaceUrlManager.url_GetUserLevelByUserID(), req);
            this.userLevel = GsonUtil.parseMessage(colomns,
                    UserLevelDTO.class);
        } catch (ContextDTO.UnInitiateException e) {
            // A missing web client is swallowed here and marked as failure, so fail reports a null
            // level.
            e.printStackTrace();
            setSuccessFlag(false);
        }
    }

    @Override
    public void fail(String errorMessage) {
        super.fail(errorMessage);
        if (callback != null) {
            callback.getUserLevelDTO(userLevel);
        }
    }

    @Override
    public void success() {
        super.success();
        if (callback != null) {
            callback.getUserLevelDTO(userLevel);
        }
    }

}
