package com.jh.square.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.jh.app.util.BaseToastV;
import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.square.R;
import com.jh.square.bean.CommentParam;
import com.jh.square.bean.CommentReqDTO;
import com.jh.square.bean.DeleteSupportReqDTO;
import com.jh.square.bean.NoticeCommentDTO;
import com.jh.square.bean.NoticeContentDTO;
import com.jh.square.bean.NoticePraiseDTO;
import com.jh.square.bean.ReturnInfoExt;
import com.jh.square.bean.SupportParam;
import com.jh.square.bean.SupportReqDTO;
import com.jh.square.db.helper.NoticeCommentDao;
import com.jh.square.db.helper.NoticePraiseDao;
import com.jh.square.task.service.DeleteSupportTask;
import com.jh.square.task.service.SubmitNoticeCommentTask;
import com.jh.square.task.service.SubmitNoticePraiseTask;
import com.jh.square.task.service.callback.IDeleteSupportCallback;
import com.jh.square.task.service.callback.ISubmitNoticeCommentCallback;
import com.jh.square.task.service.callback.ISubmitNoticePraiseCallback;
import com.jh.square.util.ExcutorControl;
import com.jh.square.util.LoginUtil;
import com.jh.squareinterface.entry.AppEnvironment;
import com.jh.util.GUID;

import java.util.Date;

/**
 * Base of the square's screens, over ActionBarSherlock: the theme that the app chose for the square
 * (AppEnvironment.ThemeId), an action bar whose home button goes back, and the praise and comment
 * actions that the notice screens share.
 */
public class BaseActivity extends SherlockActivity {
	protected Context mContext;
	protected ActionBar mActionBar;
	private View mCommentBar;
	private EditText mEtComment;
	private NoticeContentDTO mCommentNotice;
	private String mReplyUid;
	private String mReplyName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate builds the window. 0 means the app chose
		// none, so the manifest's theme stays.
		if (AppEnvironment.ThemeId != 0) {
			setTheme(AppEnvironment.ThemeId);
		}
		super.onCreate(savedInstanceState);
		mContext = this;
		mActionBar = getSupportActionBar();
		// The up arrow's clicks arrive in onOptionsItemSelected as android.R.id.home.
		mActionBar.setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * The action bar's home button goes back.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Signed-in users may praise, comment and post; others get the login prompt.
	 */
	protected boolean checkLogin() {
		if (ILoginService.getIntance().isUserLogin()) {
			return true;
		}
		LoginUtil.showLoginDialog(mContext);
		return false;
	}

	/**
	 * Praises the notice, or takes the user's praise back when there is one. Once the server agrees
	 * the notice's praise list and the local cache change and changed runs.
	 */
	protected void praiseNotice(final NoticeContentDTO notice, final Runnable changed) {
		if (!checkLogin()) {
			return;
		}
		String userId = ILoginService.getIntance().getLastUserId();
		NoticePraiseDTO praised = null;
		// Only the first praise whose Support_UId is the current user's counts as theirs.
		for (NoticePraiseDTO praise : notice.getPraises()) {
			if (userId.equals(praise.getSupport_UId())) {
				praised = praise;
				break;
			}
		}
		if (praised == null) {
			SupportParam param = new SupportParam();
			param.setIUSInfoId(notice.getNoticeId());
			param.setUserId(userId);
			param.setUserName(AppEnvironment.userInfo.getUserName());
			param.setUserIcon(AppEnvironment.userInfo.getUserIcon());
			param.setAppId(AppSystem.getInstance().getAppId());
			SupportReqDTO req = new SupportReqDTO();
			req.setDto(param);
			ExcutorControl.getInstance().excutorTask(new SubmitNoticePraiseTask(mContext, req, new ISubmitNoticePraiseCallback() {
				@Override
				public void submitNoticePraise(int status, NoticePraiseDTO praise) {
					// On status 1 the praise the server returned is added to the notice's list.
					if (status == 1) {
						notice.getPraises().add(praise);
						changed.run();
					} else {
						// Status 3 carries the server's message in the praise's user name.
						BaseToastV.getInstance(mContext).showToastShort(status == 3 ? praise.getUserName() : "点赞失败");
					}
				}
			}));
		} else {
			// The found praise is held for the callback, which removes that same object.
			final NoticePraiseDTO mine = praised;
			DeleteSupportReqDTO req = new DeleteSupportReqDTO();
			req.setIUSInfoId(notice.getNoticeId());
			req.setUserId(userId);
			ExcutorControl.getInstance().excutorTask(new DeleteSupportTask(mContext, req, new IDeleteSupportCallback() {
				@Override
				public void deleteSupport(ReturnInfoExt returnInfo) {
					if (returnInfo != null && returnInfo.isIsSuccess()) {
						notice.getPraises().remove(mine);
						// Only the praise rows are written again: a notice of the square holds
						// just its newest comments, and the cache keeps all of them.
						NoticePraiseDao praiseDao = NoticePraiseDao.getInstance(mContext);
						praiseDao.deleteNotice(notice.getNoticeId());
						praiseDao.addPraoseList(notice.getPraises());
						changed.run();
					} else {
						BaseToastV.getInstance(mContext).showToastShort("取消点赞失败");
					}
				}
			}));
		}
	}

	/**
	 * Sends a comment on the notice, a reply when replyUid names the user answered. Once the
	 * server agrees the comment joins the notice and the local cache and changed runs.
	 */
	protected void commentNotice(final NoticeContentDTO notice, String content, String replyUid, String replyName,
			final Runnable changed) {
		if (!checkLogin()) {
			return;
		}
		// Final so the callback can build the shown comment from what was sent.
		final CommentParam param = new CommentParam();
		param.setIUSInfoId(notice.getNoticeId());
		param.setUserId(ILoginService.getIntance().getLastUserId());
		param.setUserName(AppEnvironment.userInfo.getUserName());
		param.setUserIcon(AppEnvironment.userInfo.getUserIcon());
		param.setCometContent(content);
		param.setReplyuid(replyUid);
		param.setReplyName(replyName);
		param.setAppId(AppSystem.getInstance().getAppId());
		CommentReqDTO req = new CommentReqDTO();
		req.setDto(param);
		ExcutorControl.getInstance().excutorTask(new SubmitNoticeCommentTask(mContext, req, new ISubmitNoticeCommentCallback() {
			@Override
			public void submitNoticeComment(int status, ReturnInfoExt returnMsg) {
				// A status other than 1, no reply, or an unsuccessful reply is a failure, and
				// nothing is added.
				if (status != 1 || returnMsg == null || !returnMsg.isIsSuccess()) {
					BaseToastV.getInstance(mContext).showToastShort("评论失败");
					return;
				}
				NoticeCommentDTO comment = new NoticeCommentDTO();
				boolean hasData = returnMsg.getData() != null;
				// When the server gives no data, the comment gets a locally made GUID as its id.
				comment.setId(hasData ? returnMsg.getData().getId() : GUID.getGUID());
				// The server's submit time is used when it gives one; otherwise the device's
				// current time.
				comment.setCometTime(hasData && returnMsg.getData().getSubTime() != null ? returnMsg.getData().getSubTime() : new Date());
				comment.setNoticeId(param.getIUSInfoId());
				comment.setUserId(param.getUserId());
				comment.setCommentUserName(param.getUserName());
				comment.setCommentUserPhotoUrl(param.getUserIcon());
				comment.setCometContent(param.getCometContent());
				comment.setReplyuid(param.getReplyuid());
				comment.setReplyName(param.getReplyName());
				comment.setAppId(param.getAppId());
				notice.getComments().add(comment);
				NoticeCommentDao.getInstance(mContext).addNoticeComment(comment);
				changed.run();
			}
		}));
	}

	/**
	 * The comment bar of the layout (squ_include_comment_bar): its send button comments on the
	 * notice that sendComment opened it for; changed runs once the comment is in.
	 */
	protected void initCommentBar(final Runnable changed) {
		// Must be called after setContentView has put the comment bar's views in place.
		mCommentBar = findViewById(R.id.squ_comment_bar);
		mEtComment = (EditText) findViewById(R.id.squ_comment_input);
		findViewById(R.id.squ_comment_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed, so a comment of only spaces is refused.
				String content = mEtComment.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					BaseToastV.getInstance(mContext).showToastShort(getString(R.string.square_str_comment_empty));
					return;
				}
				// mCommentNotice is the notice from the last sendComment call.
				commentNotice(mCommentNotice, content, mReplyUid, mReplyName, new Runnable() {
					@Override
					public void run() {
						// Cleared and hidden only once the comment is in. After a failure the text
						// stays for another try.
						mEtComment.setText("");
						mCommentBar.setVisibility(View.GONE);
						changed.run();
					}
				});
			}
		});
	}

	/**
	 * Opens the comment bar for the notice; with replyUid and replyName the comment answers that
	 * user.
	 */
	public void sendComment(NoticeContentDTO notice, String replyUid, String replyName) {
		// initCommentBar must have run first, since the bar's views are used here.
		mCommentNotice = notice;
		mReplyUid = replyUid;
		mReplyName = replyName;
		// A null replyName means a plain comment hint. Otherwise the hint is "reply to" followed
		// by the name.
		mEtComment.setHint(replyName == null ? getString(R.string.square_str_comment)
				: getString(R.string.square_str_reply_to) + replyName);
		mCommentBar.setVisibility(View.VISIBLE);
		mEtComment.requestFocus();
	}
}
