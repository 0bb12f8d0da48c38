/*
 * Lists one user's notices, drawn first from the local cache and then refreshed from the server:
 * each server answer triggers a new cache read, and only cache reads change the adapter's list.
 * Pages are keyed by the send time of the last notice shown; mLoading and mNoMore, set by the
 * loaders and their callbacks, keep the scroll listener from asking for a page while one is
 * running or after the cache has run dry. After each change setDateShow recomputes which notices
 * start a day, and a result from a notice's details screen replaces or removes that single notice.
 */
package com.jh.square.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.square.R;
import com.jh.square.adapter.PersonalShareAdapter;
import com.jh.square.bean.GetIUSInfoParam;
import com.jh.square.bean.GetIUSInfoReqDTO;
import com.jh.square.bean.NoticeContentDTO;
import com.jh.square.db.database.GetPersonalHomeLocalDataTask;
import com.jh.square.db.database.PersonalHome;
import com.jh.square.db.database.callback.IGetPersonalCallback;
import com.jh.square.db.helper.NoticeMainDao;
import com.jh.square.task.service.GetPersonalDataTask;
import com.jh.square.task.service.callback.IGetPersonalHomeCallback;
import com.jh.square.util.ExcutorControl;
import com.jh.square.view.HeaderView;
import com.jh.squareinterface.entry.IGotoHome;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A user's page in the square: the head picture, name and signature, and the user's notices by
 * day (PersonalShareAdapter), with praise and comments. The app opens it through DependencyManage
 * as IGotoHome; the square through startPersonalShare.
 */
public class PersonalShareActivity extends BaseActivity implements IGotoHome {
	/**
	 * Notices asked of the server per page.
	 */
	private static final int PAGE_SIZE = 20;
	private PersonalShareAdapter mAdapter;
	private String mUserId;
	private TextView mTvEmpty;
	/**
	 * True from the start of a load until the cache read answers or the server request fails.
	 */
	private boolean mLoading;
	/**
	 * Set when a cache read for more returns no notice; a fresh first-page read clears it.
	 */
	private boolean mNoMore;

	public static void startPersonalShare(Context context, String userId, String userName, String userIcon,
			String sign, String appId) {
		Intent intent = new Intent(context, PersonalShareActivity.class);
		intent.putExtra("userId", userId);
		intent.putExtra("userName", userName);
		intent.putExtra("userIcon", userIcon);
		intent.putExtra("sign", sign);
		intent.putExtra("appId", appId);
		// Starting an activity from a context that is not an Activity, such as an application
		// context, requires a new task.
		if (!(context instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * Entry point for callers that hold an IGotoHome; it only forwards to the static starter and
	 * uses none of this instance's state.
	 */
	@Override
	public void startHome(Context context, String userid, String username, String headImg, String sign, String appId) {
		startPersonalShare(context, userid, username, headImg, sign, appId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.squ_activity_personal_share);
		Intent intent = getIntent();
		mUserId = intent.getStringExtra("userId");
		String userName = intent.getStringExtra("userName");
		// A missing or empty name gets a fixed placeholder title.
		mActionBar.setTitle(TextUtils.isEmpty(userName) ? "佚名" : userName);
		ListView listView = (ListView) findViewById(R.id.squ_personal_list);
		View header = getLayoutInflater().inflate(R.layout.squ_personal_header, listView, false);
		((HeaderView) header.findViewById(R.id.header_view)).setImageResource(intent.getStringExtra("userIcon"), userName);
		((TextView) header.findViewById(R.id.squ_personal_name)).setText(userName);
		((TextView) header.findViewById(R.id.squ_personal_sign)).setText(intent.getStringExtra("sign"));
		listView.addHeaderView(header);
		mTvEmpty = (TextView) findViewById(R.id.squ_personal_empty);
		initCommentBar(new Runnable() {
			@Override
			public void run() {
				mAdapter.notifyDataSetChanged();
			}
		});
		mAdapter = new PersonalShareAdapter(this);
		// The adapter always gets a non-null id; with no login it is the empty string.
		mAdapter.setLoginUserId(ILoginService.getIntance().getLastUserId() == null ? "" : ILoginService.getIntance().getLastUserId());
		mAdapter.setClickPraise(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final NoticeContentDTO notice = mAdapter.getPopupwindowNotice();
				mAdapter.getPopupWindow().dismiss();
				praiseNotice(notice, new Runnable() {
					@Override
					public void run() {
						// The adapter's cached praise state for this notice is dropped, so the
						// redraw shows the new praise.
						mAdapter.removePraiseCache(notice.getNoticeId());
						mAdapter.notifyDataSetChanged();
					}
				});
			}
		});
		listView.setAdapter(mAdapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The adapter is told about flinging; when scrolling stops the list is redrawn.
				mAdapter.setScroll(scrollState == SCROLL_STATE_FLING);
				if (scrollState == SCROLL_STATE_IDLE) {
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				List<NoticeContentDTO> notices = mAdapter.getNoticeList();
				// Loads more when the last row is visible: first 15, visible 6, total 21 reaches
				// the end. The non-empty check matters because loadNet(true) reads the last
				// notice.
				if (!mLoading && !mNoMore && notices.size() > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
					loadNet(true);
				}
			}
		});
		// Long.MAX_VALUE puts no upper bound on send time, so the newest cached page is read; the
		// server request follows.
		loadLocal(Long.MAX_VALUE, false);
		loadNet(false);
	}

	/**
	 * Reads a page of the user's cached notices older than time.
	 */
	private void loadLocal(long time, final boolean more) {
		mLoading = true;
		new PersonalHome().getLocalPersonalHomeList(new GetPersonalHomeLocalDataTask(mContext, time, mUserId,
				new IGetPersonalCallback() {
					@Override
					public void notifyPersonalData(List<NoticeContentDTO> list) {
						mLoading = false;
						// A null list leaves both the list and mLoading's cleared state, but
						// changes nothing shown.
						if (list == null) {
							return;
						}
						// A first page replaces the list and allows paging again; a page of more
						// is appended, and an empty one ends paging.
						if (!more) {
							mAdapter.getNoticeList().clear();
							mNoMore = false;
						} else if (list.size() == 0) {
							mNoMore = true;
						}
						mAdapter.getNoticeList().addAll(list);
						setDateShow();
						mAdapter.notifyDataSetChanged();
					}
				}));
	}

	/**
	 * Asks the server for the user's newest notices, or with more for those below the last one; the
	 * task stores them and the page is read again from the cache.
	 */
	private void loadNet(final boolean more) {
		mLoading = true;
		List<NoticeContentDTO> notices = mAdapter.getNoticeList();
		final NoticeContentDTO last = more ? notices.get(notices.size() - 1) : null;
		GetIUSInfoParam param = new GetIUSInfoParam();
		param.setPageCount(PAGE_SIZE);
		param.setAppId(AppSystem.getInstance().getAppId());
		param.setLoginUserId(ILoginService.getIntance().getLastUserId());
		// A more page sends pager 1 with the last notice's time and id; a first page sends pager
		// 0, epoch time and no id.
		param.setIUSInfoPager(more ? 1 : 0);
		param.setIUSInfoTime(more ? last.getSendTime() : new Date(0));
		param.setLastId(more ? last.getNoticeId() : null);
		GetIUSInfoReqDTO req = new GetIUSInfoReqDTO();
		req.setUserId(mUserId);
		req.setParam(param);
		ExcutorControl.getInstance().excutorTask(new GetPersonalDataTask(mContext, req, new IGetPersonalHomeCallback() {
			@Override
			public void getPersonalData(List<NoticeContentDTO> datalist) {
				if (datalist != null) {
					// After a server answer the cache is read from the same point: below the last
					// notice's time for more, from the top otherwise.
					loadLocal(more ? last.getSendTime().getTime() : Long.MAX_VALUE, more);
				} else {
					mLoading = false;
				}
			}
		}));
	}

	/**
	 * Marks the first notice of each day to show its date: "今天" or "昨天", else the month and
	 * the day; and shows the empty text while there is no notice.
	 */
	public void setDateShow() {
		List<NoticeContentDTO> notices = mAdapter.getNoticeList();
		Calendar today = Calendar.getInstance();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		Calendar day = Calendar.getInstance();
		String lastDay = null;
		for (NoticeContentDTO notice : notices) {
			day.setTime(notice.getSendTime());
			// Year plus day of year identifies a day, so 2 March of two years gives different
			// keys.
			String thisDay = day.get(Calendar.YEAR) + "-" + day.get(Calendar.DAY_OF_YEAR);
			// Only a notice whose day differs from the one before it shows a date: two notices
			// today and one last week give true, false, true.
			notice.setShowDate(!thisDay.equals(lastDay));
			lastDay = thisDay;
			if (sameDay(day, today)) {
				notice.setDateShow(new String[] { "今天" });
			} else if (sameDay(day, yesterday)) {
				notice.setDateShow(new String[] { "昨天" });
			} else {
				// Calendar months count from zero, so a notice of 5 March yields "3" with the
				// month string, and "5".
				notice.setDateShow(new String[] { (day.get(Calendar.MONTH) + 1) + getString(R.string.square_str_month),
						String.valueOf(day.get(Calendar.DAY_OF_MONTH)) });
			}
		}
		mTvEmpty.setVisibility(notices.size() == 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Compares year and day of year, so 31 December and 1 January are never the same day.
	 */
	private static boolean sameDay(Calendar one, Calendar two) {
		return one.get(Calendar.YEAR) == two.get(Calendar.YEAR)
				&& one.get(Calendar.DAY_OF_YEAR) == two.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * A notice's details screen (request 1001) returns its id: its cached state replaces it, or it
	 * leaves the list when it is gone.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the details screen's request 1001 with data is handled.
		if (requestCode != 1001 || data == null) {
			return;
		}
		String noticeId = data.getStringExtra("notice");
		int position = data.getIntExtra("position", -1);
		List<NoticeContentDTO> notices = mAdapter.getNoticeList();
		// The list may have changed since the details opened; a position out of range or holding
		// another notice is ignored.
		if (position < 0 || position >= notices.size() || !notices.get(position).getNoticeId().equals(noticeId)) {
			return;
		}
		NoticeContentDTO fresh = NoticeMainDao.getInstance(mContext).getNoticeById(noticeId);
		// A notice no longer in the cache leaves the list; otherwise its cached state replaces the
		// entry at that position.
		if (fresh == null) {
			notices.remove(position);
		} else {
			notices.set(position, fresh);
		}
		mAdapter.removePraiseCache(noticeId);
		// Dates are recomputed because removing a notice can change which notice starts a day, and
		// the empty text may be needed again.
		setDateShow();
		mAdapter.notifyDataSetChanged();
	}
}
