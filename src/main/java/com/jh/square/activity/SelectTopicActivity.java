/*
 * Lets the user choose a hot topic from a list or type a new one, and returns its name and id with
 * result code 12. Loading happens in two steps. Topics stored locally are shown first, and their
 * callback then starts a server request. The server's reply triggers a re-read from HotTopicDao,
 * and topics not yet listed are appended. A typed topic gets a random UUID as its id, and '#'
 * characters are removed from the input as they are typed.
 */
package com.jh.square.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.jh.app.util.BaseToastV;
import com.jh.common.login.ILoginService;
import com.jh.net.NetworkUtils;
import com.jh.square.R;
import com.jh.square.adapter.HotTopicAdapter;
import com.jh.square.bean.GetHotTopicParam;
import com.jh.square.bean.GetHotTopicReqDTO;
import com.jh.square.bean.HotTopicDTO;
import com.jh.square.db.database.GetHotTopicListData;
import com.jh.square.db.database.GetHotTopicListTask;
import com.jh.square.db.database.callback.IGetHotTopicListCallback;
import com.jh.square.db.helper.HotTopicDao;
import com.jh.square.task.service.GetHotTopicServiceTask;
import com.jh.square.task.service.callback.IGetHotTopicServiceCallback;
import com.jh.square.util.ExcutorControl;
import com.jh.square.util.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SelectTopicActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout more_topic_addview;
	private ListView more_topic_lv;
	private HotTopicAdapter adapter;
	private List<HotTopicDTO> mTopics;

	private ImageView select_topic_delete_iv;
	private EditText select_topic_et;
	private TextView select_topic_confirm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.squ_selecttopiclayout);
		mActionBar.setTitle("选择话题");
		initView();
		// Must run after initView, since it needs select_topic_et for the window token.
		hideInput();
		loadLocalData();
	}

	private void initView() {

		more_topic_addview = (LinearLayout) findViewById(R.id.more_topic_addview);

		// The input row is inflated separately and added into more_topic_addview; its delete and
		// confirm buttons route to this activity's onClick.
		View child = View.inflate(mContext, R.layout.squ_select_topic_input, null);
		select_topic_delete_iv = (ImageView) child.findViewById(R.id.select_topic_delete_iv);
		select_topic_et = (EditText) child.findViewById(R.id.select_topic_et);
		select_topic_confirm = (TextView) child.findViewById(R.id.select_topic_confirm);

		select_topic_delete_iv.setOnClickListener(this);
		select_topic_confirm.setOnClickListener(this);

		more_topic_addview.addView(child);

		more_topic_lv = (ListView) findViewById(R.id.more_topic_lv);
		more_topic_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				hideInput();
				// arg2 is the clicked row position, which indexes mTopics because the adapter was
				// built on that same list.
				HotTopicDTO dto = mTopics.get(arg2);
				selectHotTopic(dto);
			}
		});

		// mTopics is created once and afterwards only cleared and refilled, since the adapter was
		// given this exact instance.
		mTopics = new ArrayList<HotTopicDTO>();
		adapter = new HotTopicAdapter(mContext, mTopics);
		more_topic_lv.setAdapter(adapter);

		select_topic_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The confirm label turns black only when the text has non-blank content; empty or
				// all-space input keeps the lighter colour.
				if (s.toString().trim().length() > 0) {
					select_topic_confirm.setTextColor(mContext.getResources().getColor(R.color.black));
				} else {
					select_topic_confirm.setTextColor(mContext.getResources().getColor(R.color.black_slight));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				// Only the first '#' is deleted here, but editing the Editable inside
				// afterTextChanged calls the watcher again, so each pass removes one more: "a#b#"
				// becomes "ab#" and then "ab".
				if (str.contains("#")) {
					int index = str.indexOf("#");
					s.delete(index, index + 1);
				}
			}
		});

		FileUtils.setNoDataView(getApplicationContext(), more_topic_lv, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the empty view retries the whole load, with the local list first and
				// then the network.
				loadLocalData();
			}
		});

	}

	private void hideInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(select_topic_et.getWindowToken(), 0);
	}

	private void loadLocalData() {
		GetHotTopicListData listCon = new GetHotTopicListData();
		GetHotTopicListTask task = new GetHotTopicListTask(mContext, new IGetHotTopicListCallback() {

			@Override
			public void notifyHotTopicList(List<HotTopicDTO> list) {
				// The local result replaces the list outright; a null result leaves it empty.
				mTopics.clear();
				if (list != null) {
					mTopics.addAll(list);
				}
				adapter.notifyDataSetChanged();
				// The network request is chained here so it sees the local topics: with none it
				// passes count 0, otherwise the count of the first local topic, along with load
				// type 0 and page size 20.
				loadNetData(0, mTopics.size() == 0 ? 0 : mTopics.get(0).getCount(), 20);
			}
		}, -1, 20, 0);
		listCon.getLocalHotTopicList(task);
	}

	private void loadNetData(final int loadType, final int topicCount, int pageCount) {
		// Without a network nothing is requested and the list keeps only the local topics.
		if (NetworkUtils.isNetworkAvailable(mContext)) {
			GetHotTopicReqDTO req = new GetHotTopicReqDTO();
			GetHotTopicParam param = new GetHotTopicParam();
			if (mTopics.size() > 0) {
				// The first shown topic's id is sent as lastId; with an empty list lastId is left
				// unset.
				param.setLastId(mTopics.get(0).getTopicId());
			}
			param.setLoginUserId(ILoginService.getIntance().getLastUserId());
			param.setTopicPager(loadType);
			param.setPageCount(pageCount);
			param.setTopicCount(topicCount);
			req.setParam(param);
			GetHotTopicServiceTask task = new GetHotTopicServiceTask(mContext, req,
					new IGetHotTopicServiceCallback() {
						@Override
						public void getHotTopicService(List<HotTopicDTO> list) {
							// The server list is used only as a count. Rows are re-read from
							// HotTopicDao and appended to mTopics, skipping topics already
							// shown. A topicCount of 0 is passed to the DAO as -1.
							if (list != null && list.size() > 0) {
								List<HotTopicDTO> dtos = HotTopicDao.getInstance(mContext).getHotTopic(
										topicCount == 0 ? -1 : topicCount, list.size(), loadType);
								if (dtos != null && dtos.size() > 0) {
									for (HotTopicDTO dto : dtos) {
										if (!containsTopic(dto.getTopicId())) {
											mTopics.add(dto);
										}
									}
								}
							}
							// The adapter is refreshed even when the server returns nothing.
							adapter.notifyDataSetChanged();
						}
					});
			ExcutorControl.getInstance().excutorTask(task);
		}
	}

	private boolean containsTopic(String topicId) {
		for (HotTopicDTO dto : mTopics) {
			// TextUtils.equals treats two null ids as equal and a null id against a non-null one
			// as different.
			if (TextUtils.equals(dto.getTopicId(), topicId)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.select_topic_delete_iv) {
			select_topic_et.setText("");
		} else if (v.getId() == R.id.select_topic_confirm) {
			String str = select_topic_et.getText().toString().trim();
			hideInput();
			// The input is trimmed first, so spaces alone count as empty and only show a toast.
			if (TextUtils.isEmpty(str)) {
				BaseToastV.getInstance(mContext).showToastShort("话题不能空");
			} else {
				HotTopicDTO dto = new HotTopicDTO();
				dto.setTopicName(str);
				// A typed topic has no server id, so a fresh random UUID is used as its id.
				dto.setTopicId(UUID.randomUUID().toString());
				selectHotTopic(dto);
			}
		}
	}

	private void selectHotTopic(HotTopicDTO dto) {
		Intent intent = new Intent();
		intent.putExtra("selecttopicname", dto.getTopicName());
		intent.putExtra("selecttopicid", dto.getTopicId());
		// The result code is 12 rather than RESULT_OK, so the caller must check for 12 before
		// reading selecttopicname and selecttopicid.
		setResult(12, intent);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home closes without setting a result; super is still called afterwards.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	};
}
