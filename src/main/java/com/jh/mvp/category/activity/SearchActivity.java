/*
 * Runs keyword search over stories. It shows a page of hot keywords from the server, and picking
 * one or typing a query sends a story query. Each page of results is written to the local search
 * database, and the visible list is then rebuilt from that database. The result list pulls down to
 * repeat the current search and pulls up to fetch the next page, using the last shown id as the
 * cursor. Row buttons hand the chosen story to playback, praise, favorite or download helpers and
 * update the row's counts in place. mSearching, mCurrentKey and mResultStory are shared by the
 * input handlers and the network callbacks.
 */
package com.jh.mvp.category.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.common.search.view.SearchEditTextView;
import com.jh.common.search.view.SearchFragmentView;
import com.jh.mvp.R;
import com.jh.mvp.category.adapter.SearchResultAdapter;
import com.jh.mvp.category.db.SearchDBService;
import com.jh.mvp.category.entity.QueryConditionDTO;
import com.jh.mvp.category.entity.SRStoryResponseDTO;
import com.jh.mvp.category.entity.SearchResultStoryDTO;
import com.jh.mvp.category.net.GetHotKeywordsAPI;
import com.jh.mvp.common.activity.MVPBaseActivity;
import com.jh.mvp.common.filetransfer.DownloadStoryDTO;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.common.utils.StoryOperateUtils;
import com.jh.mvp.common.view.refreshable.NetValidDialog;
import com.jh.mvp.common.view.refreshable.PullToRefreshBase;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.my.net.QueryStoriesAPI;
import com.jh.mvp.mystory.db.DownloadDataObserver;
import com.jh.mvp.pay.control.PayManager;
import com.jh.mvp.play.activity.AudioPlayActivity;
import com.jh.mvp.play.activity.ImageTextShowActivity;
import com.jh.mvp.play.player.PlayController;
import com.jh.mvp.play.player.PlayControllerDTO;
import com.jh.mvp.play.util.PlayListUtil;
import com.jh.mvp.story.util.StoryUtil;
import com.jh.mvp.video.VideoActivity;
import com.jh.mvp.view.colorcard.ColorCardData;
import com.jh.mvp.view.colorcard.ColorCardView;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends MVPBaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,
		View.OnClickListener {

	private ColorCardView mHotKeyListView;
	private RefreshableListView mSearchReusltView;
	private List<ColorCardData> mSearchKeys;

	private Button mRefreshButton;

	/**
	 * True while a story query is in flight, so a second query is ignored until the callback
	 * clears it. Input handlers reset it to false before starting a new search on purpose.
	 */
	private boolean mSearching;
	private SearchResultAdapter mResultAdapter;

	private List<SearchResultStoryDTO> mResultStory;
	private View mEmptyView;
	private TextView errorTextView;
	private ImageView errorImageView;

	/**
	 * Keyword of the latest search. Callbacks compare it with their own keyword so a reply for an
	 * older keyword is dropped.
	 */
	private String mCurrentKey;
	SearchFragmentView mSearchView;
	private int mCurrentIndex;
	// 每一页50条,最多五页
	private static final int DEFAULT_COUNT = 50;
	/**
	 * Zero-based page of hot keywords. The request offset is pageCount * DEFAULT_COUNT, and -1
	 * means the next "change page" starts again at page 0.
	 */
	private int pageCount;
	// 搜索每页50条
	private static final int RESULT_COUNT = 50;
	public static final String SORT_METHOD = "sortMethod";
	/**
	 * Index-aligned sort ids. One entry, chosen by mCurrentIndex, goes into the play list info
	 * when a story starts playing.
	 */
	public static final int[] SORT_BYS = { StoryUtil.StorySortID.defaultOrder.value(),
			StoryUtil.StorySortID.overall.value(), StoryUtil.StorySortID.dowloadedcount.value(),
			StoryUtil.StorySortID.praisedcount.value(), StoryUtil.StorySortID.listenedcount.value(),
			StoryUtil.StorySortID.submittime.value(), StoryUtil.StorySortID.name.value(),
			StoryUtil.StorySortID.collectedcount.value() };
	private View mHotKeyView;
	private SearchDBService dbService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		dbService = new SearchDBService(this);
		initView();
		initData();
	}

	private void initView() {
		findViewById(R.id.topnav_left_area).setOnClickListener(this);
		findViewById(R.id.topnav_right_area).setOnClickListener(this);
		findViewById(R.id.topnav_center_area).setOnClickListener(this);
		TextView tv = (TextView) findViewById(R.id.topnav_center_area_txt);
		tv.setText(R.string.story_search);
		mSearchKeys = new ArrayList<ColorCardData>();
		mHotKeyView = findViewById(R.id.hot_key2);
		mHotKeyListView = (ColorCardView) findViewById(R.id.list_hot_key2);
		mHotKeyListView.setHasExpandFunction(false);
		mHotKeyListView.setItemClickListener(new ColorCardView.IItemClickListener() {

			@Override
			public void onItemClickListener(int pos) {
				// A hot keyword tap becomes a new search. mSearching is cleared first so that a
				// query still in flight does not block this one, and its late reply fails the
				// mCurrentKey check.
				mCurrentKey = mSearchKeys.get(pos).getName();
				mSearchView.setText(mCurrentKey);
				mSearching = false;
				updatePage(false);

				startSearchByHotKey(mSearchKeys.get(pos).getName(), false);
				hideInputMethod();
			}

			@Override
			public void refresh() {
			}
		});

		mSearchView = (SearchFragmentView) findViewById(R.id.search2);
		mSearchView.setSearchListener(new SearchEditTextView.treatResultCallBack() {

			@Override
			public void treatResult(String textContent) {
				// Rejects null, empty and whitespace-only input. The untrimmed text is what gets
				// searched.
				if (TextUtils.isEmpty(textContent) || TextUtils.isEmpty(textContent.trim())) {
					Toast.makeText(SearchActivity.this, R.string.empty_key, Toast.LENGTH_SHORT).show();
				} else {
					mCurrentKey = textContent;
					mSearching = false;
					updatePage(false);
					startSearchByHotKey(textContent, false);
					hideInputMethod();
				}
			}
		});

		mSearchView.setDeleteTextListener(new SearchFragmentView.DeleteTextListener() {

			@Override
			public void deleteContent() {
				// Clearing the text clears the cached and shown results and switches back to the
				// hot keyword panel. Hot keywords are fetched again only when none are loaded.
				dbService.clearSearchResultStorys();
				mResultStory.clear();
				mResultAdapter.notifyDataSetChanged();

				updatePage(true);

				if (mSearchKeys == null || mSearchKeys.size() <= 0) {
					getHotKeysFromService(false);
				}
			}
		});
		mSearchView.setSoundSearchImage(R.drawable.icon_voice_search);

		mResultStory = new ArrayList<SearchResultStoryDTO>();
		mSearchReusltView = (RefreshableListView) findViewById(R.id.list_search_result2);

		ListView listview = mSearchReusltView.getRefreshableView();
		// BOTH enables both gestures: pull down calls onPullDownToRefresh to rerun the search, and
		// pull up calls onPullUpToRefresh to load the next page.
		mSearchReusltView.setMode(PullToRefreshBase.Mode.BOTH);
		mSearchReusltView.setOnRefreshListener(this);

		mSearchReusltView.setShowIndicator(false);
		mResultAdapter = new SearchResultAdapter(this, mResultStory);
		mResultAdapter.setClickDeal(new SearchResultAdapter.ClickDeal() {

			@Override
			public void startPlay(final SearchResultStoryDTO dto) {
				// The playback steps run only inside the PayVerify callback given to PayManager.
				PayManager.getInstance().storyPlayDeal(SearchActivity.this, dto.getCategoryId(), dto.getName(),
						dto.getCoverUrl(), dto.getId(), dto.getMediaType(), new PayManager.PayVerify() {
							@Override
							public void sucess() {
								// Media type 0 opens the audio player and 1 opens the combined
								// video player. Both first load the story into PlayController.
								// Type 2 opens the image-text viewer, and any other type shows a
								// toast.
								if (dto.getMediaType() == 0) {
									// 设置播放器数据
									PlayControllerDTO playDto = new PlayControllerDTO();
									playDto.setId(dto.getId());
									playDto.setMediaFileName(null);
									playDto.setMediaType(dto.getMediaType());
									playDto.setMediaUrl(dto.getMediaUrl());
									playDto.setName(dto.getName());
									playDto.setCategoryId(dto.getCategoryId());
									PlayController.getInstance().play(playDto, false);
									PlayController.getInstance().setPlayListInfo(
											PlayListUtil.PlayListType.categoryPlaylist,
											dto.getCategoryId(), dto.getCategoryName(),
											SORT_BYS[mCurrentIndex]);
									AudioPlayActivity.startActivity(SearchActivity.this);
								} else if (dto.getMediaType() == 1) {
									PlayControllerDTO playDto = new PlayControllerDTO();
									playDto.setId(dto.getId());
									playDto.setMediaFileName(null);
									playDto.setMediaType(dto.getMediaType());
									playDto.setMediaUrl(dto.getMediaUrl());
									playDto.setName(dto.getName());
									playDto.setCategoryId(dto.getCategoryId());
									PlayController.getInstance().play(playDto, false);
									PlayController.getInstance().setPlayListInfo(
											PlayListUtil.PlayListType.categoryPlaylist,
											dto.getCategoryId(), dto.getCategoryName(),
											SORT_BYS[mCurrentIndex]);
									VideoActivity.startActivity(SearchActivity.this, playDto,
											VideoActivity.VideoPlayMode.COMBINE);
								} else if (dto.getMediaType() == 2) {
									ImageTextShowActivity.startImageTextShowActivity(SearchActivity.this,
											dto.getId());
								} else {
									showToast(R.string.not_support);
								}
							}

						});
			}

			@Override
			public void picture(SearchResultStoryDTO dto) {
			}

			@Override
			public void liked(SearchResultStoryDTO dto) {
				StoryOperateUtils.likedStory(SearchActivity.this, dto.getId(), dto.isHasPraised(),
						dto.getPraiseCount(), mResultAdapter);
				// likedStory sends nothing for a story already praised, so the flag and count change
				// only on a first praise.
				if (!dto.isHasPraised()) {
					dto.setHasPraised(true);
					dto.setPraiseCount(dto.getPraiseCount() + 1);
					dto.setLikeStr(StoryUtil.getPraiseCountStr(dto.getPraiseCount()));
				}
				mResultAdapter.notifyDataSetChanged();
			}

			@Override
			public void favorite(SearchResultStoryDTO dto) {
				// 收藏
				StoryOperateUtils.favoriteStory(SearchActivity.this, dto.getId(), dto.isHasCollected(),
						dto.getCollectCount(), mResultAdapter);
				// Same pattern as liked: the local flag and count change only when the story was
				// not collected yet.
				if (!dto.isHasCollected()) {
					dto.setHasCollected(true);
					dto.setCollectCount(dto.getCollectCount() + 1);
					dto.setCollectStr(StoryUtil.getCollectCountStr(dto.getCollectCount()));
				}
				mResultAdapter.notifyDataSetChanged();
			}

			@Override
			public void download(final SearchResultStoryDTO dto) {
				// 下载该故事
				NetValidDialog.netValid(SearchActivity.this, "download_story",
						new NetValidDialog.NetValid() {

							@Override
							public void netValid(String transfer, boolean successed) {
								// The "download_story" tag matches the one passed to netValid
								// above, so only that request, and only on success, starts a
								// download.
								if ("download_story".equals(transfer) && successed) {
									DownloadStoryDTO dowloadDto = new DownloadStoryDTO();
									dowloadDto.setId(dto.getId());
									dowloadDto.setMediaType(dto.getMediaType());
									dowloadDto.setMediaUrl(dto.getMediaUrl());
									StoryOperateUtils.downloadStory(SearchActivity.this, dowloadDto,
											dto.getDownloadCount(), mResultAdapter);
									// The count shown in the row is bumped locally without waiting
									// for a server reply.
									dto.setDownloadCount(dto.getDownloadCount() + 1);
									dto.setDowloadStr(StoryUtil.getDownloadCountStr(dto.getDownloadCount()));
									DownloadDataObserver.getInst(SearchActivity.this).loadDBdata();
									mResultAdapter.notifyDataSetChanged();
								}

							}
						});
			}
		});
		listview.setAdapter(mResultAdapter);

		mRefreshButton = (Button) findViewById(R.id.refresh2);
		mRefreshButton.setOnClickListener(this);

		/* 空数据页 */
		mEmptyView = LayoutInflater.from(this).inflate(R.layout.search_noresult, null);

	}

	private void initData() {
		hideInputMethod();

		mSearching = false;
		// The search cache is emptied on each create and resume. A new search therefore never
		// shows rows cached by an earlier one.
		dbService.clearSearchResultStorys();
		getHotKeysFromService(false);
	}

	/**
	 * 本地数据库读取result
	 */
	private void getLocalStorys(String key) {
		// Reloads the shown list from the database for this keyword. Rows cached from earlier
		// pages stay in order, so load-more ends up showing the full accumulated list.
		mResultStory.clear();
		List<SearchResultStoryDTO> dtos = dbService.getSearchResultStorys(key);
		if (dtos != null && dtos.size() > 0) {
			mResultStory.addAll(dtos);
		}
	}

	private void getHotKeysFromService(final boolean changePage) {
		// Checked before pageCount changes, so a missing network does not skip a page.
		if (!NetworkUtils.isNetworkAvaliable(this)) {
			showToast(R.string.errcode_network_unavailable);
			return;
		}
		// Keeps the refresh button disabled until the callback re-enables it. This stops
		// overlapping hot keyword requests.
		updateButton(true);

		// Advances the page on refresh and restarts at 0 otherwise. It wraps after page 4, so
		// pageCount 4 plus 1 becomes 5 and is reset to 0.
		if (changePage) {
			pageCount++;
		} else {
			pageCount = 0;
		}

		if (pageCount >= 5) {
			pageCount = 0;
		}

		// Example: pageCount 2 asks for 50 keywords starting at offset 100.
		GetHotKeywordsAPI api = new GetHotKeywordsAPI(pageCount * DEFAULT_COUNT, DEFAULT_COUNT, AppSystem
				.getInstance().getAppId());
		new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {

			@Override
			public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {

				updateButton(false);

				if (response != null) {
					GetHotKeywordsAPI.GetHotKeywordsResponse resp = (GetHotKeywordsAPI.GetHotKeywordsResponse) response;
					// When the server returns no keywords, the keywords already shown stay in
					// place.
					if (resp.getHotKeywords().size() == 0) {
						if (changePage) {
							showToast(R.string.toast_no_more);
						} else {
							showToast(R.string.toast_no_hotkeys);
						}
					} else {
						// 如果数据小于50，那么下一次的请求则从头开始
						if (resp.getHotKeywords().size() < DEFAULT_COUNT) {
							// A short page is the last one. With -1, the next refresh increments
							// pageCount to 0, so the list restarts from the start.
							pageCount = -1;
						}

						// The shown keywords are replaced with this page, not added to it. Each
						// keyword serves as both id and label.
						mSearchKeys.clear();
						List<String> strs = resp.getHotKeywords();
						if (strs != null && strs.size() > 0) {
							for (String str : strs) {
								ColorCardData data = new ColorCardData();
								data.setId(str);
								data.setName(str);
								mSearchKeys.add(data);
							}

						}
						mHotKeyListView.setData(mSearchKeys);
					}
				} else {
					// A missing message, or the literal text "null", falls back to the generic
					// no-more toast.
					if (!TextUtils.isEmpty(displayErrMessage) && !displayErrMessage.equals("null")) {
						showToast(displayErrMessage);
					} else {
						showToast(R.string.toast_no_more);
					}
				}
			}

		});
		BBStoryRestClient.execute(api);
	}

	private void startSearchByHotKey(final String keyWord, final boolean isLoadMore) {
		if (!NetworkUtils.isNetworkAvaliable(this)) {
			Toast.makeText(this, R.string.errcode_network_unavailable, Toast.LENGTH_SHORT).show();
			mSearchReusltView.onRefreshComplete();
			return;
		}
		// Drops the request while another query is running. Load-more and pull-down do not reset
		// mSearching, so they cannot overlap a search.
		if (mSearching) {
			return;
		}
		mSearching = true;

		// A new search records the key, shows the refreshing state and, by passing an empty
		// message, removes any empty view.
		if (!isLoadMore) {
			mCurrentKey = keyWord;
			mSearchReusltView.setRefreshing();
			showEmptyView("");
		}

		QueryConditionDTO dto = new QueryConditionDTO();
		List<String> keys = new ArrayList<String>();
		keys.add(keyWord);

		dto.setKeyWords(keys);
		dto.setAppId(AppSystem.getInstance().getAppId());
		dto.setCount(RESULT_COUNT);
		dto.setSortBy("4");
		// Load-more passes the id of the last shown story as the cursor. With an empty list, no
		// cursor is set and the first page is fetched.
		if (isLoadMore && mResultStory.size() > 0) {
			dto.setLastId(mResultStory.get(mResultStory.size() - 1).getId());
		}

		QueryStoriesAPI api = new QueryStoriesAPI(dto);
		new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {

			@Override
			public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {

				mSearchReusltView.onRefreshComplete();

				// Replies for a keyword that is no longer current, or that arrive after the
				// activity is finishing, change nothing except mSearching.
				if (SearchActivity.this != null && !SearchActivity.this.isFinishing()
						&& mCurrentKey.equals(keyWord)) {
					if (response != null && response.getStatus()) {

						// The cache is cleared only for a new search. On load-more the new page
						// is added to the cached rows, so getLocalStorys rebuilds the full list.
						if (!isLoadMore) {
							dbService.clearSearchResultStorys();
							mResultStory.clear();
						}

						QueryStoriesAPI.QueryStoryResponse resp = (QueryStoriesAPI.QueryStoryResponse) response;

						List<SRStoryResponseDTO> list = resp.getQueryStoriesList();

						if (list != null && list.size() > 0) {

							// The page is stored under the current user's id and the keyword
							// before the list is rebuilt from storage.
							dbService.insertSearchResultStorys(ILoginService.getIntance().getLastUserId(),
									keyWord, list);

							PayManager.getInstance().refreshCache();
							getLocalStorys(keyWord);
						} else {
							// An empty page means either no results for a new search, shown as the
							// empty view, or the end of the results on load-more, shown as a
							// toast.
							if (mResultStory.size() == 0) {
								showEmptyView(getString(R.string.search_result_empty));
							} else if (mResultStory.size() != 0) {
								showToast(R.string.toast_no_more);
							}
						}

						mResultAdapter.notifyDataSetChanged();
					} else {
						// On a failed reply, the server's message is preferred and the generic
						// empty-result text is the fallback. It is shown in the empty view and as
						// a toast.
						String mes = getString(R.string.search_result_empty);
						if (!TextUtils.isEmpty(displayErrMessage)) {
							mes = displayErrMessage;
						}
						showEmptyView(mes);
						Toast.makeText(SearchActivity.this, mes, Toast.LENGTH_SHORT).show();
					}
					mSearching = false;
				} else {
					mSearching = false;
					return;
				}
			}
		});
		BBStoryRestClient.execute(api);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resume repeats initData, so the hot keywords go back to page 0 and the result cache is
		// emptied each time the screen returns.
		initData();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.topnav_left_area) {
			onBackPressed();
		} else if (v.getId() == R.id.refresh2) {
			getHotKeysFromService(true);
		} else if (v.getId() == R.id.topnav_right_area) {
			if (PlayController.getInstance().getCurrentPlayStory() == null) {
				Toast.makeText(this, R.string.player_no_story, Toast.LENGTH_SHORT).show();
			} else {
				AudioPlayActivity.startActivity(SearchActivity.this);
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down runs as a new search for the same key, so the cache and list are replaced.
		// Pull-up appends the next page.
		startSearchByHotKey(mCurrentKey, false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		startSearchByHotKey(mCurrentKey, true);
	}

	/**
	 * True shows the hot keyword panel and clears the search text. False shows the result list,
	 * stopping its refresh indicator only when no query is running.
	 */
	private void updatePage(boolean isHotKeyShow) {
		if (isHotKeyShow) {
			mSearchReusltView.setVisibility(View.GONE);
			mSearchReusltView.onRefreshComplete();
			mSearchView.setText("");
			mHotKeyView.setVisibility(View.VISIBLE);
		} else {
			mSearchReusltView.setVisibility(View.VISIBLE);
			if (!mSearching) {
				mSearchReusltView.onRefreshComplete();
			}
			mHotKeyView.setVisibility(View.GONE);
		}
	}

	/**
	 * 在有提示文字且结果列表为空时，设置EmptyView
	 * 
	 * @param message
	 */
	private void showEmptyView(String message) {
		// An empty message or a non-empty list removes the empty view. That way "no results" never
		// appears over real rows.
		if (TextUtils.isEmpty(message) || mResultStory.size() > 0) {
			// 取消emptyview
			mSearchReusltView.setEmptyView(null);
		} else {

			if (errorTextView == null)
				errorTextView = (TextView) mEmptyView.findViewById(R.id.error_text);
			if (errorImageView == null)
				errorImageView = (ImageView) mEmptyView.findViewById(R.id.error_image);

			// While refreshing, the empty view stays attached but its text and image are hidden,
			// so "no results" does not flash before the reply.
			if (mSearchReusltView.isRefreshing()) {
				errorTextView.setVisibility(View.INVISIBLE);
				errorImageView.setVisibility(View.INVISIBLE);
			} else {
				errorTextView.setText(message);
				errorTextView.setVisibility(View.VISIBLE);
				errorImageView.setVisibility(View.VISIBLE);
			}
			mSearchReusltView.setEmptyView(mEmptyView);
		}
	}

	private void hideInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Switches the refresh button label between loading and idle and enables it only when idle.
	 */
	private void updateButton(boolean loading) {
		if (loading) {
			mRefreshButton.setEnabled(false);
			mRefreshButton.setText(R.string.load_hot_key);
		} else {
			mRefreshButton.setEnabled(true);
			mRefreshButton.setText(R.string.refresh_hot_key);
		}
	}

	/**
	 * 与其他界面的启动接口
	 * 
	 * @param context
	 */
	public static void startActivity(Context context) {
		Intent intent = new Intent(context, SearchActivity.class);
		context.startActivity(intent);
	}

}
