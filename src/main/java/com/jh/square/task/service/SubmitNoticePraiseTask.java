/*
 * Sends a like to the IUS AddSupport endpoint, turns the reply plus the request into a
 * NoticePraiseDTO, and on acceptance stores it through NoticePraiseDao. status encodes the outcome
 * for the callback: -1 when no reply was parsed, 1 when the like was accepted and saved, and 3
 * when it was rejected. success and fail both pass status and praise, and praise is null whenever
 * status is -1.
 */
package com.jh.square.task.service;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.net.NetworkUtils;
import com.jh.square.bean.NoticePraiseDTO;
import com.jh.square.bean.ReturnData;
import com.jh.square.bean.ReturnInfoExt;
import com.jh.square.bean.SupportReqDTO;
import com.jh.square.db.helper.NoticePraiseDao;
import com.jh.square.task.service.callback.ISubmitNoticePraiseCallback;
import com.jh.util.GsonUtil;

import java.util.Date;

/**
 * 提交顶或者取消顶 的task
 * 
 */
public class SubmitNoticePraiseTask extends BaseTask {
	private int status = -1;
	private Context context;
	private SupportReqDTO req;
	private NoticePraiseDTO praise;
	private ISubmitNoticePraiseCallback callback;
	private ReturnInfoExt dto;
	private int praiseType;

	public SubmitNoticePraiseTask(Context context, SupportReqDTO req,
			ISubmitNoticePraiseCallback callback) {
		super();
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
			client.setConnectTimeout(30 * 1000);
			client.setRetryTimes(1);
			String colomns = client.request(
					InterfaceUrlManager.url_AddSupport(), GsonUtil.format(req));
			dto = GsonUtil.parseMessage(colomns,
					ReturnInfoExt.class);
		} catch (ContextDTO.UnInitiateException e) {
			e.printStackTrace();
			setSuccessFlag(false);

		}
		// Runs even after the swallowed client exception; dto is then null and nothing is built.
		if (dto != null) {
			praise = new NoticePraiseDTO();
			// The id and support time come only from reply data; without it they stay unset.
			if (dto.getData() != null) {
				ReturnData obj = dto.getData();
				String subId = obj.getId();
				Date date = obj.getSubTime();
				praise.setSupportTime(date);
				praise.setId(subId);
			}

			// req.getDto() must be non-null here, because four fields are copied from it.
			praise.setNoticeId(req.getDto().getIUSInfoId());
			praise.setUserName(req.getDto().getUserName());
			praise.setUserPhotoUrl(req.getDto().getUserIcon());
			praise.setSupport_UId(req.getDto().getUserId());
			praise.setIsSuccess(0);
			praise.setIssupport(praiseType);

			// Either the success flag or returned data counts as acceptance, so a reply with data
			// but isSuccess false is still saved.
			if (dto.isIsSuccess() || dto.getData() != null) {
				status = 1;
				NoticePraiseDao.getInstance(context).addNoticePraise(praise);
			}else {
				status = 3;
				// On rejection the server message reaches the callback in the userName field.
				praise.setUserName(dto.getMessage());
			}

		}

	}

	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		if (callback != null) {
			callback.submitNoticePraise(status, praise);
		}
	}

	@Override
	public void success() {
		super.success();
		if (callback != null) {
			callback.submitNoticePraise(status, praise);
		}
	}

}
