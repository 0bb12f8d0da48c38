/*
 * Shows one notice read from the local cache, then asks the server for it and reads the cache
 * again once the server task answers, so the screen fills twice when the cache already holds the
 * notice. Each cache read stores the result in mNotice and runs refresh, which redraws the header
 * and both adapters from it. The header stays invisible until that first draw, and the click
 * handlers read mNotice, so they assume a load has finished. The result for the caller is set at
 * creation with RESULT_OK, so any way of leaving the screen hands back the notice's id and list
 * position.
 */
package com.jh.square.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.app.util.BaseToastV;
import com.jh.common.image.ImageLoader;
import com.jh.common.login.ILoginService;
import com.jh.square.R;
import com.jh.square.adapter.NoticePicShowAdapter;
import com.jh.square.adapter.ShareCommentAdatper;
import com.jh.square.adapter.ShareSupportAdatper;
import com.jh.square.bean.DeleteCommentReqDTO;
import com.jh.square.bean.NoticeCommentDTO;
import com.jh.square.bean.NoticeContentDTO;
import com.jh.square.bean.NoticePraiseDTO;
import com.jh.square.bean.ReturnInfoExt;
import com.jh.square.db.database.callback.IGetNoticeDetailCallback;
import com.jh.square.task.service.DeleteNoticeCommentTask;
import com.jh.square.task.service.GetNoticeDetailTask;
import com.jh.square.task.service.callback.IDeleteNoticeCommentCallback;
import com.jh.square.util.EmojiUtil;
import com.jh.square.util.ExcutorControl;
import com.jh.square.util.StringUtils;
import com.jh.square.util.TimeUtils;
import com.jh.square.view.AlertView;
import com.jh.square.view.HeaderView;

import java.util.ArrayList;

/**
 * One notice with all its praises (ShareSupportAdatper) and comments (ShareCommentAdatper), opened
 * with its id in the extra "notice" (and its list position in "position"). Here the user praises,
 * comments, replies to a comment (a tap on it) and deletes an own comment (a long press). The
 * screen answers its caller with the notice's id and position, so that the list shows the notice's
 * new state.
 */
public class NoticeDetailsActivity extends BaseActivity {
	private String mNoticeId;
	/**
	 * Null until the first cache read answers; every handler and refresh dereference it.
	 */
	private NoticeContentDTO mNotice;
	private View mHeader;
	private NoticePicShowAdapter mPicAdapter;
	private ShareSupportAdatper mSupportAdapter;
	private ShareCommentAdatper mCommentAdapter;
	private ListView mListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.squ_activity_notice_details);
		mActionBar.setTitle(R.string.square_str_notice_details);
		mNoticeId = getIntent().getStringExtra("notice");
		Intent result = new Intent();
		result.putExtra("notice", mNoticeId);
		// Without a "position" extra this is -1, which the receiving list treats as out of range
		// and ignores.
		result.putExtra("position", getIntent().getIntExtra("position", -1));
		setResult(RESULT_OK, result);

		mListView = (ListView) findViewById(R.id.squ_details_comments);
		mHeader = getLayoutInflater().inflate(R.layout.squ_notice_details_header, mListView, false);
		// Kept invisible until refresh has data, so the praise, comment and head buttons are not
		// shown before mNotice is set.
		mHeader.setVisibility(View.INVISIBLE);
		mListView.addHeaderView(mHeader);
		mPicAdapter = new NoticePicShowAdapter(mContext);
		GridView pics = (GridView) mHeader.findViewById(R.id.squ_details_pics);
		// Four columns' worth per picture: on a 1080-pixel screen each cell is 270 pixels wide.
		pics.setColumnWidth(ImageLoader.getInstance(mContext).getScreenWidth() / 4);
		pics.setAdapter(mPicAdapter);
		pics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ArrayList<String> urls = new ArrayList<String>();
				for (String url : mNotice.getPhotoImages()) {
					urls.add(url);
				}
				Bundle bundle = new Bundle();
				bundle.putString("imgShow", "noticeShow");
				bundle.putStringArrayList("noticeShow", urls);
				bundle.putInt("index", position);
				PublishImgShowActivity.startViewPicToChat(mContext, bundle);
			}
		});
		mSupportAdapter = new ShareSupportAdatper(mContext);
		((GridView) mHeader.findViewById(R.id.squ_details_supports)).setAdapter(mSupportAdapter);
		mCommentAdapter = new ShareCommentAdatper(mContext);
		mListView.setAdapter(mCommentAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions count the header first; with one header, a tap at position 3 is
				// comment index 2, and a tap on the header gives -1.
				int index = position - mListView.getHeaderViewsCount();
				if (index >= 0) {
					NoticeCommentDTO comment = mNotice.getComments().get(index);
					sendComment(mNotice, comment.getUserId(), comment.getCommentUserName());
				}
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				int index = position - mListView.getHeaderViewsCount();
				// Only the logged-in user's own comments can be deleted; otherwise it returns
				// false and the long press is not consumed.
				if (index < 0 || !TextUtils.equals(mNotice.getComments().get(index).getUserId(),
						ILoginService.getIntance().getLastUserId())) {
					return false;
				}
				deleteComment(mNotice.getComments().get(index));
				return true;
			}
		});
		mHeader.findViewById(R.id.squ_details_praise).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Praise uses the same refresh, so the button text and praise grid are redrawn
				// from mNotice afterwards.
				praiseNotice(mNotice, refresh);
			}
		});
		mHeader.findViewById(R.id.squ_details_comment).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendComment(mNotice, null, null);
			}
		});
		mHeader.findViewById(R.id.header_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PersonalShareActivity.startPersonalShare(mContext, mNotice.getUserId(), mNotice.getUserName(),
						mNotice.getUserPhotoUrl(), null, mNotice.getAppId());
			}
		});
		initCommentBar(refresh);
		loadLocal();
		// The server task is the service-side GetNoticeDetailTask; a null answer leaves the cached
		// view as it is.
		ExcutorControl.getInstance().excutorTask(new GetNoticeDetailTask(mContext, mNoticeId,
				new com.jh.square.task.service.callback.IGetNoticeDetailCallback() {
					@Override
					public void getNoticeDetail(NoticeContentDTO noticeContentDTO) {
						// The task has stored the server's notice; the cache gives it with all
						// its comments.
						if (noticeContentDTO != null) {
							loadLocal();
						}
					}
				}));
	}

	private void loadLocal() {
		// The database-side task of the same name, fully qualified to tell it from the service
		// task used in onCreate.
		ExcutorControl.getInstance().excutorTask(new com.jh.square.db.database.GetNoticeDetailTask(mContext, mNoticeId,
				new IGetNoticeDetailCallback() {
					@Override
					public void getNoticeDetail(NoticeContentDTO contentDTO) {
						// A null answer means nothing cached yet; mNotice and the view are left
						// untouched.
						if (contentDTO != null) {
							mNotice = contentDTO;
							refresh.run();
						}
					}
				}));
	}

	/**
	 * Redraws the whole header and both lists from mNotice; it is also given to the comment bar
	 * and to praise, so the same redraw follows those actions.
	 */
	private Runnable refresh = new Runnable() {
		@Override
		public void run() {
			mHeader.setVisibility(View.VISIBLE);
			((HeaderView) mHeader.findViewById(R.id.header_view)).setImageResource(mNotice.getUserPhotoUrl(),
					mNotice.getUserName());
			((TextView) mHeader.findViewById(R.id.squ_details_name)).setText(mNotice.getUserName());
			((TextView) mHeader.findViewById(R.id.squ_details_time)).setText(TimeUtils.formatDateTime(
					mNotice.getSendTime(), mContext));
			TextView content = (TextView) mHeader.findViewById(R.id.squ_details_content);
			content.setText(StringUtils.getKeyword(mContext,
					EmojiUtil.getInstace(mContext).getEmoji(mContext, mNotice.getContent())));
			content.setMovementMethod(LinkMovementMethod.getInstance());
			// The picture grid is gone when the notice has no picture list, and shown otherwise.
			boolean hasPics = mNotice.getPhotoImages() != null;
			mHeader.findViewById(R.id.squ_details_pics).setVisibility(hasPics ? View.VISIBLE : View.GONE);
			if (hasPics) {
				mPicAdapter.setPicUrlList(mNotice.getContentImages());
			}
			boolean praised = false;
			// Ends true if any praise comes from the logged-in user: with praises from users A and
			// B and login B, the second pass sets it, and the button offers to cancel instead of
			// to praise.
			for (NoticePraiseDTO praise : mNotice.getPraises()) {
				praised |= TextUtils.equals(praise.getSupport_UId(), ILoginService.getIntance().getLastUserId());
			}
			((TextView) mHeader.findViewById(R.id.squ_details_praise)).setText(praised ? R.string.square_str_cancel
					: R.string.square_str_praise);
			// Both adapters get the notice's current lists and are notified, so deleted or added
			// praises and comments appear at once.
			mSupportAdapter.setmPraiseList(mNotice.getPraises());
			mSupportAdapter.notifyDataSetChanged();
			mCommentAdapter.setmPraiseList(mNotice.getComments());
			mCommentAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Asks for confirmation first; a tap outside the dialog dismisses it without deleting.
	 */
	private void deleteComment(final NoticeCommentDTO comment) {
		AlertView alertView = new AlertView(mContext);
		alertView.setContent(getString(R.string.square_str_prompt_delete_comment));
		alertView.setCanceledOnTouchOutside(true);
		alertView.setOnConfirmListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DeleteCommentReqDTO req = new DeleteCommentReqDTO();
				req.setCometId(comment.getId());
				req.setIUSInfoId(mNotice.getNoticeId());
				req.setUserId(ILoginService.getIntance().getLastUserId());
				ExcutorControl.getInstance().excutorTask(new DeleteNoticeCommentTask(mContext, req,
						new IDeleteNoticeCommentCallback() {
							@Override
							public void notifyDeleteNoticeComment(int status, ReturnInfoExt info) {
								// Success needs status 1 and a successful ReturnInfoExt; then the
								// notice is read from the cache again and redrawn, otherwise a
								// short failure toast is shown.
								if (status == 1 && info != null && info.isIsSuccess()) {
									loadLocal();
								} else {
									BaseToastV.getInstance(mContext).showToastShort("删除失败");
								}
							}
						}));
			}
		});
		alertView.show();
	}
}
