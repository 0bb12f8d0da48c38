/*
 * Builds and drives the gold-coin account screen inside the host activity. It shows the user's
 * balance, today's income and a scrolling message, and switches between an "about gold" web page
 * panel and a grid of ways to earn gold. Every background job is a BaseTask handed to the hosting
 * GoldMainActivity, so the context must be that activity. Each task fills its own fields in
 * doTask, and the views are then updated in success or fail. clickRanking loads either the
 * logged-in user's data or the anonymous gold figures, and clickEarn loads the earn items once.
 * Withdrawal runs as a chain: certification check, then bound-account lookup, then either the
 * account picker or the bind screen.
 */
package com.pelmedor.gold.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.component.Components;
import com.jh.dependencyManage.DependencyManage;
import com.jh.exception.JHException;
import com.jh.paymentcomponentinterface.model.CusTomTable;
import com.jh.util.Base64Util;
import com.jh.util.view.PublicClientWebView;
import com.jinhe.goldappInterface.interfaces.IClickHeyDialogCallBack;
import com.pelmedor.gold.BaseWebContentActivity;
import com.pelmedor.gold.EarnGoldMethodsActivity;
import com.pelmedor.gold.GoldMainActivity;
import com.pelmedor.gold.R;
import com.pelmedor.gold.RechargeActivityNew;
import com.pelmedor.gold.adapter.GoldEarnMethodsAdapter;
import com.pelmedor.gold.cash.AccountDTO;
import com.pelmedor.gold.cash.AccountsListInfoDTO;
import com.pelmedor.gold.cash.AcountSelectActivityNew;
import com.pelmedor.gold.cash.BundBankAccountActivity;
import com.pelmedor.gold.cash.CashTaskManager;
import com.pelmedor.gold.controller.IClickEarnItemCallBack;
import com.pelmedor.gold.controller.IGetEarnItemsCallBack;
import com.pelmedor.gold.controller.INotifyGoldMainCallBack;
import com.pelmedor.gold.controller.LocalAppManager;
import com.pelmedor.gold.controller.NewEarnGoldMethodMessageManager;
import com.pelmedor.gold.db.GoldEarnMethodDBHelper;
import com.pelmedor.gold.db.RankDao;
import com.pelmedor.gold.db.model.AnonymousBalance;
import com.pelmedor.gold.dto.AccountSummaryDTO;
import com.pelmedor.gold.dto.DynamicDTO;
import com.pelmedor.gold.dto.GoldItem;
import com.pelmedor.gold.dto.GoldNumberResDTO;
import com.pelmedor.gold.dto.GoldSummaryDTO;
import com.pelmedor.gold.dto.GoldTuple;
import com.pelmedor.gold.dto.GoldTupleDTO;
import com.pelmedor.gold.dto.UserIncomeDTO;
import com.pelmedor.gold.hey.HeyDialog;
import com.pelmedor.gold.service.GoldService;
import com.pelmedor.gold.service.IGoldRequestServer;
import com.pelmedor.gold.task.GetEarnItemsTask;
import com.pelmedor.gold.task.RefreshMainGoldNumberTask;
import com.pelmedor.gold.task.WapPersonalCertificationTask;
import com.pelmedor.gold.util.EditUtil;
import com.pelmedor.gold.util.NetUtils;
import com.pelmedor.gold.util.ViewUtil;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Handles clicks for the header buttons and links itself; each listener is registered in initView.
 * Many methods cast the stored context to GoldMainActivity, so embedding this view in any other
 * activity throws ClassCastException.
 */
public class MyGoldViewNew extends LinearLayout implements View.OnClickListener
{

    /**
     * Result code from the certification task that lets withdrawal go on to the bound-account
     * check; any other code shows the certification dialog instead.
     */
    private static final int CODE_PASS = 4;

    private View view;

    private Button bt_recharge;

    private Button bt_cash;

    private ImageView iv_userphoto;

    private TextView tv_username;

    private TextView tv_balance;

    private TextView tv_todayincome;

    private TextView tv_marquee;

    private TextView tv_obtain_gold;

    private RelativeLayout addid_isnotlogin_rl;

    private RelativeLayout addid_islogin_rl;

    private LinearLayout addid_ll_income;

    private LinearLayout ll_income;

    private IGoldRequestServer goldService;

    private ProgressBar progressBar;

    /**
     * Page counter for the income ranking: each page holds 30 rows fetched at offset index * 30,
     * so index 2 requests rows 60 to 89. The first successful page resets maps and refreshes the
     * local cache.
     */
    private int index = 0;

    private RelativeLayout rl_reload;

    /**
     * Ranking rows built by notifyListView, each a map with the keys grade, name, acount and
     * state. Rows accumulate across pages and are cleared only when the first page loads.
     */
    private ArrayList<HashMap<String, Object>> maps;

    /**
     * Indexed by a row's rank trend plus one: trend -1 selects acount_down, 0 selects acount_h and
     * 1 selects acount_up. A trend outside -1..1 would index past the array.
     */
    private int[] images = { R.drawable.acount_down, R.drawable.acount_h,
            R.drawable.acount_up };

    private Context context;

    private TipRadioButtonLayout mygoldview_radio_layout;

    private LinearLayout mygoldview_ll_earn;

    private RankDao rankDao;

    private RelativeLayout mygoldview_ll_rank;

    /**
     * Created on the thread that builds the view; it is used only to post the delayed HeyDialog
     * runnable in initAdapter, and no messages are sent to it.
     */
    private Handler handler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {

        }
    };

    private GridView earn_methods_gold_gv;

    private RelativeLayout rl_reload_earn;

    private GoldEarnMethodsAdapter adapter;

    /**
     * Earn-items task, created on the first clickEarn. While it is non-null, later tab clicks
     * start nothing; the reload area runs this same instance again.
     */
    private GetEarnItemsTask task;

    private ImageView iv_gold_has_new_items;

    /**
     * Earn-method items shared by the task callbacks and initAdapter. It holds the network list,
     * or the previous or database list, then has the local items merged in and the ad entries
     * filtered out.
     */
    private List<GoldTupleDTO> data;

    private PublicClientWebView webView;

    private TextView tv_cash_freeze;

    /**
     * Frozen gold count saved by the last InitUserInfoTask success; notifyGoldNumber adds it to
     * the refreshed total. It stays 0 until user info has loaded.
     */
    private long mFreezCnt;

    private Button zhixiaobt;

    public MyGoldViewNew(Context context)
    {
        super(context);
        initView(context);
    }

    /**
     * Constructor used when the view is inflated from XML; it builds the same content as the
     * one-argument constructor.
     */
    public MyGoldViewNew(Context context, AttributeSet attr)
    {
        super(context);
        initView(context);
    }

    private boolean isUserLogin()
    {
        return ILoginService.getIntance().isUserLogin();
    }

    /**
     * Order matters here. findViewId must run before initLoginOrNotHeadView, the click wiring and
     * initData, because all three dereference the fields it assigns. initData also needs the radio
     * layout that is set up first.
     */
    private void initView(Context context)
    {
        this.context = context;
        rankDao = new RankDao(context);
        view = View.inflate(context, R.layout.user_info_view_new, null);
        addView(view);
        mygoldview_radio_layout = (TipRadioButtonLayout) view
                .findViewById(R.id.mygoldview_radio_layout);
        mygoldview_radio_layout.setLeftText("金币是什么");
        mygoldview_radio_layout.setLeftTipVisibility(View.GONE);
        mygoldview_radio_layout.setRightText("赚金币");
        // The right tab shows the earn panel and triggers clickEarn; the left tab shows the
        // rank/web panel. Both panels are looked up just below, and that happens before any click
        // can arrive.
        mygoldview_radio_layout
                .setOnClickRadioListener(new TipRadioButtonLayout.OnClickRadioListener()
                {

                    @Override
                    public void onClickRightEvent()
                    {
                        mygoldview_ll_earn.setVisibility(View.VISIBLE);
                        mygoldview_ll_rank.setVisibility(View.GONE);
                        clickEarn();
                    }

                    @Override
                    public void onClickLeftEvent()
                    {
                        mygoldview_ll_earn.setVisibility(View.GONE);
                        mygoldview_ll_rank.setVisibility(View.VISIBLE);
                    }
                });

        mygoldview_ll_rank = (RelativeLayout) view
                .findViewById(R.id.mygoldview_ll_rank);
        mygoldview_ll_earn = (LinearLayout) view
                .findViewById(R.id.mygoldview_ll_earn);

        earn_methods_gold_gv = (GridView) view
                .findViewById(R.id.earn_methods_gold_gv);
        rl_reload = (RelativeLayout) view.findViewById(R.id.rl_reload);
        rl_reload_earn = (RelativeLayout) view
                .findViewById(R.id.rl_reload_earn);

        findViewId();
        initLoginOrNotHeadView();

        addid_ll_income.setOnClickListener(this);
        ll_income.setOnClickListener(this);
        bt_recharge.setOnClickListener(this);
        bt_cash.setOnClickListener(this);
        tv_obtain_gold.setOnClickListener(this);
        initData();
    }

    /**
     * Always shows the logged-in header and hides the not-logged-in one, whatever the login state.
     * Login-dependent text is set separately in clickRanking.
     */
    public void initLoginOrNotHeadView()
    {
        addid_islogin_rl.setVisibility(View.VISIBLE);
        addid_isnotlogin_rl.setVisibility(View.GONE);
    }

    private void findViewId()
    {
        iv_userphoto = (ImageView) view.findViewById(R.id.iv_user_header);
        tv_username = (TextView) view.findViewById(R.id.tv_user_name);
        tv_balance = (TextView) view.findViewById(R.id.tv_user_golds);
        tv_todayincome = (TextView) view.findViewById(R.id.tv_todayincome);
        bt_recharge = (Button) view.findViewById(R.id.bt_chongzhi);
        bt_cash = (Button) view.findViewById(R.id.bt_tixian);
        tv_marquee = (TextView) view.findViewById(R.id.tv_marquee);
        tv_obtain_gold = (TextView) view.findViewById(R.id.tv_obtain_gold);
        tv_cash_freeze = (TextView) view.findViewById(R.id.tv_cash_freeze);
        addid_islogin_rl = (RelativeLayout) view
                .findViewById(R.id.addid_islogin_rl);
        addid_isnotlogin_rl = (RelativeLayout) view
                .findViewById(R.id.addid_isnotlogin_rl);
        addid_ll_income = (LinearLayout) view
                .findViewById(R.id.addid_ll_income);
        ll_income = (LinearLayout) view.findViewById(R.id.ll_income);
        iv_gold_has_new_items = (ImageView) view
                .findViewById(R.id.iv_gold_has_new_items);
        webView = (PublicClientWebView) view
                .findViewById(R.id.mygold_goldwebview);
        zhixiaobt = (Button) view.findViewById(R.id.zhixiaobt);
        progressBar = (ProgressBar) view.findViewById(R.id.webProgress);
    }

    private void initData()
    {
        goldService = new GoldService();
        maps = new ArrayList<HashMap<String, Object>>();
        // Wraps the make_gold string plus ">>" in <u> tags so it renders as an underlined link.
        tv_obtain_gold.setText(Html.fromHtml("<u>" + context.getString(R.string.make_gold) + ">></u>"));
        iv_userphoto.setImageResource(R.drawable.user_header_image);

        showNewItemSpot();
    }

    /**
     * Refreshes the grid if its adapter exists. It then shows the earn tab's tip only when the
     * manager returns a non-null, non-empty list of unused earn items, and hides it on null or
     * empty.
     */
    public void showNewItemSpot()
    {
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }

        if (NewEarnGoldMethodMessageManager.getManager(context)
                .getNoUserEarns() != null
                && NewEarnGoldMethodMessageManager.getManager(context)
                        .getNoUserEarns().size() > 0)
        {
            mygoldview_radio_layout.setRightTipVisibility(VISIBLE);
        }
        else
        {
            mygoldview_radio_layout.setRightTipVisibility(GONE);
        }
    }

    /**
     * Entry point used to refresh the screen; it simply reruns clickRanking.
     */
    public void excuteWebTask()
    {
        clickRanking();
    }

    /**
     * Fills the header from the current login state. For a logged-in user the name comes from
     * GoldMainActivity.userName, or from the login service when that is empty, and the photo and
     * account tasks are started. Otherwise it shows "请登录" and loads the anonymous gold figures. It
     * then configures the web view and the direct-sale button again and reloads the gold address
     * plus "Pay/About" on every call.
     */
    public void clickRanking()
    {
        initLoginOrNotHeadView();
        if (isUserLogin())
        {
            if (!TextUtils.isEmpty(GoldMainActivity.userName))
            {
                tv_username.setText(GoldMainActivity.userName);
            }
            else
            {
                String username = ILoginService.getIntance().getLoginUserName();
                tv_username.setText(username);
            }
            excuteTask(new InitPhotoTask());
            notifyViewData();
        }
        else
        {
            tv_username.setText("请登录");
            excuteTask(new InitAnonymousGold());
        }

        webView.setWebViewClient(new WebViewClient()
        {
            // Loads every followed link inside this same WebView and returns true, so no external
            // browser opens.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                // The progress bar is shown when a page starts and hidden when it finishes;
                // meanwhile the chrome client sets it to the reported 0–100 progress.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                progressBar.setVisibility(View.GONE);
            }

        });

        webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                progressBar.setProgress(newProgress);
            }
        });

        System.out
                .println("url:" + AddressConfig.getInstance().getGoldAddress()
                        + "Pay/About");
        webView.loadUrl(AddressConfig.getInstance().getGoldAddress()
                + "Pay/About");

        zhixiaobt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // When the normal-web component is present, it wraps the ads-wall URL and the
                // title "厂家直营" in a CusTomTable. It then calls
                // NormalWebActivity.startNormalActivity(Context, CusTomTable) by reflection
                // through DependencyManage. If the class lookup yields null, the click does
                // nothing; without the component it shows a toast instead.
                if (Components.hasNormalWeb())
                {
                    CusTomTable cusTomTable = new CusTomTable();
                    cusTomTable.setHrefUrl(getAdsWallUrl());
                    cusTomTable.setName("厂家直营");

                    Class<?> c = DependencyManage
                            .newInstance()
                            .getClass(
                                    "com.jh.normalwebcomponent.NormalWebActivity");
                    if (c != null)
                    {
                        Method startNormalActivity = DependencyManage
                                .newInstance()
                                .getMethod(
                                        "com.jh.normalwebcomponent.NormalWebActivity",
                                        "startNormalActivity", Context.class,
                                        CusTomTable.class);
                        DependencyManage.newInstance().execute(c,
                                startNormalActivity, context, cusTomTable);
                    }
                }
                else
                {
                    BaseToastV.getInstance(AppSystem.getInstance().getContext())
                    .showToastShort("没有集成相关组件");
                }
            }
        });
    }

    /**
     * All tasks run through the host activity, which requires the context to be a
     * GoldMainActivity.
     */
    private void excuteTask(BaseTask task)
    {
        ((GoldMainActivity) context).excuteTask(task);
    }

    public void notifyViewData()
    {
        excuteTask(new InitUserInfoTask());
    }

    /**
     * Refreshes only the balance and today's income. The callback takes M_Item1 as the total and
     * adds mFreezCnt to it, and takes M_Item2 as today's income. A null data payload leaves the
     * views unchanged.
     */
    public void notifyGoldNumber()
    {

        RefreshMainGoldNumberTask task = new RefreshMainGoldNumberTask();

        task.setCallBack(new INotifyGoldMainCallBack()
        {
            @Override
            public void notifyGoldNumber(GoldNumberResDTO dto)
            {
                GoldItem data = dto.getData();
                if (data != null)
                {
                    long goldTotal = data.getM_Item1();
                    goldTotal += mFreezCnt;
                    long goldTadayInCome = data.getM_Item2();

                    // Totals below 100000 are formatted in full. Larger totals are divided by
                    // 10000 with truncation and get "万+" appended, so 129999 formats "12" and
                    // displays it followed by 万+.
                    if (goldTotal < 100000L)
                    {
                        String text = EditUtil.goldFormat(goldTotal + "");
                        tv_balance.setText(text);
                    }
                    else
                    {
                        String text = EditUtil.goldFormat((goldTotal / 10000)
                                + "");
                        tv_balance.setText(text + "万+");
                    }

                    tv_todayincome.setText(goldTadayInCome + "");

                }
            }

        });

        ((GoldMainActivity) context).excuteTask(task);

    }

    @Override
    public void onClick(View v)
    {
        if (bt_recharge == v)
        {
            if (!isUserLogin())
            {
                gotoLogin();
            }
            else
            {
                startNewActivity(RechargeActivityNew.class, true);
            }
        }
        else if (bt_cash == v)
        {
            if (!isUserLogin())
            {
                gotoLogin();
            }
            else
            {
                // The cash button stays disabled and a progress view stays up until the
                // certification callback re-enables it. This blocks repeat taps from starting
                // parallel checks.
                bt_cash.setEnabled(false);
                checkPersonalCertification();
                ViewUtil.showProgressView(context, R.string.loading);
            }
        }
        else if (tv_obtain_gold == v)
        {
            if (!isUserLogin())
            {
                gotoLogin();
            }
            else
            {
                startNewActivity(EarnGoldMethodsActivity.class, false);
            }
        }

        else if (addid_ll_income == v)
        {
            gotoLogin();
        }
        else if (ll_income == v)
        {
            if (!isUserLogin())
            {
                gotoLogin();
            }
        }
    }

    /**
     * 检测是否存在绑定过的提现账号
     */
    private void checkUserBundAccounts()
    {
        // Fetches the user's bound withdrawal accounts through CashTaskManager; the task is an
        // inner class, so it is created through the manager instance. The callback re-enables the
        // cash button first. A non-empty account list opens the account picker with the whole dto
        // under the extra "bankinfo". A null or empty list opens the bind-account screen, and a
        // null dto shows a failure toast.
        CashTaskManager.getInstance((GoldMainActivity) context)
                .execGetBundAccountsTask(
                        CashTaskManager.getInstance(
                                (GoldMainActivity) context).new GetBundBankAccountsTask(
                                new CashTaskManager.IGetBundBankAccountsCallBack()
                                {

                                    @Override
                                    public void doTaskWithAccountsList(
                                            AccountsListInfoDTO dto)
                                    {
                                        bt_cash.setEnabled(true);
                                        if (dto != null)
                                        {
                                            List<AccountDTO> data = dto
                                                    .getData();
                                            if (data != null && data.size() > 0)
                                            {
                                                Intent intent = new Intent(
                                                        context,
                                                        AcountSelectActivityNew.class);
                                                intent.putExtra("bankinfo", dto);
                                                context.startActivity(intent);
                                            }
                                            else
                                            {
                                                startNewActivity(
                                                        BundBankAccountActivity.class,
                                                        false);
                                            }
                                        }
                                        else
                                        {
                                            BaseToastV
                                                    .getInstance(context)
                                                    .showToastShort(
                                                            "提现账号获取失败");
                                        }
                                    }
                                }));
    }

    /**
     * Runs the certification task. Its callback re-enables the cash button and closes the progress
     * view before branching: CODE_PASS continues to the account check. Any other code shows the
     * certification dialog, but only while the hosting BaseActivity is not destroyed, because a
     * dialog cannot be shown for a finished activity's window.
     */
    private void checkPersonalCertification()
    {
        ((GoldMainActivity) context)
                .excuteTask(new WapPersonalCertificationTask(context,
                        new WapPersonalCertificationTask.IPersonalCertificationCallback()
                        {

                            @Override
                            public void personalCertification(int code)
                            {
                                bt_cash.setEnabled(true);
                                ViewUtil.dimissProgressView(context);
                                if (code == CODE_PASS)
                                {
                                    checkUserBundAccounts();
                                }
                                else
                                {
                                    // This local shadows the field and comes from
                                    // View.getContext(). It is the activity the view is attached
                                    // to, checked here for BaseActivity.
                                    Context context = getContext();
                                    if (context instanceof BaseActivity)
                                    {
                                        if (!((BaseActivity) context)
                                                .isDestory())
                                        {
                                            createPersonalCertificationDialog()
                                                    .show();
                                        }
                                    }
                                }
                            }
                        }));
    }

    /**
     * Ignores a null or empty URL; otherwise it hands the URL to any app that handles ACTION_VIEW.
     */
    private void startBrowser(String url)
    {
        if (!TextUtils.isEmpty(url))
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        }
    }

    /**
     * Cancel just dismisses the dialog. Confirm opens the browser at the CssAddress base plus the
     * certification start page, passing the login user id Base64-encoded from its default-charset
     * bytes as userId.
     */
    private AlertDialog createPersonalCertificationDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("实名认证消息");
        builder.setMessage("您当前的操作需要先进行实名认证");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                startBrowser(AddressConfig.getInstance().getAddress(
                        "CssAddress")
                        + "WapPersonalCertification/Wap_Start.htm?userId="
                        + Base64Util.encode(ILoginService.getIntance()
                                .getLoginUserId().getBytes()));
            }
        });
        AlertDialog dialog = builder.create();
        return dialog;
    }

    private void gotoLogin()
    {
        LoginActivity.startLogin(context);
    }

    /**
     * 加载赚金币方式列表
     */
    private void clickEarn()
    {
        // Loads the earn items at most once: only the first call creates and runs the task, and
        // later tab switches keep the grid already built. Both callbacks finish in initAdapter.
        if (task == null)
        {
            task = new GetEarnItemsTask(context);

            task.setCallBack(new IGetEarnItemsCallBack()
            {

                @Override
                public void initItemsData(GoldTuple dto)
                {
                    // A successful fetch replaces data with the network list; initAdapter then
                    // decides whether to trust it or fall back to the database.
                    data = dto.getData();
                    initAdapter(task);
                }

                @Override
                public void getItemsFail()
                {
                    // On failure it keeps any earlier list, or starts an empty one, so initAdapter
                    // reads the database copy when nothing usable is present.
                    if (data == null)
                    {
                        data = new ArrayList<GoldTupleDTO>();
                    }
                    initAdapter(task);
                }
            });
            excuteTask(task);
        }
    }

    /**
     * Non-empty network data gets the local user earn items appended and the merged list is saved
     * to the database; otherwise the saved items are read back. If the result is still null or
     * empty, the reload area is shown. Otherwise the list is filtered and bound to the grid. For a
     * user who is not logged in, the hey dialog is scheduled as well.
     */
    private void initAdapter(final GetEarnItemsTask task)
    {
        if (data != null && data.size() > 0)
        {
            data.addAll(LocalAppManager.getUserEarnMethodItems());
            GoldEarnMethodDBHelper.getInstance().insertItems(data);
        }
        else
        {// data没有从网络获取
            data = GoldEarnMethodDBHelper.getInstance().getAllWebApp();
        }
        if (data == null || data.size() == 0)
        {
            rl_reload_earn.setVisibility(View.VISIBLE);
            earn_methods_gold_gv.setVisibility(View.GONE);
            rl_reload_earn.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    ((BaseCollectActivity) context).excuteTask(task);
                }
            });
        }
        else
        {
            data = filterGoldTuple(data);
            earn_methods_gold_gv.setVisibility(View.VISIBLE);
            rl_reload_earn.setVisibility(View.GONE);

            adapter = new GoldEarnMethodsAdapter(data, context);
            adapter.setCallBack(new IClickEarnItemCallBack()
            {

                @Override
                public void doClickTask(String hrefUrl, String webName,
                        String code)
                {
                    // Login is checked at click time rather than when the adapter is built, so a
                    // user who logs in later can open items without rebuilding the grid.
                    if (ILoginService.getIntance().isUserLogin())
                    {
                        initClickTask(hrefUrl, webName, code);
                    }
                    else
                    {
                        LoginActivity.startLogin(context);
                    }
                }
            });

            earn_methods_gold_gv.setAdapter(adapter);
            if (!ILoginService.getIntance().isUserLogin())
            {
                // Waits 1000 ms and checks the network only when the runnable runs; with no
                // connection the dialog is skipped.
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (NetUtils.isNetworkConnected(context))
                        {
                            showHeyDialog();
                        }
                    }
                }, 1000);
            }
        }
    }

    /**
     * 没有广告组件时，过滤掉广告红包、广告墙和开奖通知项
     */
    private List<GoldTupleDTO> filterGoldTuple(List<GoldTupleDTO> data2)
    {
        List<GoldTupleDTO> result = new ArrayList<GoldTupleDTO>();
        result.addAll(data2);

        for (GoldTupleDTO goldTupleDTO : data2)
        {
            String code = goldTupleDTO.getM_Item1();
            if ("AdRedPaper".equalsIgnoreCase(code)
                    || "AdWall".equalsIgnoreCase(code)
                    || "LotteryInfo".equalsIgnoreCase(code))
            {
                if (!Components.hasAdvertisement())
                {
                    result.remove(goldTupleDTO);
                }
            }
        }
        return result;
    }

    /**
     * Shows the hey dialog; its callback sends the user to the login screen.
     */
    private void showHeyDialog()
    {
        HeyDialog dialog = new HeyDialog(context);
        dialog.setCallBack(new IClickHeyDialogCallBack()
        {

            @Override
            public void gotoLoginTask()
            {
                LoginActivity.startLogin(context);
            }
        });
        dialog.showHeyDialog();
    }

    public void fromBack2Top()
    {

    }

    /**
     * A non-empty hrefUrl opens the item as a web page. Otherwise webName is taken as the full
     * class name of an activity to start.
     */
    private void initClickTask(String hrefUrl, String webName, String code)
    {
        if (!TextUtils.isEmpty(hrefUrl))
        {
            startIUAppActivity(hrefUrl, webName, code);
        }
        else
        {
            startUserAppActivity(webName);
        }
    }

    /** 打开URL对应的应用 **/
    private void startIUAppActivity(String hrefUrl, String webName, String code)
    {
        startActivity(hrefUrl, webName, code);
    }

    private void startActivity(String hrefUrl, String webName, String code)
    {
        Intent intent = new Intent(context, BaseWebContentActivity.class);
        String url = hrefUrl + "?appId="
                + (AppSystem.getInstance().getAppId());
        if (code != null && code.equalsIgnoreCase("LotteryInfo"))
        {
            url += "&sessionId=" + ContextDTO.getCurrentSessionId() + "&deviceId="
                    + ((TelephonyManager) context
                            .getSystemService(Context.TELEPHONY_SERVICE))
                            .getDeviceId();
            intent.putExtra("from", "fromLottery");
        }
        intent.putExtra("url", url);
        intent.putExtra("name", webName);
        intent.putExtra("code", code);
        context.startActivity(intent);
    }

    /** 打开自己开发的类名对应的应用 **/
    private void startUserAppActivity(String webName)
    {
        // An empty webName does nothing. A class name that no manifest entry matches makes
        // startActivity throw ActivityNotFoundException.
        if (!TextUtils.isEmpty(webName))
        {
            // 要启动的activity的包名加类名全名
            String className = webName;
            Intent intent = new Intent();
            intent.setClassName(context, className);
            context.startActivity(intent);
        }
    }

    /**
     * With isRech set, the host activity starts the screen for result with request code 1, so the
     * result returns to GoldMainActivity; otherwise it starts normally.
     */
    public void startNewActivity(Class<?> cls, boolean isRech)
    {
        Intent i = new Intent(context, cls);
        if (isRech)
        {
            ((GoldMainActivity) context).startActivityForResult(i, 1);
        }
        else
        {
            context.startActivity(i);
        }
    }

    /**
     * 刷新收益排名
     * 
     * @param incomeDTOs
     */
    private void notifyListView(List<UserIncomeDTO> incomeDTOs)
    {
        if (incomeDTOs == null)
        {
            incomeDTOs = new ArrayList<UserIncomeDTO>();
        }

        for (int i = 0; i < incomeDTOs.size(); i++)
        {
            UserIncomeDTO incomeDTO = incomeDTOs.get(i);
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("grade", incomeDTO.getRank());
            map.put("name", EditUtil.nameFormat(incomeDTO.getUserName()));
            long income = incomeDTO.getTotalIncome();
            map.put("acount", EditUtil.goldFormat(income + ""));
            map.put("state", images[incomeDTO.getRankTrend() + 1]);
            maps.add(map);
        }

        if (incomeDTOs.size() == 0)
        {
            rl_reload.setVisibility(View.VISIBLE);
            rl_reload.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ViewUtil.showProgressView(context, R.string.loading);
                    clickRanking();
                }
            });
        }
        else
        {
            rl_reload.setVisibility(View.GONE);
        }
    }

    /** 异步线程加载用户收益数据 **/
    class InitIncomeTask extends BaseTask
    {

        private List<UserIncomeDTO> incomeDTOs;

        @Override
        public void doTask() throws JHException
        {
            if (!NetUtils.isNetworkConnected(context))
            {
                throw new JHException("net do not work!!!");
            }
            ((GoldMainActivity) context).registerTask();
            // Requests 30 rows starting at index * 30, for example offset 0 for the first page and
            // 30 for the second.
            incomeDTOs = goldService.getUserRankInfos(30,
                    (index * 30));
        }

        @Override
        public void fail(String errorMessage)
        {
            ((GoldMainActivity) context).stopAnimation();
            if (incomeDTOs == null || incomeDTOs.size() == 0)
            {
                ((GoldMainActivity) context).stopAnimation();
            }
            else
            {
                ((GoldMainActivity) context)
                        .showToast(R.string.shouyipaihang_loadfail);
            }
        }

        @Override
        public void success()
        {
            if (incomeDTOs != null && incomeDTOs.size() != 0)
            {
                // The post-increment compares the old value, so only the first successful page,
                // where index goes from 0 to 1, clears maps and rewrites the cache.
                if (index++ == 0)
                {
                    maps.clear();
                    excuteTask(new CacheTask(incomeDTOs));
                }
                notifyListView(incomeDTOs);
                ((GoldMainActivity) context).stopAnimation();
            }
            else
            {
                ((GoldMainActivity) context).stopAnimation();
            }
        }
    }

    /**
     * Replaces the cached ranking: the old rows are cleared first and then the new list is written
     * in one batch, so pages are never mixed.
     */
    class CacheTask extends BaseTask
    {
        private List<UserIncomeDTO> incomes;

        CacheTask(List<UserIncomeDTO> incomes)
        {
            this.incomes = incomes;
        }

        @Override
        public void doTask() throws JHException
        {
            rankDao.cleardb();
            rankDao.add4Batch(incomes);
        }
    }

    /**
     * Reads the cached ranking. An empty cache raises "localnodata", and fail then shows a loading
     * view. Both outcomes pass the list, possibly null, to notifyListView, which shows either the
     * rows or the reload area.
     */
    class InitCacheTask extends BaseTask
    {
        private List<UserIncomeDTO> incomeDTOs;

        @Override
        public void doTask() throws JHException
        {
            incomeDTOs = rankDao.getListInfo();
            if (incomeDTOs == null || incomeDTOs.size() == 0)
            {
                throw new JHException("localnodata");
            }
        }

        @Override
        public void success()
        {
            notifyListView(incomeDTOs);
        }

        @Override
        public void fail(String errorMessage)
        {
            if ("localnodata".equalsIgnoreCase(errorMessage))
            {
                ViewUtil.showProgressView(context, R.string.loading);
            }
            notifyListView(incomeDTOs);
        }
    }

    /** 异步加载用户的金币收益和总资产 **/
    class InitUserInfoTask extends BaseTask
    {
        private List<DynamicDTO> dynamicDTOs;

        private AccountSummaryDTO account;

        private GoldSummaryDTO summaryDTO;

        @Override
        public void doTask() throws JHException
        {
            ((GoldMainActivity) context).registerTask();
            String id = GoldMainActivity.userId;
            if (TextUtils.isEmpty(id))
            {
                id = ILoginService.getIntance().getLoginUserId();
            }
            summaryDTO = goldService.getGoldSummary(id);
            account = summaryDTO.getData();
            dynamicDTOs = summaryDTO.getExtBag();
        }

        @Override
        public void fail(String errorMessage)
        {
            ((GoldMainActivity) context).stopAnimation();
            ((GoldMainActivity) context).showToast(R.string.account_load_fail);
        }

        @Override
        public void success()
        {
            rl_reload.setVisibility(View.GONE);
            if (account != null)
            {
                if (isUserLogin())
                {
                    // 总金币
                    long balance = account.getTotalBalance();

                    long freezCnt = account.getFreezedCount();

                    // Saved so that a later notifyGoldNumber adds the frozen amount to the
                    // refreshed total.
                    mFreezCnt = freezCnt;

                    // 收益排名
                    account.getIncomeRank();
                    // Same display rule as notifyGoldNumber: full value below 100000, otherwise
                    // the value divided by 10000 plus "万+". 250000 displays the formatted "25"
                    // followed by 万+.
                    if (balance < 100000L)
                    {
                        String text = EditUtil.goldFormat(balance + "");
                        tv_balance.setText(text);
                    }
                    else
                    {
                        String text = EditUtil.goldFormat((balance / 10000)
                                + "");
                        tv_balance.setText(text + "万+");
                    }

                    String text = EditUtil.goldFormat(freezCnt + "");
                    // The freeze line is hidden when the formatted count is "0", as for a count of
                    // 0, and otherwise reads "提现冻结:" plus the amount plus " 金币".
                    if ("0".equals(text))
                    {
                        tv_cash_freeze.setVisibility(View.GONE);
                        tv_cash_freeze.setText("");
                    }
                    else
                    {
                        tv_cash_freeze.setVisibility(View.VISIBLE);
                        tv_cash_freeze.setText("提现冻结:" + text + " 金币");
                    }
                }
            }

            // dynamicDTOs comes straight from getExtBag(). If that is null, it is treated as an
            // empty list.
            if (dynamicDTOs == null)
            {
                dynamicDTOs = new ArrayList<DynamicDTO>();
            }
            // Entries are matched by key. The numeric values are cast to Double, so any other
            // runtime type throws ClassCastException. TodayIncome updates the income text only for
            // a logged-in user. Dynamic feeds the marquee.
            for (DynamicDTO dynamic : dynamicDTOs)
            {
                String key = dynamic.getKey();
                if ("TotalGold".equals(key))
                {
                    int totalGold = ((Double) dynamic.getValue()).intValue();
                }
                else if ("TotalUser".equals(key))
                {
                    int totalUser = ((Double) dynamic.getValue()).intValue();

                }
                else if ("TodayIncome".equals(key))
                {
                    if (isUserLogin())
                    {
                        Double todayIncome = (Double) dynamic.getValue();
                        String income = EditUtil.goldFormat(todayIncome + "");
                        tv_todayincome.setText(income + "");
                    }
                }
                else if ("Dynamic".equals(key))
                {
                    String dynamics = dynamic.getValue().toString();
                    tv_marquee.setText(EditUtil.marqueeFormat(dynamics));
                    // A TextView set to marquee only scrolls while it is selected, so selection is
                    // turned on after the text is set.
                    tv_marquee.setSelected(true);
                }
                else if ("YestodayIncome".equals(key))
                {
                    Double value = (Double) dynamic.getValue();
                }
                else if ("YestodayIncomeTrend".equals(key))
                {
                    int yesTodayInComeTrend = ((Double) dynamic.getValue())
                            .intValue();
                }
            }
            ((GoldMainActivity) context).stopAnimation();
        }
    }

    /** 异步加载用户头像 **/
    class InitPhotoTask extends BaseTask
    {

        private Bitmap bm;

        @Override
        public void doTask() throws JHException
        {
            try
            {
                bm = NetUtils.downloadFile(GoldMainActivity.photoUrl);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                throw new JHException(e);
            }
        }

        @Override
        public void fail(String errorMessage)
        {
        }

        @Override
        public void success()
        {
            if (bm != null)
            {
                iv_userphoto.setImageBitmap(bm);
            }
        }
    }

    /** 异步加载未登录用户的金币信息 **/
    class InitAnonymousGold extends BaseTask
    {

        AnonymousBalance result;

        String dynamicString = "  注册账号并登录，立即领取您累积的金币，还有更多金币玩法等您来！";

        @Override
        public void doTask() throws JHException
        {

            if (!NetUtils.isNetworkConnected(context))
            {
                throw new JHException("net do not work!!!");
            }
            ((GoldMainActivity) context).registerTask();
            result = ((GoldService) goldService)
                    .getAnonymousGold(ILoginService.getIntance()
                            .getLoginUserId());
        }

        @Override
        public void success()
        {
            super.success();
            ((GoldMainActivity) context).stopAnimation();
            if (result != null)
            {
                int[] anonymousBalance = result.getData();
                List<DynamicDTO> dynamic = result.getExtBag();
                if (dynamic != null && dynamic.size() > 0
                        && dynamic.get(0) != null
                        && dynamic.get(0).getValue() != null)
                {
                    // dynamicString is a field, so each success on one instance appends again;
                    // clickRanking creates a new instance each time.
                    dynamicString += EditUtil.marqueeFormat(dynamic.get(0)
                            .getValue().toString());
                }
                tv_marquee.setText(EditUtil.marqueeFormat(dynamicString));
                tv_marquee.setSelected(true);
                if (anonymousBalance != null && anonymousBalance.length == 4)
                {
                    // Same threshold as the logged-in balance, using int division: 123456 shows
                    // the formatted "12" followed by 万+.
                    if (anonymousBalance[0] < 100000)
                    {
                        String text = EditUtil
                                .goldFormat(anonymousBalance[0] + "");
                        tv_balance.setText(text);
                    }
                    else
                    {
                        String text = EditUtil
                                .goldFormat((anonymousBalance[0] / 10000) + "");
                        tv_balance.setText(text + "万+");
                    }
                    tv_todayincome.setText(anonymousBalance[1] + "");
                }
            }
        }

        @Override
        public void fail(String errorMessage)
        {
            super.fail(errorMessage);
            ((GoldMainActivity) context).stopAnimation();
            tv_balance.setText("0");
            tv_todayincome.setText("0");
            tv_marquee.setText(EditUtil.marqueeFormat(dynamicString));
            tv_marquee.setSelected(true);
        }

    }

    /**
     * 获取广告墙请求链接
     */
    private String getAdsWallUrl()
    {
        String baseUrl = AddressConfig.getInstance().getAddress("Advertisement");
        boolean z = !ILoginService.getIntance().isUserLogin();
        String userId = ILoginService.getIntance().getLoginUserId();
        String appId = AppSystem.getInstance().getAppId();
        String sessionId = ContextDTO.getCurrentSessionId();
        return baseUrl + "GoodsWall/Index?" + "userId=" + userId
                + "&appId=" + appId + "&sessionId=" + sessionId + "&isAnnon="
                + z + "&changeOrg=" + "00000000-0000-0000-0000-000000000000";
    }

}
