// Stand-in for the maker's search component: com.jh.common.search.view.SearchEditTextView
// (a search box: a text field, a clear button, a voice button and a search button; the search
// button and the keyboard's search key hand the text to the search listener). Its views are
// built in code.
package com.jh.common.search.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class SearchEditTextView extends LinearLayout {

	/** Receives the text to search for. */
	public interface treatResultCallBack {
		void treatResult(String textContent);
	}

	protected EditText editText;
	protected ImageView clearButton;
	protected ImageView soundButton;
	protected Button searchButton;
	private treatResultCallBack searchListener;

	public SearchEditTextView(Context context) {
		super(context);
		init(context);
	}

	public SearchEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		editText = new EditText(context);
		editText.setSingleLine(true);
		editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		clearButton = new ImageView(context);
		clearButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		clearButton.setVisibility(GONE);
		addView(clearButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		soundButton = new ImageView(context);
		soundButton.setVisibility(GONE);
		addView(soundButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		searchButton = new Button(context);
		searchButton.setText("搜索");
		addView(searchButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				clearButton.setVisibility(s.length() > 0 ? VISIBLE : GONE);
			}
		});
		clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onClear();
			}
		});
		soundButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getContext(), "语音搜索不可用", Toast.LENGTH_SHORT).show();
			}
		});
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});
	}

	/** Called when the clear button is tapped: empties the text. */
	protected void onClear() {
		editText.setText("");
	}

	private void search() {
		if (searchListener != null) {
			searchListener.treatResult(editText.getText().toString());
		}
	}

	public void setSearchListener(treatResultCallBack listener) {
		this.searchListener = listener;
	}

	public void setSoundSearchImage(int resId) {
		soundButton.setImageResource(resId);
		soundButton.setVisibility(VISIBLE);
	}

	public void setText(String text) {
		editText.setText(text);
		if (text != null) {
			editText.setSelection(text.length());
		}
	}
}
