/*
 * Shows the hot topics in a list whose rows come from mTopics, a list shared with HotTopicAdapter.
 * onCreate shows the cached topics through loadLocal first, then sends GetHotTopicServiceTask for
 * the first page. When the server answers, loadLocal reads the cache again. A tap turns the topic
 * into a keyword and opens NoticeKeywordActivity.
 */
package com.jh.square.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jh.common.login.ILoginService;
import com.jh.square.R;
import com.jh.square.adapter.HotTopicAdapter;
import com.jh.square.bean.GetHotTopicParam;
import com.jh.square.bean.GetHotTopicReqDTO;
import com.jh.square.bean.HotTopicDTO;
import com.jh.square.db.database.GetHotTopicListData;
import com.jh.square.db.database.GetHotTopicListTask;
import com.jh.square.db.database.callback.IGetHotTopicListCallback;
import com.jh.square.task.service.GetHotTopicServiceTask;
import com.jh.square.task.service.callback.IGetHotTopicServiceCallback;
import com.jh.square.util.ExcutorControl;

import java.util.ArrayList;
import java.util.List;

/**
 * All hot topics ("more" of the feed's topic block), most popular first; a tap opens the topic's
 * notices. The cached topics show first, then the server's.
 */
public class MoreTopicActivity extends BaseActivity {
	private static final int PAGE_SIZE = 20;
	/**
	 * The adapter holds this same list, so loadLocal clears and refills it in place; putting a new
	 * list in this field would leave the adapter showing the old rows.
	 */
	private List<HotTopicDTO> mTopics = new ArrayList<HotTopicDTO>();
	private HotTopicAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.squ_selecttopiclayout);
		mActionBar.setTitle(R.string.square_str_hot_topic);
		ListView listView = (ListView) findViewById(R.id.more_topic_lv);
		mAdapter = new HotTopicAdapter(mContext, mTopics);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, NoticeKeywordActivity.class);
				// The list has no header view, so position indexes mTopics directly; a topic named
				// abc becomes the keyword #abc#, the form NoticeActivity inserts into a post.
				intent.putExtra("keyword", "#" + mTopics.get(position).getTopicName() + "#");
				startActivity(intent);
			}
		});
		loadLocal();
		GetHotTopicParam param = new GetHotTopicParam();
		param.setLoginUserId(ILoginService.getIntance().getLastUserId());
		// Page 0 with PAGE_SIZE 20 asks for the first 20 topics.
		param.setTopicPager(0);
		param.setPageCount(PAGE_SIZE);
		GetHotTopicReqDTO req = new GetHotTopicReqDTO();
		req.setParam(param);
		ExcutorControl.getInstance().excutorTask(new GetHotTopicServiceTask(mContext, req, new IGetHotTopicServiceCallback() {
			@Override
			public void getHotTopicService(List<HotTopicDTO> hotTopicList) {
				// The task has stored the server's topics; the cache gives them ranked.
				if (hotTopicList != null) {
					loadLocal();
				}
			}
		}));
	}

	private void loadLocal() {
		new GetHotTopicListData().getLocalHotTopicList(new GetHotTopicListTask(mContext, new IGetHotTopicListCallback() {
			@Override
			public void notifyHotTopicList(List<HotTopicDTO> hotTopicList) {
				// A null result leaves the list empty, and the adapter is told either way so the
				// rows match mTopics.
				mTopics.clear();
				if (hotTopicList != null) {
					mTopics.addAll(hotTopicList);
				}
				mAdapter.notifyDataSetChanged();
			}
		}, -1, PAGE_SIZE, 0));
	}
}
