/*
 * Lists the signed-in user's purchased media items in a pull-to-refresh list, read from a local
 * table and refreshed from the server in pages of 20. getLocalCache always clears mBuyFileList,
 * the list the adapter shares, then refills it from the database for all media types and notifies
 * the adapter. getDataService stores each successful page under the user and a "-1" key, records
 * the item ids, refreshes the pay cache and rebuilds the list from the database. A tap dispatches
 * on the item's media type: types 0 and 1 set up PlayController and open a player screen, type 2
 * opens an image-text screen, and any other type shows a toast.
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
import com.jh.mvp.common.fragment.BaseFragment;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.common.utils.CacheRefreshManager;
import com.jh.mvp.common.utils.LogUtils;
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.common.view.refreshable.PullToRefreshBase;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.mystory.adapter.MyBuyFileAdapter;
import com.jh.mvp.pay.control.PayManager;
import com.jh.mvp.pay.db.MyPayMediaDBService;
import com.jh.mvp.pay.db.MyPaySSIDBServices;
import com.jh.mvp.pay.entity.MyPayMediaDTO;
import com.jh.mvp.pay.net.PayMediaAPI;
import com.jh.mvp.play.activity.AudioPlayActivity;
import com.jh.mvp.play.activity.ImageTextShowActivity;
import com.jh.mvp.play.player.PlayController;
import com.jh.mvp.play.player.PlayControllerDTO;
import com.jh.mvp.play.util.PlayListUtil;
import com.jh.mvp.story.entity.CategoryStoryDTO;
import com.jh.mvp.story.util.StoryUtil;
import com.jh.mvp.video.VideoActivity;

import java.util.ArrayList;
import java.util.List;

public class MyBuyFileFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>,
        AdapterView.OnItemClickListener {

    private static final String TAG = "MyBuyFileFragment";
    private RefreshableListView mListViewControl;
    /**
     * Shared with the adapter by reference; getLocalCache clears and refills it in place.
     */
    private List<CategoryStoryDTO> mBuyFileList;
    private MyBuyFileAdapter mAdapter;
    private ListView mListView;
    private TextView mEmtpyView;


    private MyPayMediaDBService dbService;
    private MyPaySSIDBServices ssidDBservice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.getInst().logD(TAG, "onCreate");

        // Created before onCreateView so the adapter built there receives this exact list.
        mBuyFileList = new ArrayList<CategoryStoryDTO>();
        dbService = new MyPayMediaDBService(getActivity());

        ssidDBservice = new MyPaySSIDBServices(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.getInst().logD(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_my_file, null);

        mListViewControl = (RefreshableListView) view.findViewById(R.id.fragment_my_file);
        mListView = mListViewControl.getRefreshableView();
        mListViewControl.setMode(PullToRefreshBase.Mode.BOTH);
        mListViewControl.setOnRefreshListener(this);
        mListViewControl.setShowIndicator(false);
        mAdapter = new MyBuyFileAdapter(getActivity(), mBuyFileList);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);

        mEmtpyView = (TextView) view.findViewById(R.id.empty);
        mListView.setEmptyView(mEmtpyView);

        // Stored rows are shown first; the server is asked only when the cache manager reports a
        // refresh is due.
        getLocalCache();
        
        if (CacheRefreshManager.getInstance().needRefresh_MyPayMedia()) {
            getDataService(0);
        }
        
        return view;
    }

    private void getLocalCache() {
        // Cleared before the query, so a null or empty result leaves the list empty and shows the
        // empty view.
        mBuyFileList.clear();

        List<CategoryStoryDTO> dtos = dbService.queryMyPayStorys(ILoginService.getIntance().getLastUserId(),
                StoryUtil.MediaType.all);
        if (dtos != null && dtos.size() > 0) {
            mBuyFileList.addAll(dtos);
        }
        mAdapter.notifyDataSetChanged();
    }
    
    private void getDataService(final int type) {
        if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
            Toast.makeText(getActivity(), R.string.errcode_network_unavailable, Toast.LENGTH_SHORT).show();
            mListViewControl.onRefreshComplete();
        } else {
            mListViewControl.setRefreshing();

            String lastId = null;
            // With an empty list lastId stays null, so a pull-up then asks for the first page.
            if (mBuyFileList != null && mBuyFileList.size() > 0) {
                if (type == 1) {
                    lastId = mBuyFileList.get(0).getId();
                } else if (type == 2) {
                    lastId = mBuyFileList.get(mBuyFileList.size() - 1).getId();
                }
            }

            // Called before the request is sent, not in the callback, so it runs whatever the
            // outcome.
            CacheRefreshManager.getInstance().refresh_MyPayMedia();
            
            // Read once here, so the delete and insert in the callback use the user who was signed
            // in when the request started.
            final String userId = ILoginService.getIntance().getLastUserId();

            PayMediaAPI api = new PayMediaAPI(AppSystem.getInstance().getAppId(), 20, lastId);

            new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {

                @Override
                public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {

                    PayMediaAPI.PayMediaResponse res = (PayMediaAPI.PayMediaResponse) response;

                    if (res != null && res.getStatus()) {
                        List<MyPayMediaDTO> dtos = res.getStoryList();

                        if (type == 0) {
                            // A full reload clears this user's rows under the same "-1" key used
                            // by the insert below, so the two touch the same set of rows.
                            dbService.deleteBuyStorys(userId, "-1");
                        }

                        if (dtos != null && dtos.size() > 0) {
                            dbService.insertMyBuyStorys(userId, dtos, "-1");
                            
                            List<String> ids = new ArrayList<String>();
                            for (MyPayMediaDTO myPayMediaDTO : dtos) {
                                ids.add(myPayMediaDTO.getId());
                            }
                            // Records the purchased item ids so other code can see them in the id
                            // table.
                            ssidDBservice.inserStoryIds(ILoginService.getIntance().getLastUserId(), ids);
                        }
                        // Runs on every successful response, even an empty page, so a type 0
                        // reload that cleared all rows still refreshes the pay cache.
                        PayManager.getInstance().refreshCache();

                        // The list is rebuilt even when the page was empty, so rows removed by a
                        // type 0 reload disappear from the screen.
                        getLocalCache();
                    }
                    // Reached on every response, successful or not, so the pull indicator always
                    // stops.
                    mListViewControl.onRefreshComplete();
                }
            });

            // execute the request
            BBStoryRestClient.execute(api);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public String getNavigationTag() {
        // No navigation tag is supplied for this fragment.
        return null;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        getDataService(0);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        getDataService(2);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 of the list view is not a data row, so tapping the first item gives position 1 and
        // index 0.
        CategoryStoryDTO dto = mBuyFileList.get(position - 1);
        if (dto.getMediaType() == 0) {

            PlayControllerDTO playDto = new PlayControllerDTO();
            playDto.setId(dto.getId());
            playDto.setMediaFileName(dto.getMediaFileName());
            playDto.setMediaType(dto.getMediaType());
            playDto.setMediaUrl(dto.getMediaUrl());
            playDto.setName(dto.getName());
            playDto.setCategoryId(dto.getCategoryId());
            playDto.setCoverUrl(dto.getCoverUrl());
            
            // The playlist is set to the purchased-media list for this item's category before play
            // is called, so the controller plays within that list.
            PlayController.getInstance().setPlayListInfo(PlayListUtil.PlayListType.myPayMediaList, dto.getCategoryId(), dto.getCategoryName(), 0);
            PlayController.getInstance().play(playDto, false);

            // Playback has already started through PlayController; this screen is opened to show
            // it.
            AudioPlayActivity.startActivity(this.getActivity());
            return;
        } else if (dto.getMediaType() == 1) {

            PlayControllerDTO playDto = new PlayControllerDTO();
            playDto.setId(dto.getId());
            playDto.setMediaFileName(dto.getMediaFileName());
            playDto.setMediaType(dto.getMediaType());
            playDto.setMediaUrl(dto.getMediaUrl());
            playDto.setName(dto.getName());
            playDto.setCoverUrl(dto.getCoverUrl());
            playDto.setCategoryId(dto.getCategoryId());
            
            PlayController.getInstance().setPlayListInfo(PlayListUtil.PlayListType.myPayMediaList, dto.getCategoryId(), dto.getCategoryName(), 0);
            PlayController.getInstance().play(playDto, false);
            
            // The same playDto is handed to the video screen in COMBINE mode after the controller
            // has been told to play it.
            VideoActivity.startActivity(this.getActivity(), playDto, VideoActivity.VideoPlayMode.COMBINE);
            
        } else if (dto.getMediaType() == 2) {

            // Image-text items skip PlayController and are opened by id alone.
            ImageTextShowActivity.startImageTextShowActivity(this.getActivity(), dto.getId());
        } else {
            // Any media type other than 0, 1 or 2 only shows a not-supported toast.
            Toast.makeText(this.getActivity(), R.string.not_support, Toast.LENGTH_SHORT).show();
        }
    }

}
