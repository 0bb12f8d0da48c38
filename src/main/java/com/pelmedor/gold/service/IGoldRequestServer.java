/*
 * Declares the gold back-end calls, one method per request, each taking plain ids or a request DTO
 * and returning a DTO, a list or a boolean. The calls fail in different ways. Most declare a plain
 * Exception. Two of them, submitDeleteAcount and getAcountList, declare nothing. chargeNoPay
 * declares only ContextDTO.UnInitiateException, the exception the tasks catch when they fetch the
 * web client.
 */
package com.pelmedor.gold.service;

import com.jh.common.bean.ContextDTO.UnInitiateException;
import com.pelmedor.gold.dto.BalanceAndRate;
import com.pelmedor.gold.dto.BalanceAndRateDto;
import com.pelmedor.gold.dto.ChangePasswordDto;
import com.pelmedor.gold.dto.ChangePasswordRspDto;
import com.pelmedor.gold.dto.GoldAcountDto;
import com.pelmedor.gold.dto.GoldAcountReqDto;
import com.pelmedor.gold.dto.GoldSummaryDTO;
import com.pelmedor.gold.dto.ReturnInfoDTO;
import com.pelmedor.gold.dto.RotateGoldDto;
import com.pelmedor.gold.dto.RotateTransApplyResDto;
import com.pelmedor.gold.dto.RotateTransDto;
import com.pelmedor.gold.dto.UserIncomeDTO;
import com.pelmedor.gold.dto.WithdrawAccountDTO;
import com.pelmedor.gold.dto.WithdrawDTO;

import java.util.List;

/**
 * The requests of the gold services (income ranking, account summary, withdrawal accounts,
 * trade password, withdrawal, trades, charge options, transfer, charge); GoldService sends them.
 */
public interface IGoldRequestServer {

	public List<UserIncomeDTO> getUserRankInfos(int count, int fromIndex);

	public GoldSummaryDTO getGoldSummary(String userId);

	public BalanceAndRate GetBalanceAndRate(BalanceAndRateDto bankName);

	public List<WithdrawAccountDTO> getAcountList(String userId);

	/**
	 * The result comes back as a ReturnInfoDTO and the call may throw, so a caller must check the
	 * result and also catch the exception.
	 */
	public ReturnInfoDTO submitAddAcount(String userId, String bankName, String acountNum,
			String acountName) throws Exception;

	/**
	 * Reports its outcome only as a boolean and declares no exception.
	 */
	public boolean submitDeleteAcount(String userId, String acountNum);

	public boolean isHasTransCode(String userId) throws Exception;

	public boolean setTransCode(String userId, String newcode) throws Exception;

	public ReturnInfoDTO submitTransApply(WithdrawDTO applyDto) throws Exception;

	public List<GoldAcountDto> GetGoldAcountList(GoldAcountReqDto reqDto) throws Exception;

	public List<RotateGoldDto> GetRotateGoldList(String userid) throws Exception;

	public RotateTransApplyResDto SubmitRotateTransApply(RotateTransDto transDto) throws Exception;

	public ChangePasswordDto ChangePassword(ChangePasswordRspDto rspDto) throws Exception;

	/**
	 * The amount is a whole int and the answer is a String.
	 */
	public String chargeNoPay(String userId, int money) throws UnInitiateException;
}
