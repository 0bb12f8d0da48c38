/*
 * Builds endpoint URLs for a gold-account web service and a payment service from configured base
 * addresses, then wraps each remote operation in a method. Each method packs its arguments into a
 * HashMap or serializes a DTO with GsonUtil, sends the JSON text through requestWebService, and
 * parses the reply into a response DTO. The URL fields are computed when the object is created, so
 * AddressConfig must already hold the addresses by then. Error handling differs by method: some
 * catch UnInitiateException, print it and return null or false, getAcountList rethrows any failure
 * as JHException, and the rest let exceptions propagate to the caller.
 */
package com.pelmedor.gold.service;

import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.util.Md5Util;
import com.jh.common.bean.ContextDTO;
import com.jh.common.bean.ContextDTO.UnInitiateException;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;
import com.jh.util.LogUtil;
import com.pelmedor.gold.db.model.AnonymousBalance;
import com.pelmedor.gold.dto.AcountListDTO;
import com.pelmedor.gold.dto.BalanceAndRate;
import com.pelmedor.gold.dto.BalanceAndRateDataDTO;
import com.pelmedor.gold.dto.BalanceAndRateDto;
import com.pelmedor.gold.dto.ChangePasswordDto;
import com.pelmedor.gold.dto.ChangePasswordRspDto;
import com.pelmedor.gold.dto.GoldAcountDto;
import com.pelmedor.gold.dto.GoldAcountParentDto;
import com.pelmedor.gold.dto.GoldAcountReqDto;
import com.pelmedor.gold.dto.GoldSummaryDTO;
import com.pelmedor.gold.dto.IncomeListDTO;
import com.pelmedor.gold.dto.ReturnInfoDTO;
import com.pelmedor.gold.dto.RotateGoldDto;
import com.pelmedor.gold.dto.RotateGoldParentDto;
import com.pelmedor.gold.dto.RotateTransApplyResDto;
import com.pelmedor.gold.dto.RotateTransDto;
import com.pelmedor.gold.dto.UserIncomeDTO;
import com.pelmedor.gold.dto.WithdrawAccountDTO;
import com.pelmedor.gold.dto.WithdrawDTO;

import java.util.HashMap;
import java.util.List;

public class GoldService implements IGoldRequestServer {
	/**
	 * Field initializers run in declaration order, so SERVICE_IP must stay above CENTER_ADD and
	 * ACOUNT_ADD, which append their .svc names to it; moving it below would concatenate a null.
	 */
	private String SERVICE_IP = AddressConfig.getInstance().getAddress("GoldAddress") + "Pelmedor.AMP.FSP.SV.";
	private String CENTER_ADD = SERVICE_IP + "GoldCenterSV.svc/";
	private String ACOUNT_ADD = SERVICE_IP + "GoldAccountSV.svc/";

	private String USER_INCOME_URL = CENTER_ADD + "GetIncomeRank";
	private String BANLANCE_RATE_URL = CENTER_ADD + "GetBalanceAndRate";
	private String CHARGE_OPTION_URL = CENTER_ADD + "GetChargeOptions";

	private String USER_INFO_URL = ACOUNT_ADD + "GetSummary";
	private String HAS_PW_URL = ACOUNT_ADD + "HasPassword";
	private String ACOUNTS_URL = ACOUNT_ADD + "GetWithdrawAccounts";
	private String DELETE_ACOUNT_URL = ACOUNT_ADD + "DeleteWithdrawAccount";
	private String ADD_ACOUNT_URL = ACOUNT_ADD + "AddWithdrawAccount";
	private String CHANGE_PW_URL = ACOUNT_ADD + "ChangePassword";
	private String SUBMIT_APPLY_URL = ACOUNT_ADD + "Withdraw";

	private String TRANSFER_URL = ACOUNT_ADD + "Transfer";
	/**
	 * The value ends with a space; GetGoldAcountList calls trim() before sending, so the space
	 * never reaches the request path.
	 */
	private String TRADES_URL = ACOUNT_ADD + "GetTrades ";

	/**
	 * Spells out the same prefix that ACOUNT_ADD builds, so changing the namespace in SERVICE_IP
	 * does not update this URL.
	 */
	private String ANONYMOUS_URL = AddressConfig.getInstance().getAddress("GoldAddress")
			+ "Pelmedor.AMP.FSP.SV.GoldAccountSV.svc/GetAnonymousBalance";

	/**
	 * Uses the separate "PayAddress" base, so chargeNoPay talks to a different configured host
	 * than every other call here.
	 */
	private String CHARGE_URL = AddressConfig.getInstance().getAddress("PayAddress")
			+ "alipay/chargenopay";

	@Override
	public List<UserIncomeDTO> getUserRankInfos(int count, int fromIndex) {
		// Remains null when the web client is unavailable, because UnInitiateException is caught
		// below; callers must handle a null list.
		List<UserIncomeDTO> rankInfos = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// count and fromIndex page the ranking, for example count 10 with fromIndex 20 asks
			// for ten entries starting at position 20.
			map.put("count", count);
			map.put("fromIndex", fromIndex);
			String result = requestWebService(USER_INCOME_URL, GsonUtil.toJson(map));
			IncomeListDTO dto = GsonUtil.parseMessage(result, IncomeListDTO.class);
			rankInfos = dto.getData();
		} catch (UnInitiateException e) {
			e.printStackTrace();
		}
		return rankInfos;
	}

	@Override
	public GoldSummaryDTO getGoldSummary(String userId) {
		// Null is returned if UnInitiateException is caught; the parsed DTO is returned whole
		// rather than unwrapped through getData.
		GoldSummaryDTO result = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ownerId", userId);
			String request = requestWebService(USER_INFO_URL, GsonUtil.toJson(map));
			result = GsonUtil.parseMessage(request, GoldSummaryDTO.class);
		} catch (UnInitiateException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public BalanceAndRate GetBalanceAndRate(BalanceAndRateDto bankName) {
		BalanceAndRate balanceAndRate = null;
		try {
			// The request DTO is serialized as-is, so its field names become the JSON keys the
			// service receives.
			String param = GsonUtil.format(bankName);
			String request = requestWebService(BANLANCE_RATE_URL, param);
			BalanceAndRateDataDTO balanceAndRateDataDTO = GsonUtil.parseMessage(request,
					BalanceAndRateDataDTO.class);
			balanceAndRate = balanceAndRateDataDTO.getData();
		} catch (UnInitiateException e) {
			e.printStackTrace();
		}
		return balanceAndRate;
	}

	@Override
	public List<WithdrawAccountDTO> getAcountList(String userId) {
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ownerId", userId);
			// fromIndex 0 with count Integer.MAX_VALUE asks for every withdraw account in a single
			// page.
			map.put("fromIndex", 0);
			map.put("count", Integer.MAX_VALUE);
			String result = requestWebService(ACOUNTS_URL, GsonUtil.toJson(map));
			AcountListDTO dto = GsonUtil.parseMessage(result, AcountListDTO.class);
			return dto.getData();
		} catch (Exception e) {
			e.printStackTrace();
			throw new JHException();
		}
	}

	@Override
	public ReturnInfoDTO submitAddAcount(String userId, String bankName, String acountNum,
			String acountName) throws Exception {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ownerId", userId);
		map.put("bank", bankName);
		map.put("acntNumber", acountNum);
		map.put("acntName", acountName);
		String request = requestWebService(ADD_ACOUNT_URL, GsonUtil.toJson(map));
		ReturnInfoDTO code = GsonUtil.parseMessage(request, ReturnInfoDTO.class);
		return code;
	}

	@Override
	public boolean submitDeleteAcount(String userId, String acountNum) {
		boolean b = false;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ownerId", userId);
			map.put("acntNumber", acountNum);
			String request = requestWebService(DELETE_ACOUNT_URL, GsonUtil.toJson(map));
			ReturnInfoDTO code = GsonUtil.parseMessage(request, ReturnInfoDTO.class);
			// A reply code of 0 means the account was deleted; any other code, or a caught
			// UnInitiateException, leaves the result false.
			b = (code.getCode() == 0) ? true : false;
		} catch (UnInitiateException e) {
			e.printStackTrace();
		}
		return b;
	}

	@Override
	public boolean isHasTransCode(String userId) throws Exception {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ownerId", userId);
		String request = requestWebService(HAS_PW_URL, GsonUtil.toJson(map));
		ReturnInfoDTO code = GsonUtil.parseMessage(request, ReturnInfoDTO.class);
		// The server message is only logged; the boolean comes solely from whether the code is 0.
		LogUtil.println(code.getMessage());
		return code.getCode() == 0 ? true : false;
	}

	@Override
	public boolean setTransCode(String userId, String newcode) throws Exception {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The transaction code is hashed with Md5Util first, so the map carries only the hash
		// under "newPwd".
		String newpwd = Md5Util.toMD5(newcode);
		map.put("ownerId", userId);
		map.put("newPwd", newpwd);
		String request = requestWebService(CHANGE_PW_URL, GsonUtil.toJson(map));
		ReturnInfoDTO code = GsonUtil.parseMessage(request, ReturnInfoDTO.class);
		return code.getCode() == 0 ? true : false;
	}

	@Override
	public ReturnInfoDTO submitTransApply(WithdrawDTO applyDto) throws Exception {
		// Exceptions are not caught, so a missing web client or failed request reaches the caller.
		String request = requestWebService(SUBMIT_APPLY_URL, GsonUtil.format(applyDto));
		ReturnInfoDTO code = GsonUtil.parseMessage(request, ReturnInfoDTO.class);
		return code;
	}

	@Override
	public List<GoldAcountDto> GetGoldAcountList(GoldAcountReqDto reqDto) throws Exception {

		List<GoldAcountDto> goldAcountList = null;
		String json = GsonUtil.format(reqDto);
		// trim() strips the trailing space stored in TRADES_URL.
		String request = requestWebService(TRADES_URL.trim(), json);
		GoldAcountParentDto acountParentDto = GsonUtil.parseMessage(request,
				GoldAcountParentDto.class);
		// A null parse result yields a null list instead of a NullPointerException.
		if (acountParentDto != null)
			goldAcountList = acountParentDto.getData();
		return goldAcountList;
	}

	@Override
	public List<RotateGoldDto> GetRotateGoldList(String userid) throws Exception {
		List<RotateGoldDto> goldDtoList = null;
		HashMap<String, Object> map = new HashMap<String, Object>();
		// This endpoint takes the key "userId", unlike the account endpoints, which use "ownerId".
		map.put("userId", userid);
		String json = GsonUtil.toJson(map);
		String request = requestWebService(CHARGE_OPTION_URL.trim(), json);
		RotateGoldParentDto goldParentDto = GsonUtil.parseMessage(request,
				RotateGoldParentDto.class);
		if (goldParentDto != null)
			goldDtoList = goldParentDto.getData();
		return goldDtoList;

	}

	@Override
	public RotateTransApplyResDto SubmitRotateTransApply(RotateTransDto transDto) throws Exception {
		String json = GsonUtil.format(transDto);
		// trim() has no effect on TRANSFER_URL, which has no surrounding spaces.
		String request = requestWebService(TRANSFER_URL.trim(), json);
		RotateTransApplyResDto applyResDto = GsonUtil.parseMessage(request,
				RotateTransApplyResDto.class);
		return applyResDto;

	}

	@Override
	public ChangePasswordDto ChangePassword(ChangePasswordRspDto rspDto) throws Exception {
		String json = GsonUtil.format(rspDto);
		// Shares CHANGE_PW_URL with setTransCode, but sends the whole DTO and returns the parsed
		// reply instead of a boolean.
		String request = requestWebService(CHANGE_PW_URL.trim(), json);
		ChangePasswordDto dto = GsonUtil.parseMessage(request, ChangePasswordDto.class);
		return dto;

	}

	/**
	 * 发送请求
	 */
	private String requestWebService(String path, String data) throws UnInitiateException {
		// The client comes from ContextDTO on every call, and the timeout and single retry are
		// applied to it each time before the request is sent.
		JHHttpClient client = ContextDTO.getWebClient();
		client.setConnectTimeout(30000);
		client.setRetryTimes(1);
		return client.request(path, data);
	}

	@Override
	public String chargeNoPay(String userId, int money) throws UnInitiateException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("money", money);
		// The raw reply string is returned unparsed, so the caller must interpret it.
		String result = requestWebService(CHARGE_URL, GsonUtil.toJson(map));
		return result;
	}

	public AnonymousBalance getAnonymousGold(String ownerId) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ownerId", ownerId);
		// Stays null when UnInitiateException is caught, in the same way as getGoldSummary.
		AnonymousBalance result = null;
		try {
			String re = requestWebService(ANONYMOUS_URL, GsonUtil.toJson(map));
			result = GsonUtil.parseMessage(re, AnonymousBalance.class);
		} catch (UnInitiateException e) {
			e.printStackTrace();
		}

		return result;
	}
}
