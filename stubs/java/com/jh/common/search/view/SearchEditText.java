// Stand-in for the maker's search component: com.jh.common.search.view.SearchEditText
// (voice input for an activity's search box). Voice search is not part of this build: a tap on
// the voice button only says so.
package com.jh.common.search.view;

import android.widget.Toast;

import com.jh.app.util.BaseActivity;

public class SearchEditText {

	private static SearchEditText instance;

	private BaseActivity activity;

	private SearchEditText() {
	}

	public static synchronized SearchEditText getInstance(BaseActivity activity) {
		if (instance == null) {
			instance = new SearchEditText();
		}
		instance.activity = activity;
		return instance;
	}

	public void startSoundSearch() {
		Toast.makeText(activity, "语音搜索不可用", Toast.LENGTH_SHORT).show();
	}
}
