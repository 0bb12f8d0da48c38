/*
 * A comment input bar built as a LinearLayout that inflates its own layout and wires an edit box,
 * an expression picker panel, a voice button and a send button. Typed or inserted runs of four or
 * more characters are passed through ExpressionStorage to become spans, and a TextWatcher keeps
 * the text at or under 200 characters. Sending trims the text and hands it to the CommentSend
 * callback registered through setCommentSend, then empties the box. The picker panel and the soft
 * keyboard are kept apart: showing one hides the other.
 */
package com.jh.mvp.play.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jh.app.util.BaseActivity;
import com.jh.common.search.view.SearchEditText;
import com.jh.mvp.R;
import com.jh.mvp.common.utils.ExpressionStorage;
import com.jh.mvp.common.view.ExpressionView;

public class CommentSendView extends LinearLayout {

	private Context mContext;
	public EditText comment_send_content;
	private ImageView comment_send_expression;
	private Button comment_send_send;
	private ImageView comment_send_voice;
	/**
	 * Text length recorded in onTextChanged and read in the following afterTextChanged to decide
	 * whether to trim.
	 */
	private int length;
	private ExpressionView comment_send_expression_area;
	private CommentSend commentSend;

	/**
	 * Minimum inserted run length, in characters, that is sent to ExpressionStorage for span
	 * conversion.
	 */
	private static final int EXPRESSIONLENGTH = 4;
	private int selectionStart;
	private static final int TEXT_LENGTH = 200;
	/**
	 * Characters removed in one step when the text before the cursor ends in KUOHAO_RIGHT, so a
	 * four-character expression goes away whole.
	 */
	private static final int EXPRESSION_TIME = 4;
	private static final String KUOHAO_RIGHT = "]";
	private LayoutInflater inflater;

	/**
	 * Guards onTextChanged against its own replace. The replace re-enters the watcher with this
	 * flag false, which skips conversion and resets it to true.
	 */
	private boolean needChange = true;

	public CommentSendView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public CommentSendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public CommentSendView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	private void initView() {
		inflater = LayoutInflater.from(mContext);
		// Inflated without a parent and added below as a MATCH_PARENT by WRAP_CONTENT child, so
		// the root's layout params are set here.
		View view = inflater.inflate(R.layout.commentsendlayout, null);
		comment_send_expression = (ImageView) view
				.findViewById(R.id.comment_send_expression);
		comment_send_send = (Button) view.findViewById(R.id.comment_send_send);
		comment_send_voice = (ImageView) view
				.findViewById(R.id.comment_send_voice);
		comment_send_content = (EditText) view
				.findViewById(R.id.comment_send_content);
		comment_send_expression_area = (ExpressionView) view
				.findViewById(R.id.comment_send_expression_area);
		initClickListener();
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		addView(view);
	}

	private void initClickListener() {

		comment_send_content.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (comment_send_expression_area.getVisibility() == View.VISIBLE) {
					comment_send_expression_area.setVisibility(View.GONE);
				}
			}
		});

		comment_send_content
				.setOnFocusChangeListener(new OnFocusChangeListener() {

					@Override
					public void onFocusChange(View arg0, boolean arg1) {
						if (arg1 == true) {
							comment_send_expression_area
									.setVisibility(View.GONE);
						}
					}
				});

		comment_send_expression_area
				.setOperate(new ExpressionView.ExpressionOperate() {

					@Override
					public void delete() {
						deleteExpression();
					}

					@Override
					public void add(SpannableString str) {
						comment_send_content.getText().insert(
								comment_send_content.getSelectionStart(), str);
					}
				});

		comment_send_expression.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The keyboard is hidden before the panel toggles, so both never show at once.
				hideSoftKeyboard();
				if (comment_send_expression_area.getVisibility() == View.VISIBLE) {
					comment_send_expression_area.setVisibility(View.GONE);
				} else {
					comment_send_expression_area.setVisibility(View.VISIBLE);
				}
			}

		});

		comment_send_voice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hideSoftKeyboard();
				// Requires the hosting context to be a BaseActivity; any other context throws
				// ClassCastException.
				SearchEditText.getInstance((BaseActivity) mContext)
						.startSoundSearch();
			}
		});

		comment_send_send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hideSoftKeyboard();
				// Without a registered callback the button only hides the keyboard and leaves the
				// text as it is.
				if(commentSend != null){
					 String content = comment_send_content.getText().toString().trim();  
					 if(TextUtils.isEmpty(content)){
						 Toast toast = Toast.makeText(mContext, mContext.getString(R.string.comment_not_empty), 
	                             Toast.LENGTH_SHORT);  
	                     toast.show(); 
					 }else{
						 commentSend.send(content);
					 }
					 
					 // Runs for both empty and non-empty input, so the hint is also cleared after
					 // a send.
					 clearEditText();
					if(comment_send_expression_area.getVisibility() == View.VISIBLE){
						comment_send_expression_area.setVisibility(View.GONE);
					}
				}
			}
		});

		comment_send_content.addTextChangedListener(new TextWatcher() {
			private Toast toast;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String str = s.toString();
				length = str.length();
				// Single keystrokes (count 1) skip this; a paste or an inserted expression of four
				// or more characters is converted in place.
				if (count >= EXPRESSIONLENGTH && needChange) {
					needChange = false;
					String con = s.subSequence(start, start + count).toString();
					CharSequence newContent = ExpressionStorage.getInstance()
							.parStringToSpannable(con, mContext);
					comment_send_content.getText().replace(start,
							start + count, newContent);
				} else {
					needChange = true;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					// Deleting inside afterTextChanged calls the watcher again, so trimming
					// repeats until the length is 200 or less. For example, a paste reaching 203
					// characters loses one character or expression per pass.
					if (length > TEXT_LENGTH) {
						selectionStart = comment_send_content
								.getSelectionStart();

						if (toast == null) {
							toast = Toast.makeText(mContext, mContext.getString(R.string.comment_maxlength), Toast.LENGTH_SHORT);
						}
						toast.show();

						// For example, with the cursor at 10 and text ending in "]" before it,
						// characters 6 to 10 are removed.
						if (s.toString().substring(0, selectionStart)
								.endsWith(KUOHAO_RIGHT)) {
							s.delete(selectionStart - EXPRESSION_TIME,
									selectionStart);
						} else {
							s.delete(selectionStart - 1, selectionStart);
						}
					}
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Backspace for the expression panel. It removes one expression or one character before the
	 * cursor and does nothing at position 0 or when the text is empty.
	 */
	private void deleteExpression() {
		Editable e = comment_send_content.getText();
		int selectionStart = comment_send_content.getSelectionStart();
		if (e != null && e.length() > 0 && selectionStart > 0) {
			// only treat a trailing "]" as an expression when there is room for one
			if (selectionStart >= EXPRESSION_TIME
					&& e.toString().substring(0, selectionStart)
					.endsWith(KUOHAO_RIGHT)) {
				e.delete(selectionStart - EXPRESSION_TIME, selectionStart);
			} else {
				e.delete(selectionStart - 1, selectionStart);
			}
		}
	}

	public void setCommentSend(CommentSend commentSend) {
		this.commentSend = commentSend;
	}

	public interface CommentSend {
		public void send(String content);
	}

	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(comment_send_content.getWindowToken(), 0);
	}

	/**
	 * A null hint is ignored. Otherwise the text is cleared and the box takes focus, and the
	 * keyboard is forced open only when the hint is non-empty and differs from the default comment
	 * hint.
	 */
	public void setEditTextHint(String str) {
		if(str != null) {
			comment_send_content.setText("");
			comment_send_content.setHint(str);
			comment_send_content.requestFocus();
			comment_send_content.setSelection(0);
			
			if(!TextUtils.isEmpty(str) && !mContext.getString(R.string.string_comment_default).equals(str))
			{
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(comment_send_content, InputMethodManager.SHOW_FORCED); 
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY); 
			}
		}
	}
	
	/**
	 * Also clears the hint, so a reply hint set by setEditTextHint does not outlive a send.
	 */
	public void clearEditText(){
		comment_send_content.setText("");
		comment_send_content.setHint("");
	}

}
