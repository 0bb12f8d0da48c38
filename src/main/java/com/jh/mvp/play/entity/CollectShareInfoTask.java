/*
 * Reports one story share to the server and then tells a listener the new share count. doTask
 * wraps the given ShareInfoDTO in a ShareInfoRequestDTO, turns it into JSON, sends it through the
 * shared web client and keeps the reply in result. success logs that reply and passes the story
 * id, together with the count given to the constructor, to the callback; fail shows a short toast.
 * The callback must be set through setCallback before success runs, or no one is told.
 */
package com.jh.mvp.play.entity;

import android.content.Context;
import android.widget.Toast;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.mvp.Constants;
import com.jh.mvp.common.utils.LogUtils;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.sql.Date;

public class CollectShareInfoTask extends BaseTask {
    private ShareInfoDTO shareInfo ;
    private IUpdateStoryShareCallBack callback;
    private Context mContext;
    private int shareCount;
    private String  result;
    public CollectShareInfoTask(ShareInfoDTO shareInfo,Context context,int shareCount){
        this.shareInfo = shareInfo;
        this.mContext = context;
        this.shareCount = shareCount;
    }
    public void setCallback(IUpdateStoryShareCallBack callback) {
        this.callback = callback;
    }
    @Override
    public void doTask() throws JHException {
        JHHttpClient client = null;
        try {
            client = ContextDTO.getWebClient();
            ShareInfoRequestDTO request = new ShareInfoRequestDTO();
            request.setArg(shareInfo);
            String req = GsonUtil.format(request);
            // An app whose package name is com.jh.bbstory posts to its own share endpoint; every
            // other package uses the shared constant URL.
            if(AppSystem.getInstance().getPackageName().equals("com.jh.bbstory")){
                result = client.request("http://story-service.example//AMP.MVP.SV.UserSV.svc/ShareStory", req);
            }
            else {
                result = client.request(Constants.COLLECT_SHAREINFO_URL, req);
            }
            GsonUtil.parseMessage("", Date.class);
        } catch (ContextDTO.UnInitiateException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void success() {
        LogUtils.getInst().logE("aa", result);
        if(callback!=null)callback.notifyShareCount(shareInfo.getStoryId(), shareCount);
        super.success();
    }

    @Override
    public void fail(String errorMessage) {
        Toast.makeText(mContext, "失败",Toast.LENGTH_SHORT).show();
        super.fail(errorMessage);
    }


    public interface IUpdateStoryShareCallBack{

        void  notifyShareCount(String storyId,int shareCount);
    }
}
