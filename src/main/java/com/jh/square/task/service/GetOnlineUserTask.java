/*
 * Asks the server for the current online user count, saves a valid count through OnlineUtil and
 * reports it to an IGetOnlineUserCallback. The request is sent with an empty body. The reply is
 * parsed as a ReturnInfoExt, whose content is read as a number only when its code is 0. success
 * and fail both deliver the count field.
 */
package com.jh.square.task.service;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.net.NetworkUtils;
import com.jh.square.bean.ReturnInfoExt;
import com.jh.square.task.service.callback.IGetOnlineUserCallback;
import com.jh.square.util.OnlineUtil;
import com.jh.util.GsonUtil;

/**
 * 获得在线用户数
 *
 */
public class GetOnlineUserTask extends BaseTask {
    private Context context;
    private IGetOnlineUserCallback callback = null;
    /**
     * -1 means no count was received. It stays -1 unless the reply has code 0, and in that case
     * the callback receives -1.
     */
    private int count = -1;

    public GetOnlineUserTask(Context context,
                             IGetOnlineUserCallback callback) {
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
                    InterfaceUrlManager.url_GetOnline(),
                    "");

            ReturnInfoExt dto = GsonUtil.parseMessage(colomns,
                    ReturnInfoExt.class);
            if (dto != null && dto.getCode() == 0) {
                // The content is cast to Double, the type Gson gives a JSON number held in an
                // untyped field, and then truncated to int. For example, content 25.0 gives count
                // 25.
                double d = (Double) dto.getContent();
                count = (int) d;
            }
            //取到有效的在线用户数时更新保存的值
            if (count != -1) {
                OnlineUtil.getInstance(context).updateOnlineUserCount(count);
            }
        } catch (ContextDTO.UnInitiateException e) {
            e.printStackTrace();
            setSuccessFlag(false);
        }
    }

    public void fail(String strMsg) {
        super.fail(strMsg);
        if (callback != null) {
            callback.notifyOnlineUserCount(count);
        }
    }

    public void success() {
        super.success();
        if (callback != null) {
            callback.notifyOnlineUserCount(count);
        }
    }
}
