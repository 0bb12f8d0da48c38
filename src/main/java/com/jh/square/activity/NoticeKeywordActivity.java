package com.jh.square.activity;

import com.jh.common.login.ILoginService;
import com.jh.square.bean.NoticeContentDTO;
import com.jh.square.db.database.callback.IGetLocalNoticeContentListCallback;
import com.jh.square.task.service.GetLocalTopicDetailTask;
import com.jh.square.task.service.GetTopicDetailTask;
import com.jh.square.task.service.callback.IGetTopicDetailCallback;
import com.jh.square.util.ExcutorControl;

import java.util.Date;
import java.util.List;

/**
 * The notices of one topic, opened with the extra "keyword" (a "#topic#" of a notice, or a topic of
 * the hot list). It is the square's feed without posting, hot content and messages; the cache is
 * read by topic and the server asked for the topic's notices.
 */
public class NoticeKeywordActivity extends NoticeActivity {
	private String mTopic;

	@Override
	protected void initData() {
		String keyword = getIntent().getStringExtra("keyword");
		// Every "#" is removed for the lookup, e.g. "#abc#" becomes "abc"; the title keeps the
		// marks.
		mTopic = keyword.replace("#", "");
		mActionBar.setTitle(keyword);
		// A topic's feed has no posting row.
		mListView.removeHeaderView(mPublishView);
		// Long.MAX_VALUE as the time reads the newest cached page.
		loadLocal(Long.MAX_VALUE, false);
		loadNet(false);
	}

	@Override
	protected void loadLocal(long time, final boolean more) {
		ExcutorControl.getInstance().excutorTask(new GetLocalTopicDetailTask(mContext, mTopic, 1, PAGE_SIZE,
				new Date(time), new IGetLocalNoticeContentListCallback() {
					@Override
					public void notiyLocalNoticeContentData(List<NoticeContentDTO> noticeContentList) {
						showNotices(noticeContentList, more);
					}
				}));
	}

	@Override
	protected void loadNet(final boolean more) {
		// Paging on needs at least one notice shown: the last one's id and send time anchor the
		// next page. The newest page is asked with pager 0, no id and time 0.
		final NoticeContentDTO last = more ? mNotices.get(mNotices.size() - 1) : null;
		ExcutorControl.getInstance().excutorTask(new GetTopicDetailTask(mContext, mTopic,
				more ? last.getNoticeId() : null, ILoginService.getIntance().getLastUserId(), more ? 1 : 0, PAGE_SIZE,
				more ? last.getSendTime() : new Date(0), new IGetTopicDetailCallback() {
					@Override
					public void getTopicDetailList(List<NoticeContentDTO> list) {
						if (list != null) {
							// The page is read from the cache below the anchor time; a failed
							// request hands null to showNotices.
							loadLocal(more ? last.getSendTime().getTime() : Long.MAX_VALUE, more);
						} else {
							showNotices(null, more);
						}
					}
				}));
	}
}
