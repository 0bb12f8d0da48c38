/*
 * Builds the gold home screen: a pull-to-refresh ranking ListView whose header shows the user's
 * balance, rank, income, site totals, an announcement marquee, and the recharge and cash-out
 * buttons. The host context must be a GoldMainActivity, because every task is handed to its
 * excuteTask and its static userName, userId and photoUrl fields are read. excuteWebTask is the
 * main refresh path: it sets the header for the login state, loads the name and photo, requests
 * the account summary, and shows the cached ranking from RankDao. Further ranking pages arrive on
 * footer pulls through InitIncomeTask, which advances index. Each task's doTask stores its result
 * in fields that success later reads to update the views.
 */
package com.pelmedor.gold.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.common.about.view.PullToRefreshView;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.exception.JHException;
import com.pelmedor.gold.EarnGoldMethodsActivity;
import com.pelmedor.gold.GoldMainActivity;
import com.pelmedor.gold.R;
import com.pelmedor.gold.RechargeActivityNew;
import com.pelmedor.gold.cash.AccountDTO;
import com.pelmedor.gold.cash.AccountsListInfoDTO;
import com.pelmedor.gold.cash.AcountSelectActivityNew;
import com.pelmedor.gold.cash.BundBankAccountActivity;
import com.pelmedor.gold.cash.CashTaskManager;
import com.pelmedor.gold.controller.INotifyGoldMainCallBack;
import com.pelmedor.gold.controller.NewEarnGoldMethodMessageManager;
import com.pelmedor.gold.db.RankDao;
import com.pelmedor.gold.dto.AccountSummaryDTO;
import com.pelmedor.gold.dto.DynamicDTO;
import com.pelmedor.gold.dto.GoldItem;
import com.pelmedor.gold.dto.GoldNumberResDTO;
import com.pelmedor.gold.dto.GoldSummaryDTO;
import com.pelmedor.gold.dto.UserIncomeDTO;
import com.pelmedor.gold.service.GoldService;
import com.pelmedor.gold.service.IGoldRequestServer;
import com.pelmedor.gold.task.RefreshMainGoldNumberTask;
import com.pelmedor.gold.util.EditUtil;
import com.pelmedor.gold.util.NetUtils;
import com.pelmedor.gold.util.ViewUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//我的金币首页view
public class MyGoldView extends LinearLayout implements View.OnClickListener,
        com.jh.common.about.view.PullToRefreshView.OnFooterRefreshListener {

    /**
     * Page size for ranking requests; the server offset is index * DataCount, so the third page
     * (index 2) starts at row 60.
     */
    private static final int DataCount = 30;

    private IGoldRequestServer goldService;

    private TextView tv_balance, tv_rank;

    private TextView tv_todayincome;

    // 充值 提现
    private Button bt_recharge, bt_cash;

    private TextView tv_obtain_gold;

    // 收益排行列表
    private ListView lv_acount;

    private Context context;

    // 公告
    private TextView tv_marquee;

    // 用户赚得金币
    private TextView tv_globaincome;

    // 用户数量
    private TextView tv_usernum;

    private ImageView iv_owner_state;
    private TextView tv_owner_pos, tv_owner_name, tv_owner_golds;

    /**
     * Backing list shared with simpleAdapter; rows are added or cleared here and then shown
     * through notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, Object>> maps;

    private SimpleAdapter simpleAdapter;

    // 提现冻结
    private TextView tv_cash_freeze;
    // 标示分页查询初始值
    private int index = 0;

    /**
     * Indexed by a rank trend plus one, so trend -1 selects acount_down, 0 selects acount_h and 1
     * selects acount_up; any other trend value throws ArrayIndexOutOfBoundsException.
     */
    private int[] images = {R.drawable.acount_down, R.drawable.acount_h, R.drawable.acount_up};

    private View view;

    private ImageView iv_userphoto;

    private RankDao rankDao;

    private RelativeLayout rl_reload;

    private TextView tv_username;

    private LinearLayout addid_ll_income;

    private RelativeLayout addid_islogin_rl, addid_isnotlogin_rl, addid_userself_line;

    // 任务中心红点提示
    private ImageView iv_gold_has_new_items;

    private PullToRefreshView mPullToRefreshView;

    /**
     * attrs is not passed to super; both constructors run the same initView.
     */
    public MyGoldView(Context context, AttributeSet attrs) {
        super(context);
        initView(context);
    }

    public MyGoldView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Asks the login service singleton on every call, so the result follows the current login
     * state rather than the state at construction.
     */
    private boolean isUserLogin() {
        ILoginService iloginService = ILoginService.getIntance();
        boolean isLogin = iloginService.isUserLogin();
        return isLogin;
    }

    /**
     * Order matters here: findViewId must fill the header fields before initLoginOrNotHeadView and
     * the listener setup dereference them, and initData creates goldService and the adapter that
     * every later task relies on.
     */
    private void initView(Context context) {
        this.context = context;
        rankDao = new RankDao(context);
        view = View.inflate(context, R.layout.my_gold_view, null);
        addView(view);

        mPullToRefreshView = (PullToRefreshView) view
                .findViewById(R.id.main_pull_refresh_viewa);
        // Only footer (load-more) refreshing is used; the pull-down refresh is switched off.
        mPullToRefreshView.setNoRefresh(true);
        lv_acount = (ListView) view.findViewById(R.id.lv_acount);
        // Looked up on this layout, which also finds views inside the inflated child.
        rl_reload = (RelativeLayout) findViewById(R.id.rl_reload);
        View imageView = View.inflate(context, R.layout.user_info_view, null);
        // The header is added before initData calls setAdapter, which older ListView versions
        // require.
        lv_acount.addHeaderView(imageView);

        findViewId(imageView);

        initLoginOrNotHeadView();

        addid_ll_income.setOnClickListener(this);
        bt_recharge.setOnClickListener(this);
        bt_cash.setOnClickListener(this);
        tv_obtain_gold.setOnClickListener(this);
        rl_reload.setOnClickListener(this);

        mPullToRefreshView.setOnFooterRefreshListener(this);
        initData();

    }

    // 初始化是否登录头
    private void initLoginOrNotHeadView() {
        // The three views always switch together: the logged-in block and divider are shown and
        // the login prompt hidden, or the other way round.
        if (isUserLogin()) {
            addid_islogin_rl.setVisibility(View.VISIBLE);
            addid_isnotlogin_rl.setVisibility(View.GONE);
            addid_userself_line.setVisibility(View.VISIBLE);
        } else {
            addid_islogin_rl.setVisibility(View.GONE);
            addid_isnotlogin_rl.setVisibility(View.VISIBLE);
            addid_userself_line.setVisibility(View.GONE);
        }
    }

    private void findViewId(View imageView) {
        tv_owner_pos = (TextView) imageView.findViewById(R.id.tv_owner_pos);
        tv_owner_name = (TextView) imageView.findViewById(R.id.tv_owner_name);
        tv_owner_golds = (TextView) imageView.findViewById(R.id.tv_owner_golds);
        iv_owner_state = (ImageView) imageView.findViewById(R.id.iv_owner_state);
        iv_userphoto = (ImageView) imageView.findViewById(R.id.iv_user_header);
        tv_username = (TextView) imageView.findViewById(R.id.tv_user_name);
        tv_balance = (TextView) imageView.findViewById(R.id.tv_user_golds);
        tv_rank = (TextView) imageView.findViewById(R.id.tv_user_grade);
        tv_todayincome = (TextView) imageView.findViewById(R.id.tv_todayincome);
        bt_recharge = (Button) imageView.findViewById(R.id.bt_chongzhi);
        bt_cash = (Button) imageView.findViewById(R.id.bt_tixian);

        tv_marquee = (TextView) imageView.findViewById(R.id.tv_marquee);

        tv_obtain_gold = (TextView) imageView.findViewById(R.id.tv_obtain_gold);

        tv_globaincome = (TextView) imageView.findViewById(R.id.tv_globaincome);
        tv_usernum = (TextView) imageView.findViewById(R.id.tv_usernum);

        tv_cash_freeze = (TextView) imageView.findViewById(R.id.tv_cash_freeze);

        addid_islogin_rl = (RelativeLayout) imageView.findViewById(R.id.addid_islogin_rl);
        addid_isnotlogin_rl = (RelativeLayout) imageView.findViewById(R.id.addid_isnotlogin_rl);

        addid_ll_income = (LinearLayout) imageView.findViewById(R.id.addid_ll_income);

        addid_userself_line = (RelativeLayout) imageView.findViewById(R.id.addid_userself_line);

        // 任务中心红点提示
        iv_gold_has_new_items = (ImageView) imageView.findViewById(R.id.iv_gold_has_new_items);
    }

    private void initData() {

        goldService = new GoldService();

        maps = new ArrayList<HashMap<String, Object>>();
        
    	// Underlines the earn-gold link text through Html markup.
    	tv_obtain_gold.setText(Html.fromHtml("<u>" + 
    			context.getString(R.string.make_gold) + ">></u>"));

        // Each row map's keys bind to the row views in order; "state" holds a drawable resource
        // id, which SimpleAdapter sets on the ImageView as its image.
        simpleAdapter = new SimpleAdapter(context, maps, R.layout.totalincome_item_view,
                new String[]{"grade", "name", "acount", "state"}, new int[]{
                R.id.tv_acount_pos, R.id.tv_acount_name, R.id.tv_acount_golds,
                R.id.iv_acount_state});

        lv_acount.setAdapter(simpleAdapter);

        iv_userphoto.setImageResource(R.drawable.user_header_image);

    }

    /**
     * INVISIBLE rather than GONE keeps the red dot's layout space when there is nothing new.
     */
    public void showNewItemSpot() {
        if (NewEarnGoldMethodMessageManager.getManager(context).showNewEarnSpot()) {
            iv_gold_has_new_items.setVisibility(View.VISIBLE);
        } else {
            iv_gold_has_new_items.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 网络请求
     */
    public void excuteWebTask() {
        // 初始化登入或者未登入
        initLoginOrNotHeadView();

        // Prefers the name cached on GoldMainActivity and falls back to the login service when it
        // is empty; the photo is fetched only for a logged-in user.
        if (isUserLogin()) {
            if (!TextUtils.isEmpty(GoldMainActivity.userName)) {
                tv_username.setText(GoldMainActivity.userName);
                tv_owner_name.setText(GoldMainActivity.userName);
            } else {
                ILoginService iloginService = ILoginService.getIntance();
                String userName = iloginService.getLoginUserName();
                tv_username.setText(userName);
                tv_owner_name.setText(userName);
            }
            excuteTask(new InitPhotoTask());
        }

        notifyViewData();

        // Shows the stored ranking straight away, while InitUserInfoTask from notifyViewData loads
        // the summary.
        excuteTask(new InitCacheTask());
    }

    /**
     * Fails with ClassCastException if the view was built with a context that is not
     * GoldMainActivity.
     */
    private void excuteTask(BaseTask mtask) {
        ((GoldMainActivity) context).excuteTask(mtask);
    }

    // 刷新页面数据展示
    public void notifyViewData() {
        // 刷新个人账户金币总额与返回的用户列表信息
        excuteTask(new InitUserInfoTask());

    }

    // 刷新顶部的金币总数与今日收益
    public void notifyGoldNumber() {
        // Updates only the balance and today's income: M_Item1 goes to tv_balance and M_Item2 to
        // tv_todayincome. A null data item leaves both views unchanged.
        RefreshMainGoldNumberTask task = new RefreshMainGoldNumberTask();
        INotifyGoldMainCallBack callBack = new INotifyGoldMainCallBack() {
            @Override
            public void notifyGoldNumber(GoldNumberResDTO goldNumberResDTO) {
                GoldItem goldItem = goldNumberResDTO.getData();
                if (goldItem != null) {
                    long M_Item1 = goldItem.getM_Item1();
                    long M_Item2 = goldItem.getM_Item2();

                    // Balances of 100000 or more are shown in units of 10000 by integer division,
                    // so 123456 becomes 12 and is shown as the formatted 12 followed by 万+.
                    if (M_Item1 < 100000) {
                        String temp = EditUtil.goldFormat(new StringBuilder(String.valueOf(M_Item1)).toString());
                        tv_balance.setText(temp);
                    } else {
                        String temp =
                                EditUtil.goldFormat(new StringBuilder(String.valueOf(M_Item1 / 10000)).toString());
                        tv_balance.setText(new StringBuilder(String.valueOf(temp)).append("万+").toString());
                    }
                    tv_todayincome.setText(new StringBuilder(String.valueOf(M_Item2)).toString());
                }

            }
        };
        task.setCallBack(callBack);

        ((GoldMainActivity) context).excuteTask(task);

    }

    @Override
    public void onClick(View v) {

        // Views are told apart by reference against the stored fields.
        if (bt_recharge == v) {
            startNewActivity(RechargeActivityNew.class, true);

        } else if (bt_cash == v) {
            // The button stays disabled and the progress view shown until the accounts callback
            // runs, so repeated taps cannot start another lookup.
            bt_cash.setEnabled(false);
            ViewUtil.showProgressView(context, R.string.loading);
            CashTaskManager.GetBundBankAccountsTask accountsTask =
                    CashTaskManager.getInstance((GoldMainActivity) context).new GetBundBankAccountsTask(new CashTaskManager.IGetBundBankAccountsCallBack() {
                        @Override
                        public void doTaskWithAccountsList(AccountsListInfoDTO accountsInfo) {
                            bt_cash.setEnabled(true);
                            ViewUtil.dimissProgressView(context);
                            if (accountsInfo != null) {
                                List<AccountDTO> lists = accountsInfo.getData();
                                // A non-empty account list opens the account chooser with the
                                // whole DTO under "bankinfo"; an empty or null list opens account
                                // binding; a null response only shows a toast.
                                if (lists != null && lists.size() > 0) {
                                    Intent intent =
                                            new Intent(context, AcountSelectActivityNew.class);
                                    intent.putExtra("bankinfo", accountsInfo);
                                    context.startActivity(intent);
                                } else {
                                    startNewActivity(BundBankAccountActivity.class, false);
                                }
                            } else {
                                BaseToastV.getInstance(context).showToastShort("提现账号获取失败");
                            }
                        }
                    });

            CashTaskManager.getInstance((GoldMainActivity) context).execGetBundAccountsTask(accountsTask);
        } else if (tv_obtain_gold == v) {
            startNewActivity(EarnGoldMethodsActivity.class, false);
        } else if (rl_reload == v) {
            // Reruns the summary request; InitUserInfoTask then hides this panel on success or
            // keeps it on failure.
            rl_reload.setVisibility(View.VISIBLE);
            ViewUtil.showProgressView(context, R.string.loading);
            notifyViewData();
        } else if (addid_ll_income == v) {
            // Tapping the income area when not logged in starts the login flow.
            LoginActivity.startLogin(context);
        }

    }

    /**
     * Recharge (isRech true) starts through the host activity with request code 1, so its result
     * returns to GoldMainActivity; other screens start without a result.
     */
    public void startNewActivity(Class<?> cls, boolean isRech) {
        Intent intent = new Intent(context, cls);
        if (isRech)
            ((GoldMainActivity) context).startActivityForResult(intent, 1);
        else
            context.startActivity(intent);
    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Each footer pull fetches the page at the current index.
        excuteTask(new InitIncomeTask());

    }

    // 刷新程序到顶部
    public void fromBack2Top() {
        // Position 0 is the header view, so this scrolls back to the user info.
        lv_acount.setSelection(0);
    }

    /**
     * Replaces the stored ranking with the first page fetched from the server.
     */
    class CacheTask extends BaseTask {

        private List<UserIncomeDTO> incomes;

        CacheTask(List<UserIncomeDTO> incomes) {
            this.incomes = incomes;
        }

        @Override
        public void doTask() throws JHException {
            // Clearing first keeps the table to one page, with no rows left from earlier runs.
            rankDao.cleardb();
            rankDao.add4Batch(incomes);
        }
    }

    /**
     * Loads the locally stored ranking; an empty table is turned into a "localnodata" failure so
     * that fail can show the loading progress view instead.
     */
    class InitCacheTask extends BaseTask {

        private List<UserIncomeDTO> incomeDTOs;

        @Override
        public void doTask() throws JHException {
            incomeDTOs = rankDao.getListInfo();
            if (incomeDTOs == null || incomeDTOs.size() == 0) {
                throw new JHException("localnodata");
            }
        }

        @Override
        public void fail(String message) {
            // Other failure messages are ignored; the summary request still runs.
            if ("localnodata".equalsIgnoreCase(message)) {
                ViewUtil.showProgressView(context, R.string.loading);
            }
        }

        @Override
        public void success() {
            // Cached rows replace whatever the list holds.
            if (incomeDTOs == null || incomeDTOs.size() == 0) {
                return;
            }
            maps.clear();
            notifyListView(incomeDTOs);

        }

    }

    /**
     * Fetches one ranking page from the server, appending to the list or replacing it for the
     * first page.
     */
    class InitIncomeTask extends BaseTask {

        private List<UserIncomeDTO> incomeDTOs;

        @Override
        public void doTask() throws JHException {
            ((GoldMainActivity) context).registerTask();
            // Count is always 30; index 0 gives offset 0, index 1 gives offset 30.
            incomeDTOs = goldService.getUserRankInfos(DataCount, index * DataCount);
        }

        @Override
        public void fail(String arg0) {
            ((GoldMainActivity) context).stopAnimation();
            mPullToRefreshView.onFooterRefreshComplete();
            ((GoldMainActivity) context).showToast(R.string.shouyipaihang_loadfail);
        }

        @Override
        public void success() {
            mPullToRefreshView.onFooterRefreshComplete();
            // An empty page leaves index unchanged, so the next pull asks for the same offset
            // again.
            if (incomeDTOs == null || incomeDTOs.size() == 0) {// 没有更多数据
                ((GoldMainActivity) context).stopAnimation();
                return;
            }

            // Post-increment compares the old value, so only the first successful page clears the
            // list (dropping cached rows shown by InitCacheTask) and is saved through CacheTask;
            // later pages append.
            if (index++ == 0) {
                maps.clear();
                excuteTask(new CacheTask(incomeDTOs));
            }
            notifyListView(incomeDTOs);

            ((GoldMainActivity) context).stopAnimation();
        }

    }

    /**
     * Appends one row map per DTO and never clears, so callers that replace the list clear maps
     * first.
     */
    private void notifyListView(List<UserIncomeDTO> incomes) {

        for (int i = 0; i < incomes.size(); i++) {
            UserIncomeDTO dto = incomes.get(i);
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("grade", dto.getRank());
            map.put("name", EditUtil.nameFormat(dto.getUserName()));
            long acount = dto.getTotalIncome();
            String accont_format = EditUtil.goldFormat(new StringBuilder(String.valueOf(acount)).toString());
            map.put("acount", accont_format);
            // Trend plus one selects the arrow image, as described for images.
            map.put("state", images[dto.getRankTrend() + 1]);
            maps.add(map);
        }

        simpleAdapter.notifyDataSetChanged();
    }

    /**
     * Loads the account summary and the site-wide key/value data shown in the header.
     */
    class InitUserInfoTask extends BaseTask {

        private GoldSummaryDTO summaryDTO;

        private AccountSummaryDTO account;

        private List<DynamicDTO> dynamicDTOs;

        @Override
        public void doTask() throws JHException {

            ((GoldMainActivity) context).registerTask();

            // Uses the id cached on GoldMainActivity, or the login service's id when that is
            // empty.
            String userId = GoldMainActivity.userId;
            if (TextUtils.isEmpty(userId)) {
                ILoginService iloginServiceTask = ILoginService.getIntance();
                userId = iloginServiceTask.getLoginUserId();
            }
            summaryDTO = goldService.getGoldSummary(userId);

            // The summary carries the account in its data and the site values in its extBag.
            account = summaryDTO.getData();
            dynamicDTOs = summaryDTO.getExtBag();

        }

        /**
         * Swaps the list for the reload panel; tapping it calls notifyViewData again.
         */
        @Override
        public void fail(String mes) {
            ((GoldMainActivity) context).stopAnimation();
            rl_reload.setVisibility(View.VISIBLE);
            mPullToRefreshView.setVisibility(View.GONE);
            ((GoldMainActivity) context).showToast(R.string.account_load_fail);
        }

        @Override
        public void success() {
            rl_reload.setVisibility(View.GONE);
            mPullToRefreshView.setVisibility(View.VISIBLE);
            // Account numbers are shown only when the account is present and the user is logged
            // in; the site values below are applied in either case.
            if (account != null && isUserLogin()) {
                long freezCnt = account.getFreezedCount();
                long balance = account.getTotalBalance();
                // Same scaling as notifyGoldNumber: 250000 becomes 25 shown with 万+.
                if (balance < 100000) {
                    String temp = EditUtil.goldFormat(new StringBuilder(String.valueOf(balance)).toString());
                    tv_balance.setText(temp);
                } else {
                    String temp = EditUtil.goldFormat(new StringBuilder(String.valueOf(balance / 10000)).toString());
                    tv_balance.setText(new StringBuilder(String.valueOf(temp)).append(
                            "万+").toString());
                }
                long rank = account.getIncomeRank();
                // 我的排名
                tv_owner_pos.setText(new StringBuilder(String.valueOf(rank)).toString());
                // Ranks of 1000 or more are shown as 999+.
                if (rank < 1000) {
                    tv_rank.setText(new StringBuilder("我的排名   ").append(rank).toString());
                } else {
                    tv_rank.setText("我的排名  999+");
                }
                // 账户冻结金额
				String testCash = EditUtil.goldFormat(new StringBuilder(String
						.valueOf(freezCnt)).toString());
				// When the formatted frozen amount is "0" the label is hidden and emptied;
				// otherwise it shows the amount in gold.
				if("0".equals(testCash))
				{
					tv_cash_freeze.setVisibility(View.GONE);
					tv_cash_freeze.setText("");
				}else{
					tv_cash_freeze.setVisibility(View.VISIBLE);
					tv_cash_freeze.setText(new StringBuilder(
							"提现冻结:")
							.append(
									testCash)
							.append(
									" 金币")
							.toString());
				}
            }


            // A missing extBag is treated as empty, so the loop simply does nothing.
            if (dynamicDTOs == null) {
                dynamicDTOs = new ArrayList<DynamicDTO>();
            }
            // Values are cast to Double for the numeric keys, so a numeric value of another type
            // throws ClassCastException; unknown keys are skipped.
            for (DynamicDTO dto : dynamicDTOs) {
                String key = dto.getKey();
                if ("TotalGold".equals(key)) {
                    int value = ((Double) dto.getValue()).intValue();
                    // The test is greater than 10000, so 10000 is shown in full while 35000
                    // becomes 3 with 万+.
                    if (value > 10000) {
                        tv_globaincome.setText("，共赚得金币数 " + value / 10000 + "万+");
                    } else {
                        tv_globaincome.setText(new StringBuilder("，共赚得金币数 ").append(value).toString());
                    }
                } else if ("TotalUser".equals(key)) {
                    int value = ((Double) dto.getValue()).intValue();

                    if (value > 10000) {
                        tv_usernum.setText("累计用户数" + value / 10000 + "万+");
                    } else {
                        tv_usernum.setText(new StringBuilder("累计用户数 ").append(value).toString());
                    }

                } else if ("TodayIncome".equals(key)) {


                    // 用户登陆后的处理
                    if (isUserLogin()) {
                        // The Double's text, such as "12.0", is what goldFormat receives.
                        Double d = (Double) dto.getValue();
                        String tolatoncome =
                                EditUtil.goldFormat(new StringBuilder().append(d).toString());

                        tv_todayincome.setText(new StringBuilder(String.valueOf(tolatoncome)).toString());
                    }

                } else if ("Dynamic".equals(key)) {
                    String temp = dto.getValue().toString();
                    // setSelected(true) is what lets a marquee TextView scroll without focus.
                    tv_marquee.setText(EditUtil.marqueeFormat(temp));
                    tv_marquee.setSelected(true);
                } else if ("YestodayIncome".equals(key)) {
                    // Yesterday's income goes to the owner row, formatted from the Double's text
                    // like today's income.
                    Double d = (Double) dto.getValue();
                    String tolatoncome =
                            EditUtil.goldFormat(new StringBuilder().append(d).toString());
                    tv_owner_golds.setText(new StringBuilder(String.valueOf(tolatoncome)).toString());

                } else if ("YestodayIncomeTrend".equals(key)) {
                    int value = ((Double) dto.getValue()).intValue();
                    // Same trend-to-arrow mapping as the ranking rows, set as background.
                    iv_owner_state.setBackgroundResource(images[value + 1]);
                }

            }

            ((GoldMainActivity) context).stopAnimation();
        }

    }

    /**
     * Downloads the avatar from GoldMainActivity.photoUrl; an IOException becomes a JHException,
     * and fail does nothing, so the default image from initData remains.
     */
    class InitPhotoTask extends BaseTask {

        private Bitmap bm;

        @Override
        public void doTask() throws JHException {

            try {
                bm = NetUtils.downloadFile(GoldMainActivity.photoUrl);
            } catch (IOException e) {
                e.printStackTrace();
                throw new JHException(e);
            }
        }

        @Override
        public void fail(String message) {
        }

        @Override
        public void success() {
            // A null bitmap also keeps the default image.
            if (bm != null) {
                iv_userphoto.setImageBitmap(bm);
            }
        }

    }

}
