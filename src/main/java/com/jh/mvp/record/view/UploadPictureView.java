/*
 * Shows back, re-upload and commit buttons in a FrameLayout and forwards each tap to a single
 * OnUploadPictureClickListener as back(), reUpload() or save(). setLinstener has to be called
 * before any button is tapped, because onClick calls the listener directly.
 */
package com.jh.mvp.record.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.jh.mvp.R;

public class UploadPictureView extends FrameLayout implements View.OnClickListener {

	private Context mContext;
	private Button mBackButton;
	private Button mReUploadButton;
	private Button mCommitButton;
	private OnUploadPictureClickListener listener;

	public UploadPictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}

	/**
	 * All three buttons share this object as listener, so onClick can tell them apart only by id.
	 */
	private void initView() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.view_upload_picture, null);

		mBackButton = (Button) view.findViewById(R.id.back_record);
		mReUploadButton = (Button) view.findViewById(R.id.rerecording);
		mCommitButton = (Button) view.findViewById(R.id.commit);

		mBackButton.setOnClickListener(this);
		mReUploadButton.setOnClickListener(this);
		mCommitButton.setOnClickListener(this);

		addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public void setLinstener(OnUploadPictureClickListener listener) {
		this.listener = listener;
	}

	/**
	 * The host supplies these callbacks; this view itself does nothing on a tap.
	 */
	public interface OnUploadPictureClickListener {
		public void back();

		public void reUpload();

		public void save();
	}

	@Override
	public void onClick(View arg0) {
		// The rerecording button maps to reUpload(), and commit maps to save().
		if (arg0.getId() == R.id.back_record) {
			listener.back();
		} else if (arg0.getId() == R.id.rerecording) {
			listener.reUpload();
		} else if (arg0.getId() == R.id.commit) {
			listener.save();
		}
	}

}
