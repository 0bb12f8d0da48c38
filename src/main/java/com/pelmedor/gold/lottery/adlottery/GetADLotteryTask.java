/*
 * Fetches the advertisement lotteries for this app and user and hands one of them on for display.
 * doTask() posts the app id, login state and user id to the advertisement service and keeps the
 * parsed list in data. success() then picks the first entry the user has not dismissed, builds its
 * answer URL and stores it on that entry. It then queues a GetLotteryWithAdDataTask, which carries
 * the shared callback onward.
 */
package com.pelmedor.gold.lottery.adlottery;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;
import com.jinhe.goldappInterface.interfaces.IGetADLotteryCallback;
import com.pelmedor.gold.util.SPUtil;

import java.util.HashMap;
import java.util.List;

public class GetADLotteryTask extends BaseTask {

	/**
	 * Created in the constructor with argument 10, so each instance has its own executor;
	 * execGetLotteryWithADDataTask queues follow-up tasks on it.
	 */
	private ConcurrenceExcutor excutor;
	private Activity context;
	private List<ADLotteryDTO>  data;
	/**
	 * Not used by this class itself; it is handed to each follow-up task, which notifies it only
	 * when it is non-null, so setCallback has to run before success() for anything to be reported.
	 */
	private IGetADLotteryCallback callback;

	public IGetADLotteryCallback getCallback() {
		return callback;
	}

	public void setCallback(IGetADLotteryCallback callback) {
		this.callback = callback;
	}

	public GetADLotteryTask(Activity context){
		this.context = context;
		if (excutor == null) {
			excutor = new ConcurrenceExcutor(10);
		}
 	}
 
	@Override
	public void doTask() throws JHException {
		HashMap<String, String> extraHeaders = new HashMap<String, String>();
		extraHeaders.put("ApplicationContext", ContextDTO.getEncodedString());

		JHHttpClient httpclient;
		try {
			httpclient = ContextDTO.getWebClient();
			httpclient.setConnectTimeout(10000);
			httpclient.setRetryTimes(1);
			httpclient.setHeaders(extraHeaders);

			GetADLotteryReqDto dto = new GetADLotteryReqDto();
			GetADLotteryReq req = new GetADLotteryReq();
			req.setAppId(AppSystem.getInstance().getAppId());
			// Marks the request anonymous exactly when no user is logged in.
			req.setIsAnnon(ILoginService.getIntance().isUserLogin() ? false
					: true);
			req.setUserId(ILoginService.getIntance().getLoginUserId());
			dto.setDto(req);

			String url = AddressConfig.getInstance().getAddress("Advertisement")
					+ "Pelmedor.AMP.ADM.SV.CatechismAdManagementSV.svc/GetCatechismAd";
			String colomns = httpclient.request(url, GsonUtil.format(dto));
			data = GsonUtil.parseList(colomns, ADLotteryDTO.class);
		} catch (ContextDTO.UnInitiateException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
	}

	@Override
	public void success() {
		super.success();
		if (data != null && data.size() > 0) {
			ADLotteryDTO adlottery = getNewADLottery(data);
			String id = adlottery.getBizId();
			
			// An entry whose bizId is null or empty, such as the fallback bean when its id is
			// unset, goes no further, so no answer URL is built and no follow-up task is queued.
			if (!TextUtils.isEmpty(id)) {
				String answerUrl = getAnswerUrl(adlottery);
				adlottery.setAnswerUrl(answerUrl);
				execGetLotteryWithADDataTask(adlottery);
			}
		}
	}
	
	/**
	 * 返回一个未参加过的广告抽奖
	 */
	private ADLotteryDTO getNewADLottery(List<ADLotteryDTO>list){
		// The stored id has the form userId_bizId, so only the one lottery it names is skipped.
		// Example: a stored u1_7 for user u1 with bizIds 7 and 9 returns the entry with 9; with
		// only 7 in the list the fallback bean comes back; an empty stored id returns the first
		// entry.
		String adLotteryId = SPUtil.getInstance(context).getLotteryId();
		ADLotteryDTO ADLottery = null;
		for(int i=0;i<list.size();i++){
			ADLottery = list.get(i);
			String id = ADLottery.getBizId();
			if(TextUtils.isEmpty(adLotteryId) || !adLotteryId.equalsIgnoreCase(ILoginService.getIntance().getLoginUserId() + "_" +id)){
				return ADLottery;
			}
		}
		return  new ADLotteryDTO();//全部参加过了，返回一个空bean
	}
	
	/**
	 * 执行GetLotteryWithADDataTask
	 */
	private void execGetLotteryWithADDataTask(ADLotteryDTO adlist){
		GetLotteryWithAdDataTask dataTask = new GetLotteryWithAdDataTask(adlist, context,callback); 
		// Skips queuing when hasTask reports that an equal task is already on the executor.
		if (!excutor.hasTask(dataTask))
			excutor.addTask(dataTask);
	}
	/**
	 * Builds the answer page link from the login user, current session, app, ad id and device id.
	 * The follow-up task copies it into the lottery data for the dialog.
	 */
	private String getAnswerUrl(ADLotteryDTO data) {
		String userId = ILoginService.getIntance().getLoginUserId();
		String appId = AppSystem.getInstance().getAppId();
		String adId = data.getADId();
		String sessionId = ContextDTO.getCurrentSessionId();
		String answerUrl = AddressConfig.getInstance().getAddress(
				"Advertisement")
				+ "catechism/index?userId="
				+ userId
				+ "&sessionId="
				+ sessionId
				+ "&appId="
				+ appId
				+ "&ADId="
				+ adId
				+ "&changeOrg=00000000-0000-0000-0000-000000000000"
				+ "&deviceId="
				+ ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
						.getDeviceId();
		return answerUrl;
	}
}
