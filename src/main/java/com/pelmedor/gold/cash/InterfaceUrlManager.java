/*
 * Builds the service URLs used by the cash and trade tasks. Each method reads a base address from
 * AddressConfig under a key on every call and appends a fixed service path, so a changed base
 * address takes effect at the next call.
 */
package com.pelmedor.gold.cash;

import com.jh.common.app.application.AddressConfig;

public class InterfaceUrlManager {

	/**
	 * 添加银行账户
	 */
	public static String ADDWITHDRAWACCOUNT() {
		return AddressConfig.getInstance().getAddress("GoldAddress") + "Pelmedor.AMP.FSP.SV.ExchangeSV.svc/BindChargeAccount";
	}


	/**
	 * 获取提现账号列表
	 */
	public static String GETWITHDRAWACCOUNTS() {
		return AddressConfig.getInstance().getAddress("GoldAddress") + "Pelmedor.AMP.FSP.SV.ExchangeSV.svc/GetWithdrawAccounts";
	}


	/**
	 * 提交提现请求
	 */
	public static String APPLYWITHDRAW() {
		return AddressConfig.getInstance().getAddress("GoldAddress") + "Pelmedor.AMP.FSP.SV.ExchangeSV.svc/ApplyWithdraw";
	}
	
	/**
	 * 删除账户
	 */
	public static String DELETEACCOUNT() {
		return AddressConfig.getInstance().getAddress("GoldAddress") + "Pelmedor.AMP.FSP.SV.ExchangeSV.svc/DeleteChargeAccount";
	}

	/**
	 * 获取未领取的金点列表
	 */

	public static String GETNOUSEREARN() {
		return AddressConfig.getInstance().getAddress("GoldAddress") + "Pelmedor.AMP.FSP.SV.GoldEarnerSV.svc/GetNoUsedEarners";
	}

    /**
     * Unlike the other methods, this one reads its base under the "GameAddress" key and points at
     * a game service rather than the gold services.
     */
    public static String GETNOUSEREARN_NEW() {
        return AddressConfig.getInstance().getAddress("GameAddress") + "Pelmedor.AMP.Game.BP.GameBP.svc/GetNoPlayedGames";
    }

	/**
	 * 获取交易明细列表
	 */
	public static String GETTRADEDETAIL() {
		return AddressConfig.getInstance().getAddress("GoldAddress") +"Pelmedor.AMP.FSP.SV.GoldAccountSV.svc/GetTradeDetail";
	}

	/**
	 * 获取月份交易
	 */
	public static String GETMONTHTRADES() {
		return AddressConfig.getInstance().getAddress("GoldAddress") + "Pelmedor.AMP.FSP.SV.GoldAccountSV.svc/GetMonthTrades";
	}
}
