// Stand-in for the maker's search component: com.jh.common.search.view.SearchFragmentView
// (the search box of a search screen: a SearchEditTextView that also tells a listener when the
// clear button empties the text).
package com.jh.common.search.view;

import android.content.Context;
import android.util.AttributeSet;

public class SearchFragmentView extends SearchEditTextView {

	/** Told when the clear button empties the text. */
	public interface DeleteTextListener {
		void deleteContent();
	}

	private DeleteTextListener deleteTextListener;

	public SearchFragmentView(Context context) {
		super(context);
	}

	public SearchFragmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDeleteTextListener(DeleteTextListener listener) {
		this.deleteTextListener = listener;
	}

	@Override
	protected void onClear() {
		super.onClear();
		if (deleteTextListener != null) {
			deleteTextListener.deleteContent();
		}
	}
}
