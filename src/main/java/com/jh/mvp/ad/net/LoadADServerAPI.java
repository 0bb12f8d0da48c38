/*
 * Request definition for the bidding-ad endpoint, used by ADManager.submitLoadADsTask.
 * getRequestParams fills an ADsLoadReqDTO with the app id, user id, product type 1, anonymity from
 * the login state and the ad count. It wraps that in an AdvertiseRequest and returns it as JSON.
 * getAbsoluteUrl joins the configured Advertisement base address with the service path, and
 * parseResponse uses the base class's handling unchanged.
 */
package com.jh.mvp.ad.net;

import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.mvp.ad.model.ADsLoadReqDTO;
import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.util.GsonUtil;
import com.jinhe.publicAdvertisementInterface.interfaces.AdvertiseRequest;

import org.json.JSONObject;

/**
 * <br>
 * Description: 加载广告 API<br>
 */
@Deprecated
public class LoadADServerAPI extends BBStoryServerAPI {
	
	// 变现广告地址
	public final static String AD_URL = AddressConfig.getInstance().getAddress("Advertisement");
	// 变现广告url
	private final static String url = "/Pelmedor.AMP.ADM.SV.AdComponentSV.svc/GetBiddingAD";

	/**ad 数量
	 */
	private int adNum; 
	
	/**
	 * With this constructor adNum stays 0, so the request asks for zero ads.
	 */
	public LoadADServerAPI() {
		super(url);
	}
	
	/**传ad数量
	 * @param adNum
	 */
	public LoadADServerAPI(int adNum) {
		super(url);
		this.adNum = adNum;
	}

	
	@Override
	protected String getRequestParams() {
		AdvertiseRequest dto = new AdvertiseRequest();
		ADsLoadReqDTO adReqDto = new ADsLoadReqDTO();
		adReqDto.setAppId(AppSystem.getInstance().getAppId());
		adReqDto.setUserId(ContextDTO.getUserId());
		adReqDto.setProductType(1); //产品类型
		// isAnon is true exactly when no user is logged in.
		adReqDto.setIsAnon(!ILoginService.getIntance().isUserLogin());
		adReqDto.setADNum(adNum); //设置广告的个数
		dto.setDto(adReqDto);
		return GsonUtil.format(dto);
	}

	/** 解析服务器返回的数据
	 */
	@Override
	protected BasicResponse parseResponse(JSONObject obj) {
		return super.parseResponse(obj);
	}

	@Override
	protected String getAbsoluteUrl() {
		// AD_URL was read once when the class loaded, so an address changed later in AddressConfig
		// is not picked up.
		return AD_URL + url.toString();
	}

}
