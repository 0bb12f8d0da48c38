/*
 * Runnable that fetches two story-detail ads (product type LOAD_AD_STORY) from the bidding-ad
 * endpoint on whatever thread runs it, such as the one started by ADManager.execLoadADsTask. It
 * posts the JSON request through the shared JHHttpClient and parses the reply into a list of
 * AdvertiseResponseDTO. It stores the list in the ADsArrangementManager singleton for later
 * arrangement and reports the raw response text through the ITurnADsLoad callback. The callback
 * runs on this worker thread, so setTurnADsLoad must be called before the task starts.
 */
package com.jh.mvp.ad.net;

import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.mvp.ad.controller.ADConstant;
import com.jh.mvp.ad.controller.ADsArrangementManager;
import com.jh.mvp.ad.controller.ITurnADsLoad;
import com.jh.mvp.ad.model.ADsLoadReqDTO;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;
import com.jinhe.publicAdvertisementInterface.bean.AdvertiseResponseDTO;
import com.jinhe.publicAdvertisementInterface.interfaces.AdvertiseRequest;

import java.util.List;

/**
 * @category 加载广告TasK<br>
 * @Description: 加载广告TasK<br>
 */
public class LoadADsTask implements Runnable {
	
	/**回调
	 */
	private ITurnADsLoad turnADsLoad;
	
	private List<AdvertiseResponseDTO> ads;
	
	/**广告数量，默认为2 
	 */
	private static final int ADNum = 2;
	
	public ITurnADsLoad getTurnADsLoad() {
		return turnADsLoad;
	}

	public void setTurnADsLoad(ITurnADsLoad turnADsLoad) {
		this.turnADsLoad = turnADsLoad;
	}

	/**加载广告
	 */
	@Override
	public void run() {
		try {
			AdvertiseRequest dto = new AdvertiseRequest();
			ADsLoadReqDTO adReqDto = new ADsLoadReqDTO();
			adReqDto.setAppId(AppSystem.getInstance().getAppId());
			adReqDto.setUserId(ContextDTO.getUserId());
			adReqDto.setProductType(ADConstant.LOAD_AD_STORY); // 产品类型8 故事详情
			adReqDto.setIsAnon(!ILoginService.getIntance().isUserLogin());
			adReqDto.setADNum(ADNum);
			dto.setDto(adReqDto);

			JHHttpClient webClient = ContextDTO.getWebClient();
			String colomns = webClient.request(AddressConfig.getInstance().getAddress("Advertisement")
					+ "/Pelmedor.AMP.ADM.SV.AdComponentSV.svc/GetBiddingAD", GsonUtil.format(dto));

			List<AdvertiseResponseDTO> response = GsonUtil.parseList(colomns,
					AdvertiseResponseDTO.class);

			// A null parse result leaves ads at its earlier value. On a first run nothing is
			// stored and neither callback fires; on a rerun of the same object, the previous list
			// is stored again.
			if (response != null) {
				ads = response;
			}
			if (ads != null) {
				ADsArrangementManager.getInstance().setTurnADs(ads);
				
				// Success passes the unparsed response string, not the parsed list.
				turnADsLoad.LoadADsSuccess(colomns);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// This handles request, parse and store failures alike, and also an exception thrown
			// by LoadADsSuccess, since that call is inside the try.
			turnADsLoad.LoadADsFailed();
		}
	}
}
