package com.pelmedor.gold.task;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;
import com.pelmedor.gold.controller.INotifyGoldMainCallBack;
import com.pelmedor.gold.dto.GoldNumberResDTO;

import java.util.HashMap;

/**
 * Asks the gold account for the user's balance and today's income, to refresh the numbers at
 * the top of the gold screen (after a recharge or a gold message).
 */
public class RefreshMainGoldNumberTask extends BaseTask {
	private INotifyGoldMainCallBack callBack;
	private GoldNumberResDTO dto;

	public void setCallBack(INotifyGoldMainCallBack callBack) {
		this.callBack = callBack;
	}

	private static String getUrl() {
		return AddressConfig.getInstance().getAddress("GoldAddress")
				+ "Pelmedor.AMP.FSP.SV.GoldAccountSV.svc/GetBalanceAndTodayIncome";
	}

	@Override
	public void doTask() throws JHException {
		// Cleared first, so a rerun never hands the callback the previous answer.
		dto = null;
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("ApplicationContext", ContextDTO.getEncodedString());
		try {
			JHHttpClient webClient = ContextDTO.getWebClient();
			webClient.setConnectTimeout(30000);
			webClient.setRetryTimes(1);
			webClient.setHeaders(headers);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ownerId", ContextDTO.getUserId());
			String str = webClient.request(getUrl(), GsonUtil.toJson(map));
			dto = GsonUtil.parseMessage(str, GoldNumberResDTO.class);
		} catch (ContextDTO.UnInitiateException e) {
			e.printStackTrace();
		}
		// The callback reads the answer's data, so no answer is a failure.
		if (dto == null) {
			throw new JHException();
		}
	}

	/**
	 * There is no fail override, so on a failure the callback hears nothing.
	 */
	@Override
	public void success() {
		super.success();
		if (callBack != null) {
			callBack.notifyGoldNumber(dto);
		}
	}
}
