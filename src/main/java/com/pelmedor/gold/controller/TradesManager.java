/*
 * Fetches the current user's trade history: a page of trade details within a time range, and
 * per-month trade summaries for a number of months ending at a given month. It follows the same
 * pattern as the cash tasks. getInstance keeps a context, a task is built on the instance, and an
 * exec method runs it through BaseActivity.executeExclude. The task's doTask sends a map body
 * serialised by GsonUtil.format and keeps the parsed list. Both its success and fail overrides
 * pass that list, possibly null, to its callback.
 */
package com.pelmedor.gold.controller;

import android.content.Context;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;
import com.pelmedor.gold.cash.InterfaceUrlManager;
import com.pelmedor.gold.dto.TradeDetailDTO;
import com.pelmedor.gold.dto.TradeMonthDTO;
import com.pelmedor.gold.dto.TradeMonthDetailDTO;
import com.pelmedor.gold.dto.TradeResDTO;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TradesManager {
    /**
     * Read by both exec methods and cast to BaseActivity, not to the BaseCollectActivity that
     * CashTaskManager uses. A context of another type makes the exec call throw
     * ClassCastException.
     */
    private static Context context;
    private static TradesManager manager;

    private TradesManager(Context context) {
        TradesManager.context = context;

    }

    /**
     * One instance is shared; each call keeps the context passed in, so tasks run on the context
     * from the latest call.
     */
    public static TradesManager getInstance(Context context) {
        if (manager == null) {
            manager = new TradesManager(context);
        } else {
            TradesManager.context = context;
        }
        return manager;

    }

    // 获取明细
    public void execGetTradeDetailTask(GetTradeDetailTask task) {
        ((BaseActivity) context).executeExclude(task);
    }

    // 获取交易月份目录
    public void execGetMonthTradesTask(GetMonthTradesTask task) {
        ((BaseActivity) context).executeExclude(task);
    }

    /**
     * Fetches one page of trade details between fromTime and toTime. fromIndex and count are sent
     * as given, so the task itself does no paging.
     */
    public class GetTradeDetailTask extends BaseTask {
        private IGetTradeDetailCallBack callBack;
        private Date fromTime;
        private Date toTime;
        private int fromIndex;
        private int count;
        private TradeResDTO dto;
        private List<TradeDetailDTO> lists;

        public GetTradeDetailTask(Date fromTime, Date toTime, int fromIndex, int count,
                                  IGetTradeDetailCallBack callBack) {
            this.fromTime = fromTime;
            this.toTime = toTime;
            this.fromIndex = fromIndex;
            this.count = count;
            this.callBack = callBack;
        }

        @Override
        public void doTask() throws JHException {
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("ApplicationContext", ContextDTO.getEncodedString());
            try {
                JHHttpClient webClient = ContextDTO
                        .getWebClient();
                webClient.setConnectTimeout(30000);
                webClient.setRetryTimes(1);
                webClient.setHeaders(headers);
                HashMap<String, Object> temp = new HashMap<String, Object>();
                temp.put("ownerId", ContextDTO.getUserId());
                temp.put("fromTime", fromTime);
                temp.put("toTime", toTime);
                temp.put("fromIndex", fromIndex);
                temp.put("count", count);
                String str = webClient.request(
                        InterfaceUrlManager.GETTRADEDETAIL(), GsonUtil.format(temp));
                dto = GsonUtil.parseMessage(str, TradeResDTO.class);
                // Keeps the data whenever a reply parsed, whatever its code; the month task below
                // also requires code 0.
                if (dto != null) {
                    lists = dto.getData();
                }
            } catch (ContextDTO.UnInitiateException e) {
                e.printStackTrace();
            }

        }

        /**
         * Overrides the JHException form of fail rather than the String form used by the cash
         * tasks. Both paths hand lists to the callback, and lists is null when no data was kept.
         */
        @Override
        public void fail(JHException e) {
            super.fail(e);
            if (callBack != null) {
                callBack.notifyTradeDetail(lists);
            }
        }

        @Override
        public void success() {
            super.success();
            if (callBack != null) {
                callBack.notifyTradeDetail(lists);
            }

        }

    }

    /**
     * Implementations must accept a null list, which both the fail and success paths can pass.
     */
    public interface IGetTradeDetailCallBack {
        public void notifyTradeDetail(List<TradeDetailDTO> lists);
    }

    public interface IGetMonthTradesCallBack {
        public void notifyTradeMonthList(List<TradeMonthDetailDTO> lists);
    }

    /**
     * Fetches trade summaries for a run of months ending at endMonth; endMonth and months are sent
     * as given.
     */
    public class GetMonthTradesTask extends BaseTask {
        private IGetMonthTradesCallBack callBack;
        private Date endMonth;
        private int months;
        private TradeMonthDTO dto;
        private List<TradeMonthDetailDTO> lists;

        public GetMonthTradesTask(Date endMonth, int months, IGetMonthTradesCallBack callBack) {
            this.endMonth = endMonth;
            this.months = months;
            this.callBack = callBack;
        }

        @Override
        public void doTask() throws JHException {
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("ApplicationContext", ContextDTO.getEncodedString());
            try {
                JHHttpClient webClient = ContextDTO.getWebClient();
                webClient.setConnectTimeout(30000);
                webClient.setRetryTimes(1);
                webClient.setHeaders(headers);
                HashMap<String, Object> temp = new HashMap<String, Object>();
                temp.put("ownerId", ContextDTO.getUserId());
                temp.put("endMonth", endMonth);
                temp.put("months", months);
                String str = webClient.request(InterfaceUrlManager.GETMONTHTRADES(),
                        GsonUtil.format(temp));
                dto = GsonUtil.parseMessage(str, TradeMonthDTO.class);
                // A reply with a nonzero code leaves lists null, so the callback gets null both
                // for a server error and for a request that never completed.
                if (dto != null && dto.getCode() == 0) {
                    lists = dto.getData();
                }
            } catch (ContextDTO.UnInitiateException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void fail(JHException e) {
            super.fail(e);
            if (callBack != null) {
                // As in the detail task, success and fail pass the same list, so a null list is
                // the only sign of failure the callback gets.
                callBack.notifyTradeMonthList(lists);
            }
        }

        @Override
        public void success() {
            super.success();
            if (callBack != null) {
                callBack.notifyTradeMonthList(lists);
            }

        }

    }

}
