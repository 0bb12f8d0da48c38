package com.jh.square.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.app.util.BaseToastV;
import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.square.R;
import com.jh.square.adapter.NoticeAdapter;
import com.jh.square.adapter.NoticeMessageAdapter;
import com.jh.square.bean.GetIUSInfoParam;
import com.jh.square.bean.HotData;
import com.jh.square.bean.IUSPicTextParamDTO;
import com.jh.square.bean.NoticeContentDTO;
import com.jh.square.bean.ReturnInfoExt;
import com.jh.square.cache.MessageSharePreference;
import com.jh.square.db.database.GetHotDataTask;
import com.jh.square.db.database.GetNoticeContentTask;
import com.jh.square.db.database.SquareHotData;
import com.jh.square.db.database.SquareNoticeContent;
import com.jh.square.db.database.callback.IGetLocalHotDataListCallback;
import com.jh.square.db.database.callback.IGetLocalNoticeContentListCallback;
import com.jh.square.db.helper.NoticeMainDao;
import com.jh.square.task.SubmitNotice;
import com.jh.square.task.service.GetHotDataServiceTask;
import com.jh.square.task.service.GetOnlineUserTask;
import com.jh.square.task.service.GetSquareDataTask;
import com.jh.square.task.service.callback.IGetHotDataServiceCallback;
import com.jh.square.task.service.callback.IGetOnlineUserCallback;
import com.jh.square.task.service.callback.IGetSquareCallback;
import com.jh.square.task.service.callback.ISubmitNoticeCallback;
import com.jh.square.util.ExcutorControl;
import com.jh.square.util.StoreUtils;
import com.jh.square.util.TimeUtils;
import com.jh.squareinterface.entry.AppEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The square: the feed of notices with hot content woven in (NoticeAdapter), posting a notice with
 * topics and pictures, praise and comments, the count of users online and the user's new
 * messages. The list shows the local cache first and then what the server sends.
 */
public class NoticeActivity extends BaseActivity {
	/** Request codes of the topic picker, the picture picker and a notice's details (NoticeAdapter). */
	private static final int REQUEST_TOPIC = 11;
	private static final int REQUEST_PICTURE = 13;
	private static final int REQUEST_DETAILS = 1001;
	/**
	 * Page size of the feed requests and of the messages dialog.
	 */
	protected static final int PAGE_SIZE = 20;

	private NoticeAdapter mAdapter;
	protected List<NoticeContentDTO> mNotices = new ArrayList<NoticeContentDTO>();
	/**
	 * Blocks of one or two hot entries, as built by showHots.
	 */
	private List<List<HotData>> mHots = new ArrayList<List<HotData>>();
	protected ListView mListView;
	private TextView mTvEmpty;
	protected View mPublishView;
	private EditText mEtPublish;
	private TextView mTvPicture;
	private TextView mTvMessage;
	private ArrayList<String> mPictures = new ArrayList<String>();
	/**
	 * mLoading is true while a page is on its way, so scrolling starts no second load. mNoMore is
	 * set by an empty "more" page and reset by a full reload.
	 */
	private boolean mLoading;
	private boolean mNoMore;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.squ_activity_notice);
		mActionBar.setTitle(R.string.square_str_square);
		mListView = (ListView) findViewById(R.id.squ_notice_list);
		mTvEmpty = (TextView) findViewById(R.id.squ_notice_empty);
		// Inflated against the list for its layout params but not attached. It joins the list as a
		// header below.
		mPublishView = getLayoutInflater().inflate(R.layout.squ_notice_publish_header, mListView, false);
		mEtPublish = (EditText) mPublishView.findViewById(R.id.squ_publish_content);
		mTvPicture = (TextView) mPublishView.findViewById(R.id.squ_publish_picture);
		mTvMessage = (TextView) mPublishView.findViewById(R.id.squ_notice_message);
		mPublishView.findViewById(R.id.squ_publish_topic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(mContext, SelectTopicActivity.class), REQUEST_TOPIC);
			}
		});
		mTvPicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPictures();
			}
		});
		mPublishView.findViewById(R.id.squ_publish_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publishNotice();
			}
		});
		mTvMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMessages();
			}
		});
		// The header goes in before setAdapter, which older Android versions require. It also
		// counts in totalItemCount.
		mListView.addHeaderView(mPublishView);
		// The callback uses mAdapter, which is set below before any comment can be sent.
		initCommentBar(new Runnable() {
			@Override
			public void run() {
				mAdapter.notifyDataSetChanged();
			}
		});
		mAdapter = new NoticeAdapter(this);
		mAdapter.setClickPraise(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The notice is read before the popup is dismissed.
				final NoticeContentDTO notice = mAdapter.getPopupwindowNotice();
				mAdapter.getPopupWindow().dismiss();
				praiseNotice(notice, new Runnable() {
					@Override
					public void run() {
						mAdapter.removePraiseCache(notice.getNoticeId());
						mAdapter.notifyDataSetChanged();
					}
				});
			}
		});
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The adapter is told while the list flings. When the list comes to rest, its rows
				// are redrawn.
				mAdapter.setScroll(scrollState == SCROLL_STATE_FLING);
				if (scrollState == SCROLL_STATE_IDLE) {
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// loadNet(true) reads the last notice, so loading more needs at least one notice
				// shown. It runs when the last row comes into view.
				if (!mLoading && !mNoMore && mNotices.size() > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
					loadMore();
				}
			}
		});
		initData();
	}

	/**
	 * The feed: notices whose sending was cut off last time count as failed, then the cache is
	 * shown and the server asked for the newest notices, the hot content and the users online.
	 */
	protected void initData() {
		NoticeMainDao.getInstance(mContext).updataSendFailNotice();
		// Long.MAX_VALUE sets no upper bound on time, so the newest page is read.
		loadLocal(Long.MAX_VALUE, false);
		new SquareHotData().getLocalHotDataList(new GetHotDataTask(mContext, new IGetLocalHotDataListCallback() {
			@Override
			public void notifyLocalHotDataList(List<HotData> hotDataList) {
				showHots(hotDataList);
			}
		}));
		loadNet(false);
		ExcutorControl.getInstance().excutorTask(new GetHotDataServiceTask(mContext, new IGetHotDataServiceCallback() {
			@Override
			public void getHotData(List<HotData> hotDataList) {
				// A null or empty server result keeps the cached hot content.
				if (hotDataList != null && hotDataList.size() > 0) {
					showHots(hotDataList);
				}
			}
		}));
		ExcutorControl.getInstance().excutorTask(new GetOnlineUserTask(mContext, new IGetOnlineUserCallback() {
			@Override
			public void notifyOnlineUserCount(int count) {
				// A negative count leaves the subtitle as it was.
				if (count >= 0) {
					mActionBar.setSubtitle(getString(R.string.square_str_online_count, count));
				}
			}
		}));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so the count stays current.
		showMessageCount();
	}

	/**
	 * Reads a page of cached notices older than time; more adds it below the list, else it
	 * replaces the list.
	 */
	protected void loadLocal(long time, final boolean more) {
		mLoading = true;
		new SquareNoticeContent().getLocalNoticeContentList(new GetNoticeContentTask(mContext, time,
				new IGetLocalNoticeContentListCallback() {
					@Override
					public void notiyLocalNoticeContentData(List<NoticeContentDTO> noticeContentList) {
						showNotices(noticeContentList, more);
					}
				}));
	}

	/**
	 * Asks the server for the newest page, or with more for the page below the last notice; the
	 * task stores it and the list is read again from the cache.
	 */
	protected void loadNet(final boolean more) {
		// With more, the last shown notice is the cursor, so the list must not be empty.
		final NoticeContentDTO last = more ? mNotices.get(mNotices.size() - 1) : null;
		GetIUSInfoParam param = new GetIUSInfoParam();
		param.setPageCount(PAGE_SIZE);
		param.setAppId(AppSystem.getInstance().getAppId());
		param.setLoginUserId(ILoginService.getIntance().getLastUserId());
		// Newest page: pager 0, time 0 and no last id. Next page: pager 1 with the last notice's
		// send time and id.
		param.setIUSInfoPager(more ? 1 : 0);
		param.setIUSInfoTime(more ? last.getSendTime() : new Date(0));
		param.setLastId(more ? last.getNoticeId() : null);
		ExcutorControl.getInstance().excutorTask(new GetSquareDataTask(mContext, param, new IGetSquareCallback() {
			@Override
			public void getSquareData(List<NoticeContentDTO> datalist) {
				if (datalist != null) {
					// For more, the cache is read below the last notice's send time in
					// milliseconds. Otherwise the newest page is read.
					loadLocal(more ? last.getSendTime().getTime() : Long.MAX_VALUE, more);
				} else {
					// On failure the flag is cleared so the next scroll can try again. mNoMore is
					// left unchanged.
					mLoading = false;
				}
			}
		}));
	}

	private void loadMore() {
		mLoading = true;
		loadNet(true);
	}

	protected void showNotices(List<NoticeContentDTO> list, boolean more) {
		// Cleared even for a null list, so loading is never left stuck.
		mLoading = false;
		if (list == null) {
			return;
		}
		// A full load replaces the list and allows loading more again. An empty "more" page stops
		// further loads.
		if (!more) {
			mNotices.clear();
			mNoMore = false;
		} else if (list.size() == 0) {
			mNoMore = true;
		}
		for (NoticeContentDTO notice : list) {
			// The relative time text is worked out once per load.
			notice.setDateString(TimeUtils.getInterval(notice.getSendTime()));
		}
		mNotices.addAll(list);
		mAdapter.setData(mNotices, mHots);
		mAdapter.notifyDataSetChanged();
		setVisible();
	}

	/**
	 * Hot content comes in blocks of one or two entries of the same type.
	 */
	private void showHots(List<HotData> hotDataList) {
		if (hotDataList == null) {
			return;
		}
		mHots.clear();
		List<HotData> block = null;
		for (HotData hot : hotDataList) {
			// A block takes a second entry only of the same type as its first. Types A,A,A,B,B
			// give [A,A],[A],[B,B].
			if (block != null && block.size() == 1 && block.get(0).getType() == hot.getType()) {
				block.add(hot);
			} else {
				block = new ArrayList<HotData>();
				block.add(hot);
				mHots.add(block);
			}
		}
		mAdapter.setData(mNotices, mHots);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Shows the empty text while there is no notice.
	 */
	public void setVisible() {
		mTvEmpty.setVisibility(mNotices.size() == 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Sends a notice again whose sending failed (NoticeAdapter has marked it as sending).
	 */
	public void adapterSendNotice(NoticeContentDTO notice) {
		// Written again so the cache holds the notice's state before the new try.
		NoticeMainDao.getInstance(mContext).addNotice(notice);
		new SubmitNotice(mContext).submitNotice(notice, submitCallback);
	}

	/**
	 * Pictures of the phone's gallery, newest first, for the picture picker.
	 */
	private void selectPictures() {
		ArrayList<String> paths = new ArrayList<String>();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " desc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				paths.add(cursor.getString(0));
			}
			cursor.close();
		}
		Intent intent = new Intent(mContext, SelectPicShowImageActivity.class);
		intent.putExtra("folderName", getString(R.string.square_str_album));
		intent.putStringArrayListExtra("data", paths);
		// Up to 9 pictures in all. With 3 already chosen, 6 more may be picked.
		intent.putExtra("MAX_SELECT", 9 - mPictures.size());
		startActivityForResult(intent, REQUEST_PICTURE);
	}

	/**
	 * Posts the text and pictures; a post with neither is refused. The notice shows at once as
	 * sending and is kept in the cache until the server has it.
	 */
	private void publishNotice() {
		if (!checkLogin()) {
			return;
		}
		String content = mEtPublish.getText().toString().trim();
		if (TextUtils.isEmpty(content) && mPictures.size() == 0) {
			BaseToastV.getInstance(mContext).showToastShort(getString(R.string.square_str_publish_empty));
			return;
		}
		String userId = ILoginService.getIntance().getLastUserId();
		NoticeContentDTO notice = new NoticeContentDTO();
		notice.setUserId(userId);
		notice.setUserName(AppEnvironment.userInfo.getUserName());
		notice.setUserPhotoUrl(AppEnvironment.userInfo.getUserIcon());
		notice.setAppId(AppSystem.getInstance().getAppId());
		notice.setContent(content);
		notice.setSource(9);
		notice.setSendTime(new Date());
		notice.setDateString(TimeUtils.getInterval(notice.getSendTime()));
		notice.setSendStatus(3);
		// SubmitNotice and NoticeContentDTO.getContentImages split the local paths on the user id.
		notice.setPhotoUrl(mPictures.size() == 0 ? null : TextUtils.join(userId, mPictures));
		// Cached before sending, so a send cut off is found by updataSendFailNotice on the next
		// start.
		NoticeMainDao.getInstance(mContext).addNotice(notice);
		mNotices.add(0, notice);
		mAdapter.notifyDataSetChanged();
		setVisible();
		new SubmitNotice(mContext).submitNotice(notice, submitCallback);
		mEtPublish.setText("");
		// The pictures are cleared only after their joined paths are stored in the notice.
		mPictures.clear();
		mTvPicture.setText(R.string.square_str_picture);
	}

	private ISubmitNoticeCallback submitCallback = new ISubmitNoticeCallback() {
		@Override
		public void submitNoticeSuccess(IUSPicTextParamDTO param, ReturnInfoExt returnInfo) {
			boolean sent = returnInfo != null && returnInfo.isIsSuccess();
			sendResult(param, sent ? 0 : 1, sent && returnInfo.getData() != null ? returnInfo.getData().getSubTime() : null);
		}

		@Override
		public void submitNoticeFail(IUSPicTextParamDTO param) {
			sendResult(param, 1, null);
		}
	};

	/**
	 * Status 0 is sent (at the server's time when it gives one), 1 failed.
	 */
	private void sendResult(IUSPicTextParamDTO param, int status, Date subTime) {
		// A shown notice is preferred over the cached copy so its row changes. With no break, the
		// last match wins.
		NoticeContentDTO notice = NoticeMainDao.getInstance(mContext).getNoticeById(param.getIUSInfoId());
		for (NoticeContentDTO shown : mNotices) {
			if (shown.getNoticeId().equals(param.getIUSInfoId())) {
				notice = shown;
			}
		}
		// A notice neither cached nor shown has nothing to update.
		if (notice == null) {
			return;
		}
		notice.setSendStatus(status);
		if (subTime != null) {
			notice.setSendTime(subTime);
		}
		NoticeMainDao.getInstance(mContext).addNotice(notice);
		mAdapter.notifyDataSetChanged();
		if (status != 0) {
			BaseToastV.getInstance(mContext).showToastShort(getString(R.string.square_str_publish_fail));
		}
	}

	/**
	 * Shows how many comments, praises and replies the user got since the messages were last
	 * shown, while there are any or a message has arrived.
	 */
	private void showMessageCount() {
		if (!ILoginService.getIntance().isUserLogin()) {
			return;
		}
		String userId = ILoginService.getIntance().getLastUserId();
		long lastShow = StoreUtils.getInstance().getNoticeMessageShowTime(mContext, userId);
		// Counts only messages newer than the time they were last shown.
		int count = NoticeMainDao.getInstance(mContext).getNoticeMessageCount(userId, lastShow);
		boolean arrived = new MessageSharePreference(mContext).hasMessage();
		mTvMessage.setText(getString(R.string.square_str_new_message, count));
		mTvMessage.setVisibility(count > 0 || arrived ? View.VISIBLE : View.GONE);
	}

	/**
	 * Lists the user's messages; having seen them clears the red point.
	 */
	private void showMessages() {
		String userId = ILoginService.getIntance().getLastUserId();
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.square_str_message)
				.setAdapter(new NoticeMessageAdapter(mContext,
						NoticeMainDao.getInstance(mContext).getNoitceMessage(userId, PAGE_SIZE)), null)
				.show();
		// Stamped when the dialog opens, so these messages are not counted again.
		StoreUtils.getInstance().setNoticeMessageShowTime(mContext, userId, System.currentTimeMillis());
		new MessageSharePreference(mContext).clearMessage();
		mTvMessage.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_TOPIC && resultCode == 12) {
			// The topic picker answers with result code 12. The topic goes in at the cursor, or at
			// the start when there is no selection (-1).
			mEtPublish.getText().insert(mEtPublish.getSelectionStart() < 0 ? 0 : mEtPublish.getSelectionStart(),
					"#" + data.getStringExtra("selecttopicname") + "#");
		} else if (requestCode == REQUEST_PICTURE && resultCode == RESULT_OK) {
			// Added to the pictures picked before. The label shows the total.
			mPictures.addAll(data.getStringArrayListExtra("path"));
			mTvPicture.setText(getString(R.string.square_str_picture) + "(" + mPictures.size() + ")");
		} else if (requestCode == REQUEST_DETAILS && data != null) {
			// Accepted with any result code, as long as data is returned.
			refreshNotice(data.getStringExtra("notice"));
		}
	}

	/**
	 * Shows the cached state of a notice that its details screen changed, or drops it when it is
	 * gone.
	 */
	protected void refreshNotice(String noticeId) {
		NoticeContentDTO fresh = NoticeMainDao.getInstance(mContext).getNoticeById(noticeId);
		for (int i = 0; i < mNotices.size(); i++) {
			if (mNotices.get(i).getNoticeId().equals(noticeId)) {
				if (fresh == null) {
					mNotices.remove(i);
				} else {
					// The new copy keeps the relative time text already shown.
					fresh.setDateString(mNotices.get(i).getDateString());
					mNotices.set(i, fresh);
				}
				// The adapter's praise cache for this notice is dropped before the redraw.
				mAdapter.removePraiseCache(noticeId);
				mAdapter.notifyDataSetChanged();
				setVisible();
				return;
			}
		}
	}
}
