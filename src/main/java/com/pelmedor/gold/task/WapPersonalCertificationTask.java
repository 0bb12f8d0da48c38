/*
 * Posts the login user's id to the certification service and keeps the code from the answer in one
 * field. Both success and fail pass that same field to the callback, so callers branch on the code
 * alone and not on which path ran.
 */
package com.pelmedor.gold.task;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;
import com.pelmedor.gold.dto.ReturnInfoDTO;
import com.pelmedor.gold.util.NetUtils;

import java.util.HashMap;

/**
 * Asks whether the logged-in user has passed the real-name certification that a withdrawal
 * needs. The callback always gets a code: the certification state from the answer (4 for
 * passed), or -1 when there is no answer.
 */
public class WapPersonalCertificationTask extends BaseTask {
	private Context context;
	private IPersonalCertificationCallback callback;
	private int code = -1;

	public WapPersonalCertificationTask(Context context, IPersonalCertificationCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	private static String getUrl() {
		return AddressConfig.getInstance().getAddress("CssAddress")
				+ "Pelmedor.AMP.CSS.SV.PersonalCertificationSV.svc/GetPersonalCertificationState";
	}

	@Override
	public void doTask() throws JHException {
		// Reset so that a rerun which stops at the network check reports -1 and not the previous
		// state.
		code = -1;
		if (!NetUtils.isNetworkConnected(context)) {
			throw new JHException("net do not work!!!");
		}
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("ApplicationContext", ContextDTO.getEncodedString());
		try {
			JHHttpClient webClient = ContextDTO.getWebClient();
			webClient.setConnectTimeout(30000);
			webClient.setRetryTimes(1);
			webClient.setHeaders(headers);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("userId", ILoginService.getIntance().getLoginUserId());
			String str = webClient.request(getUrl(), GsonUtil.toJson(map));
			ReturnInfoDTO info = GsonUtil.parseMessage(str, ReturnInfoDTO.class);
			// A reply that parses to null leaves the code at -1.
			if (info != null) {
				code = info.getCode();
			}
		} catch (ContextDTO.UnInitiateException e) {
			// Only logged: doTask returns normally, and code stays at -1.
			e.printStackTrace();
		}
	}

	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		if (callback != null) {
			callback.personalCertification(code);
		}
	}

	@Override
	public void success() {
		super.success();
		if (callback != null) {
			callback.personalCertification(code);
		}
	}

	/**
	 * Receives the same int on both paths. A value of -1 means no answer was read.
	 */
	public interface IPersonalCertificationCallback {
		public void personalCertification(int code);
	}
}
