/*
 * A comment input bar: it inflates a layout holding an edit field and a send button and adds it to
 * this LinearLayout. Tapping send hides the keyboard. If a callback was set through
 * setCommentSend, it trims the text, passes non-empty text to that callback or shows a toast when
 * it is empty, and then clears the field. A text watcher turns insertions of four or more
 * characters into expression spans through ExpressionStorage. The same watcher enforces a
 * 200-character limit. Losing focus hides the keyboard.
 */
package com.jh.mvp.video.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jh.mvp.R;
import com.jh.mvp.common.utils.ExpressionStorage;
import com.jh.mvp.video.util.Utils;

public class VideoCommentSendView extends LinearLayout implements View.OnFocusChangeListener {
	private Button comment_send_send;

	public EditText comment_send_content;
	private LayoutInflater inflater;
	/**
	 * The text length recorded by onTextChanged, which afterTextChanged then reads.
	 */
	private int length;
	private VideoCommentSend commentSend;
	private int selectionStart;
	private Context mContext;
	private static final int TEXT_LENGTH = 200;// 限定长度
	private static final int EXPRESSIONLENGTH  = 4;//表情文字长度
	private static final String KUOHAO_RIGHT = "]";
	private static final int EXPRESSION_TIME = 4;
	/**
	 * This flag is false only while the watcher's own replace re-enters onTextChanged, so the
	 * replaced span is not converted a second time.
	 */
	private boolean needChange = true;
	
	public VideoCommentSendView(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	public VideoCommentSendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public VideoCommentSendView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	private void initView() {
		inflater = LayoutInflater.from(mContext);
		// The view is inflated without a parent, so its layout params are set explicitly before
		// addView.
		View view = inflater.inflate(R.layout.view_video_comment_send, null);
		comment_send_send = (Button) view.findViewById(R.id.comment_send_send);
		comment_send_content = (EditText) view.findViewById(R.id.comment_send_content);
		comment_send_content.setOnFocusChangeListener(this);
		
		initClickListener();
		
		view.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		addView(view);
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(!hasFocus){
			Utils.hideInputMethod(mContext, v.getWindowToken());
		}
	}
	
	private void initClickListener() {
		comment_send_send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The keyboard is hidden on every tap, even when no callback is set.
				hideSoftKeyboard();
				if(commentSend != null) {
					String content = comment_send_content.getText().toString().trim();
					if(TextUtils.isEmpty(content)){
						Toast toast = Toast.makeText(mContext, mContext.getString(R.string.comment_not_empty), Toast.LENGTH_SHORT);
						toast.show();
					} else{
						commentSend.send(content);
					}
					// The field is cleared after an empty-content toast as well as after a send.
					clearEditText();
				}
			}
		});
		comment_send_content.addTextChangedListener(new TextWatcher() {
			private Toast toast;			

			 @Override    
	            public void onTextChanged(CharSequence s, int start, int before, int count) {    
				 String str = s.toString();
				 length = str.length();				 
				 // A single insertion of four or more characters, such as a paste, is converted.
				 // The replace below fires onTextChanged again, and that nested call takes the
				 // else branch, which resets needChange to true.
				 if(count >= EXPRESSION_TIME && needChange){
					 needChange = false;					
					 String con = s.subSequence(start,start+count).toString();					 
					 CharSequence newContent = ExpressionStorage.getInstance().parStringToSpannable(con, mContext);					 
					comment_send_content.getText().replace(start, start+count, newContent); 					
				}else {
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
					// Typing one character into 200 gives a length of 201, so the character before
					// the cursor is removed. That delete fires the watcher again, which checks the
					// new length.
					if (length > TEXT_LENGTH){
						selectionStart = comment_send_content.getSelectionStart();
						if(toast == null){
							toast = Toast.makeText(mContext, mContext.getString(R.string.comment_maxlength), Toast.LENGTH_SHORT);
						}
						toast.show();
						//判断前标签是否为表情文字
						String ss = s.toString().substring(0, selectionStart);
						// When the text before the cursor ends in "]", the last four characters
						// are treated as one expression and removed together.
						if(ss.endsWith(KUOHAO_RIGHT)){
							s.delete(selectionStart - EXPRESSIONLENGTH,selectionStart);
						} else {
							s.delete(selectionStart - 1,selectionStart);
						}
					}										
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}			
			}
		});
	}
	
	//删除表情文字
	private void deleteExpression(){
        Editable e = comment_send_content.getText();
        int ss = comment_send_content.getSelectionStart();
        if (e == null) return;
        if ( e.length() <= 0 || ss <= 0) return;
        String b = e.toString().substring(0, ss);
        if (b.endsWith("]")) {
                e.delete(ss - EXPRESSIONLENGTH, ss);
        } else {
                e.delete(ss - 1, ss);
        }
	}
	
	public void setCommentSend(VideoCommentSend commentSend) {
		this.commentSend = commentSend;
	}
	
	public interface VideoCommentSend {
		void send(String content);
	}
	
	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(comment_send_content.getWindowToken(), 0);
	}

	public void setEditTextHint(String str) {
		// A null hint is ignored. Otherwise the text is cleared, the field takes focus and the
		// cursor moves to the start.
		if (str != null) {
			comment_send_content.setText("");
			comment_send_content.setHint(str);
			comment_send_content.requestFocus();
			comment_send_content.setSelection(0);
			// The keyboard is forced open only for a non-empty hint that differs from the default
			// comment string.
			if(!TextUtils.isEmpty(str) && !mContext.getString(R.string.string_comment_default).equals(str)){
				InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(comment_send_content, InputMethodManager.SHOW_FORCED);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
		}
	}
	public void clearEditText(){
		comment_send_content.setText("");
		comment_send_content.setHint("");
	}
}
