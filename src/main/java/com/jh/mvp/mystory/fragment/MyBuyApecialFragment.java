/*
 * Lists the signed-in user's purchased specials in a pull-to-refresh list, filled first from a
 * local database and then, when the cache manager asks for it, from the server. getLocalBuySpecial
 * copies stored rows into mBuySpecialList, the same list the adapter holds, and then notifies the
 * adapter. getDataService fetches a page of 20 and writes it to the specials table and the
 * purchased-id table for the current user. It then reloads from the database, so the screen shows
 * stored rows rather than the raw response. Pulling down reloads from the start, pulling up pages
 * on from the last row, and tapping a row opens that category.
 */
package com.jh.mvp.mystory.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.mvp.R;
import com.jh.mvp.category.db.CategoryDBService;
import com.jh.mvp.category.entity.MediaCategoryDTO;
import com.jh.mvp.common.fragment.BaseFragment;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.common.utils.CacheRefreshManager;
import com.jh.mvp.common.utils.LogUtils;
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.common.view.refreshable.PullToRefreshBase;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.mystory.adapter.MyBuySpecialAdapter;
import com.jh.mvp.pay.control.PayManager;
import com.jh.mvp.pay.db.MyPaySSIDBServices;
import com.jh.mvp.pay.db.MyPaySpecailDBService;
import com.jh.mvp.pay.entity.MyPaySpecialDTO;
import com.jh.mvp.pay.entity.MyPaySpecialShowDTO;
import com.jh.mvp.pay.net.PaySpecialAPI;
import com.jh.mvp.story.activity.CategoryStoryActivity;

import java.util.ArrayList;
import java.util.List;

public class MyBuyApecialFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>,
        AdapterView.OnItemClickListener {

    private static final String TAG = "MyBuyApecialFragment";
    private RefreshableListView mBuyListViewControl;
    /**
     * The adapter is built on this instance, so it must be changed in place with clear and addAll,
     * never reassigned.
     */
    private List<MyPaySpecialShowDTO> mBuySpecialList;
    private MyBuySpecialAdapter mAdapter;
    private ListView mListView;
    private TextView mEmtpyView;
    private List<MediaCategoryDTO> mCategory;

    /**
     * Holds the ids of purchased specials per user, written after each non-empty page.
     */
    private MyPaySSIDBServices ssidDBservice;

    protected String categoryId = null;

    private CategoryDBService dbCategory;
    private MyPaySpecailDBService bDBService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.getInst().logD(TAG, "onCreate");

        // Created here, before onCreateView, so the adapter built there receives this same list.
        mBuySpecialList = new ArrayList<MyPaySpecialShowDTO>();
        bDBService = new MyPaySpecailDBService(getActivity());

        mCategory = new ArrayList<MediaCategoryDTO>();

        ssidDBservice = new MyPaySSIDBServices(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.getInst().logD(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_my_special, null);

        mBuyListViewControl = (RefreshableListView) view.findViewById(R.id.fragment_my_special);
        mListView = mBuyListViewControl.getRefreshableView();
        // BOTH turns on pull-down and pull-up, which reach onPullDownToRefresh and
        // onPullUpToRefresh.
        mBuyListViewControl.setMode(PullToRefreshBase.Mode.BOTH);
        mBuyListViewControl.setOnRefreshListener(this);
        mBuyListViewControl.setShowIndicator(false);
        mAdapter = new MyBuySpecialAdapter(getActivity(), mBuySpecialList);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);

        mEmtpyView = (TextView) view.findViewById(R.id.empty);
        // The empty view shows while the adapter has no rows.
        mListView.setEmptyView(mEmtpyView);

        // Stored rows are shown first, so the list fills without waiting for the network.
        getLocalBuySpecial();
        
        // The server is asked only when the cache manager reports a refresh is due; getDataService
        // then marks it as refreshed.
        if (CacheRefreshManager.getInstance().needRefresh_MyPaySpecial()) {
            getDataService(0);
        }

        return view;
    }

    private void getLocalBuySpecial() {
        List<MyPaySpecialShowDTO> dtos = bDBService.getMyPaySpecials(ILoginService.getIntance().getLastUserId());
        // A null or empty query result leaves the current list untouched rather than clearing it.
        if (dtos != null && dtos.size() > 0) {
            mBuySpecialList.clear();
            mBuySpecialList.addAll(dtos);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * type 0 reloads from the start and clears the stored rows for this user; type 2 pages on from
     * the last item; type 1 would page from the first item. With no network only a toast is shown
     * and any pull indicator is completed.
     */
    private void getDataService(final int type) {

        if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
            Toast.makeText(getActivity(), R.string.errcode_network_unavailable, Toast.LENGTH_SHORT).show();
            mBuyListViewControl.onRefreshComplete();
        } else {
            mBuyListViewControl.setRefreshing();
            String lastId = null;
            // With an empty list lastId stays null, so a pull-up on an empty list asks for the
            // first page just as type 0 does.
            if (mBuySpecialList != null && mBuySpecialList.size() > 0) {
                if (type == 1) {
                    lastId = mBuySpecialList.get(0).getCategoryId();
                } else if (type == 2) {
                    lastId = mBuySpecialList.get(mBuySpecialList.size() - 1).getCategoryId();
                }
            }

            // This is called before the request is sent, not in the callback, so it runs whether
            // or not the request succeeds.
            CacheRefreshManager.getInstance().refresh_MyPaySpecial();

            // Asks for 20 items after the cursor lastId, which is a category id here; null asks
            // for the start.
            PaySpecialAPI api = new PaySpecialAPI(AppSystem.getInstance().getAppId(), 20, lastId);

            new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {

                @Override
                public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {

                    PaySpecialAPI.PaySpecialResponse res = (PaySpecialAPI.PaySpecialResponse) response;

                    if (res != null && res.getStatus()) {
                        List<MyPaySpecialDTO> buySpecialList = res.getCategoryList();

                        if (type == 0) {
                            // Only a full reload clears this user's stored specials, and it does
                            // so before inserting, so rows no longer returned are dropped; paging
                            // only appends.
                            bDBService.deleteSpecials(ILoginService.getIntance().getLastUserId());
                        }

                        if (buySpecialList != null && buySpecialList.size() > 0) {
                            bDBService.insertSpecials(ILoginService.getIntance().getLastUserId(), buySpecialList);

                            List<String> ids = new ArrayList<String>();
                            for (MyPaySpecialDTO dto : buySpecialList) {
                                ids.add(dto.getId());
                            }
                            ssidDBservice.inserSpecailIds(ILoginService.getIntance().getLastUserId(), ids);

                            PayManager.getInstance().refreshCache();
                            
                            // The list is rebuilt from the database rather than from the response,
                            // so its contents match what was stored.
                            getLocalBuySpecial();
                        }
                    }
                    // Reached on failure and on null responses too, so the pull indicator always
                    // stops.
                    mBuyListViewControl.onRefreshComplete();
                }
            });

            // execute the request
            BBStoryRestClient.execute(api);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 of the list view is not a data row, so the position is shifted by one; tapping the
        // first special gives position 1 and index 0.
        MyPaySpecialShowDTO buyStory = mBuySpecialList.get(position - 1);
        CategoryStoryActivity.startActivity(this.getActivity(), buyStory.getCategoryId(), buyStory.getCategoryName(), 1);
    }

    @Override
    public String getNavigationTag() {
        return "tag0_my_story";
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        getDataService(0);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        getDataService(2);
    }
}
