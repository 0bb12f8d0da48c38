/*
 * Shows a story's comments with their replies in a pull-to-refresh list and lets the user comment,
 * reply, and delete own entries. Comments live in mComments, first from the CommentDBService cache
 * and then from the server. refreshRows flattens them into mShowDTOs, the list the CommentAdapter
 * draws, as comment, reply and show-all-replies rows. Tapping a row sets mReplyTarget, which
 * decides whether the send view posts a comment or a reply, and long-pressing an own row asks to
 * delete it. Each server call checks the network first, and its callback returns early if the
 * activity is finishing, else updates mComments, the cache and the rows.
 */
package com.jh.mvp.play.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.common.activity.MVPBaseActivity;
import com.jh.mvp.common.db.StoryDBService;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.common.utils.ExpressionStorage;
import com.jh.mvp.common.utils.FileServicerType;
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.common.utils.TimeUtils;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.common.view.refreshable.PullToRefreshBase;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.more.entity.UserInfo;
import com.jh.mvp.play.adapter.CommentAdapter;
import com.jh.mvp.play.db.CommentDBService;
import com.jh.mvp.play.entity.CommentReply;
import com.jh.mvp.play.entity.CommentReplyResponse;
import com.jh.mvp.play.entity.CommentShwoDTO;
import com.jh.mvp.play.entity.StoryComment;
import com.jh.mvp.play.net.CreateCommentAPI;
import com.jh.mvp.play.net.CreateReplyAPI;
import com.jh.mvp.play.net.DeleteCommentAPI;
import com.jh.mvp.play.net.DeleteReplyAPI;
import com.jh.mvp.play.net.GetCommentReplyListAPI;
import com.jh.mvp.play.net.GetStoryCommentListAPI;
import com.jh.mvp.play.view.CommentSendView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 故事评论：评论列表（含回复），发表评论、回复评论或回复，删除自己的评论或回复。
 * 由 Intent 的 "storyId" 指定故事。
 */
public class CommentActivity extends MVPBaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {
	/**
	 * Number of comments asked for per request, both for the first page and for each further page.
	 */
	private static final int PAGE_COUNT = 20;

	private String mStoryId;
	private RefreshableListView mListViewControl;
	private CommentSendView mSendView;
	private CommentAdapter mAdapter;
	/**
	 * Comments in display order, newest first; the source for every rebuild of mShowDTOs.
	 */
	private final List<StoryComment> mComments = new ArrayList<StoryComment>();
	/**
	 * Filled in place by refreshRows and never replaced, because the adapter was given this same
	 * list object.
	 */
	private final List<CommentShwoDTO> mShowDTOs = new ArrayList<CommentShwoDTO>();
	private CommentDBService mDBService;
	/**
	 * Head image size in pixels, passed as width and height when asking UrlHelpers for a
	 * thumbnail.
	 */
	private int iconSize;

	// 当前输入要发出的对象：为 null 时发表评论，否则回复该行
	private CommentShwoDTO mReplyTarget;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The story that every request and cache call below works on.
		mStoryId = getIntent().getStringExtra("storyId");
		mDBService = new CommentDBService(this);
		iconSize = (int) getResources().getDimension(R.dimen.comment_head_size);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		mListViewControl = new RefreshableListView(this);
		mListViewControl.setId(R.id.comment_refresh_listview);
		// BOTH enables pull-down, which reloads the first page, and pull-up, which loads the next
		// page; see the two callbacks at the end.
		mListViewControl.setMode(PullToRefreshBase.Mode.BOTH);
		mListViewControl.setOnRefreshListener(this);
		// Height 0 with weight 1 lets the list take all the space the send view leaves.
		root.addView(mListViewControl, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		mSendView = new CommentSendView(this);
		mSendView.setId(R.id.comment_sendview);
		root.addView(mSendView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);

		ListView listView = mListViewControl.getRefreshableView();
		mAdapter = new CommentAdapter(this, mShowDTOs);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = parent.getItemAtPosition(position);
				// Only CommentShwoDTO items are handled; any other item at the position is
				// ignored.
				if (item instanceof CommentShwoDTO) {
					onRowClick((CommentShwoDTO) item);
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = parent.getItemAtPosition(position);
				// Returns true only for own rows, where the long press opens the delete dialog;
				// for other rows it returns false and the long press is not consumed.
				if (item instanceof CommentShwoDTO && isOwnRow((CommentShwoDTO) item)) {
					confirmDelete((CommentShwoDTO) item);
					return true;
				}
				return false;
			}
		});
		mSendView.setCommentSend(new CommentSendView.CommentSend() {
			@Override
			public void send(String content) {
				// mReplyTarget is set by onRowClick and cleared by resetInput after each send
				// finishes.
				if (mReplyTarget == null) {
					sendComment(content);
				} else {
					sendReply(mReplyTarget, content);
				}
			}
		});
		mSendView.setEditTextHint(getString(R.string.string_comment_default));

		// The cache goes first so rows show at once; loadComments(0) then replaces them with the
		// server's first page.
		loadCache();
		loadComments(0);
	}

	private String loginUserId() {
		return ILoginService.getIntance().getLoginUserId();
	}

	private void loadCache() {
		mComments.clear();
		List<StoryComment> list = mDBService.queryComments(mStoryId);
		for (StoryComment t : list) {
			// Attaches cached replies to each comment; a comment with none in the cache keeps the
			// list it came with.
			List<CommentReply> replys = mDBService.queryCommentReplys(t.getCommentId(), 0);
			if (replys.size() > 0) {
				t.setReplyList(replys);
			}
		}
		mComments.addAll(list);
		refreshRows();
	}

	/**
	 * getDataType 0 reloads the first page, 2 loads the page after the last comment shown.
	 */
	private void loadComments(final int getDataType) {
		if (!NetworkUtils.isNetworkAvaliable(this)) {
			showToast(R.string.errcode_network_unavailable);
			// Ends the refresh animation even though no request goes out.
			mListViewControl.onRefreshComplete();
			return;
		}
		String lastId = null;
		// Example: with 20 comments shown, a pull-up sends the id of the 20th as the point to
		// continue after; for type 0, or with nothing shown, lastId stays null.
		if (getDataType == 2 && mComments.size() > 0) {
			lastId = mComments.get(mComments.size() - 1).getCommentId();
		}
		GetStoryCommentListAPI api = new GetStoryCommentListAPI(getDataType,
				AppSystem.getInstance().getAppId(), mStoryId, PAGE_COUNT, lastId,
				false, true, Integer.MAX_VALUE);
		new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
			@Override
			public void onRemoteApiFinish(BasicResponse response, String errorMessage) {
				// The answer can arrive after the screen has closed; in that case views are not
				// touched.
				if (isFinishing()) {
					return;
				}
				mListViewControl.onRefreshComplete();
				if (response == null || !response.getStatus()) {
					showToast(R.string.comment_get_error);
					return;
				}
				List<StoryComment> list = ((GetStoryCommentListAPI.GetStoryCommentListResponse) response)
						.getStoryCommentList();
				// A reload replaces both memory and cache with this page; a further page is only
				// appended in memory, so the cache keeps what the last reload or save wrote.
				if (getDataType == 0) {
					mComments.clear();
					mDBService.deleteCommentsAndReplys(mStoryId);
					mComments.addAll(list);
					saveToDB(list);
				} else {
					// An empty further page means the server has no more comments.
					if (list.size() == 0) {
						showToast(R.string.comment_no_more);
					}
					mComments.addAll(list);
				}
				refreshRows();
			}
		});
		BBStoryRestClient.execute(api);
	}

	private void saveToDB(List<StoryComment> list) {
		// Cache rows are tagged with the last user id, the same id that isOwnRow and
		// updateCommentCount use.
		String userId = ILoginService.getIntance().getLastUserId();
		mDBService.insertComments(userId, list);
		List<CommentReply> replys = new ArrayList<CommentReply>();
		for (StoryComment t : list) {
			// Replies come nested in each comment and are gathered into one batch insert.
			if (t.getReplyList() != null) {
				replys.addAll(t.getReplyList());
			}
		}
		mDBService.insertCommentReplys(userId, replys);
	}

	/**
	 * Rebuilds the rows: each comment (type 0), its replies (type 1) and, when the server holds
	 * more replies than are shown, a row that loads them all (type 2).
	 */
	private void refreshRows() {
		mShowDTOs.clear();
		for (StoryComment comment : mComments) {
			CommentShwoDTO dto = new CommentShwoDTO();
			dto.setInfoType(0);
			dto.setCommentId(comment.getCommentId());
			dto.setCommentContent(comment.getCommentContent());
			// The Spannable parsed from the expression text is stored on the comment, so later
			// rebuilds reuse it instead of parsing again.
			if (comment.getCommentContentStr() == null) {
				comment.setCommentContentStr(ExpressionStorage.getInstance()
						.parStringToSpannable(comment.getCommentContent(), this));
			}
			dto.setCommentContentStr(comment.getCommentContentStr());
			dto.setCommentTime(comment.getCommentTime());
			dto.setCommentTimeStr(TimeUtils.getInterval(new Date(TimeUtils
					.parseTime(comment.getCommentTime()))));
			dto.setCommentUserId(comment.getUserId());
			// An empty user name shows the no-name string instead.
			dto.setCommentUserName(TextUtils.isEmpty(comment.getUserName()) ? getString(R.string.no_name)
					: comment.getUserName());
			dto.setUserPhoto(comment.getUserPhoto());
			dto.setUserPhotoStr(UrlHelpers.getThumbImageUrl(comment.getUserPhoto(),
					iconSize, iconSize, FileServicerType.pub));
			mShowDTOs.add(dto);

			List<CommentReply> replys = comment.getReplyList();
			// A null reply list counts as zero shown replies.
			int shown = replys == null ? 0 : replys.size();
			for (int i = 0; i < shown; i++) {
				CommentReply reply = replys.get(i);
				CommentShwoDTO r = new CommentShwoDTO();
				r.setInfoType(1);
				// The reply's 1-based position under its comment.
				r.setReplyIndex(i + 1);
				r.setCommentId(comment.getCommentId());
				r.setReplyId(reply.getReplyId());
				r.setReplyContent(reply.getReplyContent());
				if (reply.getReplyContentStr() == null) {
					reply.setReplyContentStr(ExpressionStorage.getInstance()
							.parStringToSpannable(reply.getReplyContent(), this));
				}
				r.setReplyContentStr(reply.getReplyContentStr());
				r.setReplyTime(reply.getReplyTime());
				r.setReplyTimeStr(TimeUtils.getInterval(new Date(TimeUtils
						.parseTime(reply.getReplyTime()))));
				r.setReplyUserId(reply.getUserId());
				r.setReplyUserName(TextUtils.isEmpty(reply.getUserName()) ? getString(R.string.no_name)
						: reply.getUserName());
				mShowDTOs.add(r);
			}
			// Example: replyCount 5 with 3 replies attached gives three type-1 rows and one type-2
			// row naming 5 replies; with all 5 attached, no type-2 row is added.
			if (comment.getReplyCount() > shown) {
				CommentShwoDTO more = new CommentShwoDTO();
				more.setInfoType(2);
				more.setCommentId(comment.getCommentId());
				more.setReplyCount(String.valueOf(comment.getReplyCount()));
				more.setCommentContent("查看全部" + comment.getReplyCount() + "条回复");
				mShowDTOs.add(more);
			}
		}
		// Needed after every rebuild, since the adapter's list changed in place.
		mAdapter.notifyDataSetChanged();
	}

	private StoryComment findComment(String commentId) {
		for (StoryComment t : mComments) {
			// Null-safe comparison; returns the first comment with this id, or null when it is no
			// longer in mComments, for example after a reload.
			if (t.getCommentId() != null && t.getCommentId().equals(commentId)) {
				return t;
			}
		}
		return null;
	}

	private void onRowClick(CommentShwoDTO dto) {
		// A type-2 row loads all replies; any other row becomes the reply target, and the hint
		// names its author.
		if (dto.getInfoType() == 2) {
			loadAllReplys(dto.getCommentId());
		} else {
			mReplyTarget = dto;
			String name = dto.getInfoType() == 0 ? dto.getCommentUserName() : dto.getReplyUserName();
			mSendView.setEditTextHint("回复 " + name + ":");
		}
	}

	private boolean isOwnRow(CommentShwoDTO dto) {
		String userId = ILoginService.getIntance().getLastUserId();
		String owner = dto.getInfoType() == 0 ? dto.getCommentUserId() : dto.getReplyUserId();
		// Type-2 rows never count as own, and neither does a row with no owner id.
		return dto.getInfoType() != 2 && owner != null && owner.equals(userId);
	}

	private void resetInput() {
		// Back to posting a plain comment.
		mReplyTarget = null;
		mSendView.clearEditText();
		mSendView.setEditTextHint(getString(R.string.string_comment_default));
	}

	private String currentTime() {
		// Example: at 1000 ms this gives "/Date(1000)/", the same form the list parses for server
		// times.
		return "/Date(" + System.currentTimeMillis() + ")/";
	}

	private void sendComment(final String content) {
		if (!NetworkUtils.isNetworkAvaliable(this)) {
			showToast(R.string.errcode_network_unavailable);
			return;
		}
		CreateCommentAPI api = new CreateCommentAPI(AppSystem.getInstance().getAppId(),
				mStoryId, content, null, null, loginUserId());
		new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
			@Override
			public void onRemoteApiFinish(BasicResponse response, String errorMessage) {
				if (isFinishing()) {
					return;
				}
				// On success the comment is built locally from the returned id, the sent text and
				// the logged-in user's profile, so the list is not reloaded.
				if (response != null && response.getStatus()) {
					StoryComment comment = new StoryComment();
					comment.setCommentId(((CreateCommentAPI.CreateCommentResponse) response).getCommentId());
					comment.setCommentContent(content);
					comment.setCommentTime(currentTime());
					comment.setStoryId(mStoryId);
					UserInfo user = BBStoryApplication.getInst().getUserInfo();
					if (user != null) {
						comment.setUserId(user.getmID());
						comment.setUserName(user.getmNickName());
						comment.setUserPhoto(user.getmHeadPicUrl());
					}
					// Put at the top to keep the newest-first order.
					mComments.add(0, comment);
					mDBService.insertComment(ILoginService.getIntance().getLastUserId(), comment);
					updateCommentCount(1);
					refreshRows();
					showToast(R.string.comment_send_success);
				} else {
					showToast(R.string.comment_send_error);
				}
				// Runs on success and on failure alike, clearing the text and the reply target.
				resetInput();
			}
		});
		BBStoryRestClient.execute(api);
	}

	private void sendReply(final CommentShwoDTO target, final String content) {
		if (!NetworkUtils.isNetworkAvaliable(this)) {
			showToast(R.string.errcode_network_unavailable);
			return;
		}
		// The reply names the author of the tapped row: the comment's author for a comment row,
		// the reply's author for a reply row.
		String replyToUserId = target.getInfoType() == 0 ? target.getCommentUserId() : target.getReplyUserId();
		CreateReplyAPI api = new CreateReplyAPI(AppSystem.getInstance().getAppId(),
				target.getCommentId(), content, null, null, loginUserId(), replyToUserId);
		new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
			@Override
			public void onRemoteApiFinish(BasicResponse response, String errorMessage) {
				if (isFinishing()) {
					return;
				}
				// Looked up again when the answer comes, since mComments may have been reloaded
				// meanwhile; if the comment is gone, the result is shown as a send error.
				StoryComment comment = findComment(target.getCommentId());
				if (response != null && response.getStatus() && comment != null) {
					CommentReply reply = new CommentReply();
					reply.setReplyId(((CreateReplyAPI.CreateReplyResponse) response).getReplyId());
					reply.setCommentId(comment.getCommentId());
					reply.setStoryId(mStoryId);
					reply.setReplyContent(content);
					reply.setReplyTime(currentTime());
					UserInfo user = BBStoryApplication.getInst().getUserInfo();
					if (user != null) {
						reply.setUserId(user.getmID());
						reply.setUserName(user.getmNickName());
						reply.setUserPhoto(user.getmHeadPicUrl());
					}
					List<CommentReply> replys = comment.getReplyList();
					if (replys == null) {
						replys = new ArrayList<CommentReply>();
						comment.setReplyList(replys);
					}
					replys.add(reply);
					// Raising the count along with the list keeps the comparison in refreshRows as
					// it was, so this reply neither adds nor removes a show-all row.
					comment.setReplyCount(comment.getReplyCount() + 1);
					List<CommentReply> one = new ArrayList<CommentReply>();
					one.add(reply);
					// Only the new reply is written to the cache.
					mDBService.insertCommentReplys(ILoginService.getIntance().getLastUserId(), one);
					refreshRows();
					showToast(R.string.comment_send_success);
				} else {
					showToast(R.string.comment_send_error);
				}
				resetInput();
			}
		});
		BBStoryRestClient.execute(api);
	}

	private void loadAllReplys(final String commentId) {
		if (!NetworkUtils.isNetworkAvaliable(this)) {
			showToast(R.string.errcode_network_unavailable);
			return;
		}
		GetCommentReplyListAPI api = new GetCommentReplyListAPI(AppSystem.getInstance().getAppId(),
				commentId, Integer.MAX_VALUE, null);
		new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
			@Override
			public void onRemoteApiFinish(BasicResponse response, String errorMessage) {
				if (isFinishing()) {
					return;
				}
				StoryComment comment = findComment(commentId);
				if (response != null && response.getStatus() && comment != null) {
					CommentReplyResponse replys = ((GetCommentReplyListAPI.GetCommentReplyListResponse) response)
							.getCommentReplyList();
					if (replys != null && replys.getReplyList() != null) {
						comment.setReplyList(replys.getReplyList());
						// Setting the count to the number received makes replyCount equal the
						// shown replies, so the type-2 row disappears.
						comment.setReplyCount(replys.getReplyList().size());
						refreshRows();
					}
				} else {
					showToast(R.string.comment_get_error);
				}
			}
		});
		BBStoryRestClient.execute(api);
	}

	private void confirmDelete(final CommentShwoDTO dto) {
		new AlertDialog.Builder(this).setMessage("确定删除？")
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						delete(dto);
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	private void delete(final CommentShwoDTO dto) {
		if (!NetworkUtils.isNetworkAvaliable(this)) {
			showToast(R.string.errcode_network_unavailable);
			return;
		}
		// Only type 0 and type 1 rows reach here, since isOwnRow rules out type 2; a type 1 row
		// deletes the reply by its id.
		final boolean isComment = dto.getInfoType() == 0;
		BBStoryServerAPI api;
		if (isComment) {
			api = new DeleteCommentAPI(AppSystem.getInstance().getAppId(), loginUserId(), dto.getCommentId());
		} else {
			api = new DeleteReplyAPI(AppSystem.getInstance().getAppId(), loginUserId(), dto.getReplyId());
		}
		new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
			@Override
			public void onRemoteApiFinish(BasicResponse response, String errorMessage) {
				if (isFinishing()) {
					return;
				}
				// On failure the server's message is shown when there is one, and nothing changes
				// locally.
				if (response == null || !response.getStatus()) {
					if (!TextUtils.isEmpty(errorMessage)) {
						Toast.makeText(CommentActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
					}
					return;
				}
				StoryComment comment = findComment(dto.getCommentId());
				if (comment != null) {
					if (isComment) {
						mComments.remove(comment);
						updateCommentCount(-1);
					} else if (comment.getReplyList() != null) {
						for (CommentReply r : comment.getReplyList()) {
							if (r.getReplyId() != null && r.getReplyId().equals(dto.getReplyId())) {
								// The removal inside the for-each loop is followed at once by
								// break, so the iterator is not used after the list has changed.
								comment.getReplyList().remove(r);
								comment.setReplyCount(comment.getReplyCount() - 1);
								break;
							}
						}
					}
				}
				// The cache is rewritten from all comments in memory instead of being patched, so
				// afterwards it also holds any further pages loaded by pull-up.
				mDBService.deleteCommentsAndReplys(mStoryId);
				saveToDB(mComments);
				refreshRows();
			}
		});
		BBStoryRestClient.execute(api);
	}

	/**
	 * Keeps the comment count of the cached story in step (+1 on a new comment, -1 on a delete).
	 */
	private void updateCommentCount(int change) {
		// Does nothing when the story is not in the cache.
		StoryDBService storyDBService = new StoryDBService(this);
		StoryExpandDTO story = storyDBService.queryStory(mStoryId);
		if (story != null) {
			story.setCommentCount(story.getCommentCount() + change);
			storyDBService.updateStory(ILoginService.getIntance().getLastUserId(), story);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down reloads the first page and replaces both the list and the cache.
		loadComments(0);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-up appends the page that follows the last comment shown.
		loadComments(2);
	}
}
