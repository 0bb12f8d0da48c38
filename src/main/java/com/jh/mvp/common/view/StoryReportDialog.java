/*
 * Bottom sheet that lets the user report a story under one of four reasons, then asks for
 * confirmation and sends the report. It reuses the story-operation layout and relabels its
 * buttons. Tapping a reason dismisses the sheet and opens an AlertDialog. That dialog's confirm
 * button posts a ReportStoryAPI request through BBStoryRestClient with a type code, and the
 * callback shows a success or failure toast. The story id comes only from the (Context, String)
 * constructor, and nothing is sent while it is null.
 */
package com.jh.mvp.common.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.jh.mvp.R;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.play.net.ReportStoryAPI;

public class StoryReportDialog extends Dialog implements
		android.view.View.OnClickListener {

	private Button illegalButton, jurisprudenceButton, infringementButton,
			otherButton, cancleButton;

	/**
	 * Set only by the (Context, String) constructor. It stays null when the theme constructor is
	 * called directly, and then the confirm button does nothing.
	 */
	private String mStoryId;

	private Context mContext;

	/**
	 * Delegates all view setup to the theme constructor with the fixed dialog style, then records
	 * the story id.
	 */
	public StoryReportDialog(Context context, String storyID) {
		this(context, R.style.dialog_style);
		mContext = context;
		mStoryId = storyID;
	}

	public StoryReportDialog(Context context, int theme) {
		super(context, theme);
		setCancelable(true);

		mContext = context;

		setContentView(R.layout.dialog_story_operate);

		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the sheet spans the full width and its
		// height fits the buttons.
		getWindow().setLayout(-1, -2);

		illegalButton = (Button) findViewById(R.id.story_operate_add);
		jurisprudenceButton = (Button) findViewById(R.id.story_operate_share);
		infringementButton = (Button) findViewById(R.id.story_operate_edit);
		otherButton = (Button) findViewById(R.id.story_operate_delete);
		cancleButton = (Button) findViewById(R.id.story_operate_cancle);

		illegalButton.setText(R.string.story_illegal);
		jurisprudenceButton.setText(R.string.story_jurisprudence);
		infringementButton.setText(R.string.story_infringement);
		otherButton.setText(R.string.story_other);

		infringementButton.setVisibility(View.VISIBLE);

		illegalButton.setOnClickListener(this);
		jurisprudenceButton.setOnClickListener(this);
		infringementButton.setOnClickListener(this);
		otherButton.setOnClickListener(this);
		cancleButton.setOnClickListener(this);

		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialog_bottom_enterandout);
	}

	/**
	 * Besides toggling the illegal button, this restyles its neighbours. The other button always
	 * gets the bottom background. The infringement button gets the middle background when the
	 * illegal button shows and the top one when it is hidden.
	 */
	public void controlillegalButtonShow(boolean isShow) {
		if (null != illegalButton) {
			illegalButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
			otherButton.setBackgroundResource(R.drawable.dialog_bg_bottom_selector);
			infringementButton.setBackgroundResource(isShow ? R.drawable.dialog_bg_midue_selector
					: R.drawable.dialog_bg_top_selector);
		}
	}

	public void controljurisprudenceButtonShow(boolean isShow) {
		if (null != jurisprudenceButton) {
			jurisprudenceButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
	}

	public void controlinfringementButtonShow(boolean isShow) {
		if (null != infringementButton) {
			infringementButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
	}

	public void controlotherButtonShow(boolean isShow) {
		if (null != otherButton) {
			otherButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Maps each reason button to the type code sent to the server: illegal 1, infringement 2,
		// jurisprudence 3, other 0. The ids belong to the reused layout and do not match these
		// labels.
		if (v.getId() == (R.id.story_operate_add)) { // 非法
			showReportDialog(1);

		} else if (v.getId() == (R.id.story_operate_edit)) {// 侵权
			showReportDialog(2);

		} else if (v.getId() == (R.id.story_operate_share)) {
			showReportDialog(3);

		} else if (v.getId() == (R.id.story_operate_delete)) {// 其他
			showReportDialog(0);

		} else if (v.getId() == (R.id.story_operate_cancle)) {
			dismiss();
		}
	}

	private void showReportDialog(final int index) {
		// Closes the sheet first, so only the confirmation dialog is on screen while the user
		// decides.
		this.dismiss();
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		builder.setTitle(R.string.report_story);

		builder.setMessage(R.string.report_story_msg);

		builder.setNegativeButton(R.string.string_cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(R.string.string_ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// index is captured from the reason tap; without a story id, confirming
						// sends nothing.
						if (mStoryId != null) {
							reportStroy(mStoryId, index);
						}
					}
				});
		builder.show();
	}

	/**
	 * The request is built from the app id held by AppSystem, the mStoryId field and the type
	 * code.
	 */
	private void reportStroy(String storyID, int type) {
		ReportStoryAPI api = new ReportStoryAPI(AppSystem.getInstance()
				.getAppId(), mStoryId, type);
		new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {

					@Override
					public void onRemoteApiFinish(BasicResponse baseResp,
							String displayErrMessage) {
						if (mContext != null) {
							// Success needs a non-null response whose status is true; a null
							// response also gets the failure toast.
							if (baseResp != null && baseResp.getStatus()) {
								Toast.makeText(mContext, R.string.report_success,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(mContext, R.string.report_failed,
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
		BBStoryRestClient.execute(api);
	}

}
