/*
 * Runs the comment panel of a video screen. It fills a pull-to-refresh list first from the local
 * comment database, then from a paged server API, and posts new comments typed into a send view.
 * Comments are kept as StoryComment objects in mComments, with the newest first. They are
 * flattened into display rows, one comment row followed by its reply rows, and the rows for each
 * comment are cached by comment id so the list can be rebuilt without flattening again. A delayed
 * handler message closes the refresh spinner if the server does not answer. onStart and onStop
 * attach and detach a playback listener that pauses playback on state changes unless the play mode
 * is Repeat.
 */
package com.jh.mvp.video.widget;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.dialog.IDialog;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.common.db.StoryDBService;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.common.utils.ExpressionStorage;
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.common.utils.TimeUtils;
import com.jh.mvp.common.utils.FileServicerType;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.common.view.refreshable.PullToRefreshBase;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.play.db.CommentDBService;
import com.jh.mvp.play.entity.CommentReply;
import com.jh.mvp.play.entity.CommentShwoDTO;
import com.jh.mvp.play.entity.StoryComment;
import com.jh.mvp.play.net.CreateCommentAPI;
import com.jh.mvp.play.net.GetStoryCommentListAPI;
import com.jh.mvp.play.player.PlayController;
import com.jh.mvp.play.player.PlayControllerDTO;
import com.jh.mvp.video.adapter.VideoCommentAdapter;
import com.jh.mvp.video.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The root view passed in must contain the refreshable list, the empty-state text and the send
 * view, because initialization looks them up by id inside it.
 */
public class VideoCommentModule implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	/**
	 * What value the timeout message carries; any pending message with it is removed before a new
	 * timer starts or when a response arrives.
	 */
	private static final int MSG_WHAT = 0;
	/**
	 * Ten seconds, after which the spinner is closed even if the request has not finished.
	 */
	private static final int MSG_DELAY = 10 * 1000;

	private Context mContext;
	private View mRootView;
	private String mStoryId;
	private RefreshableListView mListViewControl;
	private ListView commentListView;
	/**
	 * Ordered newest first: index 0 anchors "newer than" requests, the last element anchors "older
	 * than" requests, and a posted comment is inserted at index 0.
	 */
	private List<StoryComment> mComments;
	/**
	 * This same list instance is handed to the adapter, so it is only cleared and refilled in
	 * place, never replaced, followed by notifyDataSetChanged.
	 */
	private List<CommentShwoDTO> showDTOs;
	private VideoCommentAdapter commentAdapter;
	/**
	 * Both maps are keyed by comment id and are rewritten for every comment that organizeShowdata
	 * flattens.
	 */
	private HashMap<String, StoryComment> commentHashMap = new HashMap<String, StoryComment>();
	private HashMap<String, List<CommentShwoDTO>> showDtosHashMap = new HashMap<String, List<CommentShwoDTO>>();
	/**
	 * Pixel edge of the square avatar thumbnails requested through UrlHelpers; it stays 0 until
	 * initialization reads the dimension.
	 */
	private int iconSize = 0;
	private CommentDBService dbService;
	private boolean hasMore = true;
	/**
	 * Only the comment value makes the send callback post anything; it is reset to comment after
	 * each post attempt.
	 */
	private MsgSendType msgSendType = MsgSendType.comment;
	private VideoCommentSendView sendView;
	private TextView mNoComment;
	
	/**
	 * Every message this handler gets just ends the refresh animation, which is how the timeout
	 * takes effect.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mListViewControl != null) {
				mListViewControl.onRefreshComplete();
			}
		}
	};
	private IDialog mIDialog;
	
	public VideoCommentModule(Context cx, String storyId, View rootView) {
		mContext = cx;
		mStoryId = storyId;
		mRootView = rootView;
		initCommentModule();
	}

	public void setIDialog(IDialog mIDialog) {
		this.mIDialog = mIDialog;
	}

	/**
	 * 初始化评论模块
	 */
	private void initCommentModule() {
		dbService = new CommentDBService(mContext);
		// Views, lists and the adapter are created only for a non-empty story id; with an empty id
		// only the database service exists.
		if (!TextUtils.isEmpty(mStoryId)) {
			mListViewControl = (RefreshableListView) findViewById(R.id.comment_refresh_listview);
			mListViewControl.setMode(PullToRefreshBase.Mode.BOTH);
			mListViewControl.setOnRefreshListener(this);// 添加监听
			mListViewControl.setShowIndicator(false);

			commentListView = mListViewControl.getRefreshableView();
			mNoComment  = ((TextView) findViewById(R.id.tv_no_comment));
			mComments = new ArrayList<StoryComment>();
			showDTOs = new ArrayList<CommentShwoDTO>();
			commentAdapter = new VideoCommentAdapter(mContext, showDTOs);
			commentListView.setAdapter(commentAdapter);
			//设置编辑控件
			sendView = ((VideoCommentSendView) findViewById(R.id.comment_sendview));
			// Text from the send view is posted only while the send mode is comment; the other
			// modes are ignored here.
			sendView.setCommentSend(new VideoCommentSendView.VideoCommentSend() {
				@Override
				public void send(String str) {
					// 分类 普通评论，回复评论，回复回复
					if (VideoCommentModule.this.msgSendType == MsgSendType.comment) {
						commitCommentToService(str);
					}
				}
			});
			// The dimension is returned in pixels and truncated to int for use in thumbnail URLs.
			iconSize = (int) getResources().getDimension(
					R.dimen.comment_head_size);
			initItemClick();
			// 初始化默认数据
			loadCacheDate();
			// 初始化网络加载缓存数据
			if (mComments.size() == 0) {
				// The server is asked for a full first page (type 0) only when the cache produced
				// no comments; a cached list stays as is until the user pulls.
				loadCommentFromService(0);
			}
		}
	}

	public void setSendViewVisible(boolean status) {
		sendView.setVisibility(status ? View.VISIBLE : View.GONE);
	}

	private View findViewById(int id) {
		return mRootView.findViewById(id);
	}

	private Resources getResources() {
		return mContext.getResources();
	}

	private String getString(int strId) {
		return mContext.getString(strId);
	}

	public String getStoryId() {
		return mStoryId;
	}

	/**
	 * Reloads the cache for the new id and always requests a full page; responses still in flight
	 * for the old id are dropped by the id check in the callback.
	 */
	public void setStoryId(String storyId) {
		this.mStoryId = storyId;
		this.loadCacheDate();
		this.loadCommentFromService(0);
	}

	private void initItemClick() {

	}

	/**
	 * Returns true only if the logged-in user wrote the item. For a row with infoType 0 the
	 * comment author is compared, for other rows the reply author, and for any other object type
	 * the result is false.
	 */
	protected boolean checkUserInfo(Object object) {
		CommentShwoDTO dto = new CommentShwoDTO();
		CommentReply reply = new CommentReply();
		boolean result = false;
		if (object instanceof CommentShwoDTO) {
			dto = (CommentShwoDTO) object;
			if (dto.getInfoType() == 0) {// 评论
				result = dto.getCommentUserId().equals(
						ILoginService.getIntance().getLastUserId());
			} else {
				result = dto.getReplyUserId().equals(
						ILoginService.getIntance().getLastUserId());
			}
		} else if (object instanceof CommentReply) {
			reply = (CommentReply) object;
			result = reply.getUserId().equals(
					ILoginService.getIntance().getLastUserId());
		}
		return result;
	}

	private void clearTextInfo() {
		msgSendType = MsgSendType.comment;
		sendView.clearEditText();
	}

	private enum MsgSendType {
		comment, commentReply, replyReply
	}

	/**
	 * Rebuilds mComments from the database for mStoryId. It attaches each comment's cached replies
	 * and then flattens everything into rows.
	 */
	private void loadCacheDate() {
		// 获取缓存评论
		this.mComments.clear();
		List<StoryComment> list = dbService.queryComments(mStoryId);
		if (list != null && list.size() > 0) {
			if(mListViewControl != null){
				// The spinner is shown and closed around the synchronous database reads, so it
				// only flashes while the cache is loaded.
				mListViewControl.setRefreshing();
			}
			for (StoryComment t : list) {
				List<CommentReply> hotReplys = dbService.queryCommentReplys(
						t.getCommentId(), 0);
				if (hotReplys != null && hotReplys.size() > 0) {
					t.setReplyList(hotReplys);
				}
			}
			if (list != null && list.size() > 0) {
				mComments.addAll(list);
				organizeShowdata(mComments);
			}
			if(mListViewControl != null){
				mListViewControl.onRefreshComplete();
			}
		}
		// Also runs when the cache is empty, so old rows are cleared and the empty-state text is
		// shown.
		organizeShowdata(mComments);
	}

	private void showToast(int strId) {
		Utils.showToast(mContext, strId);
	}

	/**
	 * getDataType 0 replaces everything, 1 fetches comments newer than the head, and 2 fetches
	 * comments older than the tail; these three values drive every branch in the callback.
	 */
	private void loadCommentFromService(final int getDataType) {
		if (!NetworkUtils.isNetworkAvaliable(mContext)) {
			Utils.showToast(mContext, R.string.errcode_network_unavailable);
			if(mListViewControl != null){
				mListViewControl.onRefreshComplete();
			}
			return;
		}else{
			// Cancels any earlier timeout so only one ten-second timer runs; the timer is armed
			// only when the list view exists.
			mHandler.removeMessages(MSG_WHAT);
			if(mListViewControl != null){
				mListViewControl.setRefreshing();
				mHandler.sendEmptyMessageDelayed(MSG_WHAT, MSG_DELAY);
			}
		}
		// For a full reload lastId stays null. For example, with ids [c9, c8, c7], type 1 sends c9
		// and type 2 sends c7.
		String lastId = null;
		if (getDataType == 1) {// 刷新最新评论
			if (mComments.size() == 0) {
				lastId = null;
			} else {
				lastId = mComments.get(0).getCommentId();
			}
		} else if (getDataType == 2) {// 加载更多评论
			if (mComments.size() == 0) {
				lastId = null;
			} else {
				lastId = mComments.get(mComments.size() - 1).getCommentId();
			}
		}
		// Captures the id at request time so the callback can tell whether the story changed while
		// waiting.
		final String requestStoryId = mStoryId;
		// The page size of 20 here has to agree with the size check below that sets hasMore.
		GetStoryCommentListAPI commentListAPI = new GetStoryCommentListAPI(
				getDataType, AppSystem.getInstance().getAppId(), mStoryId, 20,
				lastId, (getDataType == 1) ? true : false, true,
				Integer.MAX_VALUE);
		BBStoryHttpResponseHandler commentListResponse = new BBStoryHttpResponseHandler(
				commentListAPI, new BasicResponse.APIFinishCallback() {

					@Override
					public void onRemoteApiFinish(BasicResponse response,
							String errorMassage) {
						// A response for a story that is no longer shown is ignored.
						if (!TextUtils.equals(requestStoryId, mStoryId)) {
							return;
						}
						// The response ends the spinner directly, so the pending timeout is
						// cancelled.
						mHandler.removeMessages(MSG_WHAT);
						if(mListViewControl != null){
							mListViewControl.onRefreshComplete();
						}
						if (null != response && response.getStatus()) {
							GetStoryCommentListAPI.GetStoryCommentListResponse commentListRsp = (GetStoryCommentListAPI.GetStoryCommentListResponse) response;
							List<StoryComment> list = commentListRsp
									.getStoryCommentList();
							if (list != null) {
								// An empty page on a full reload wipes the story's comments from
								// memory and the database; for types 1 and 2 it only shows a
								// toast.
								if (list.size() == 0) {
									if (getDataType == 0) {
										mComments.clear();
										dbService.deleteCommentsAndReplys(mStoryId);
									}
									if (getDataType == 0) {

									} else if (getDataType == 1) {
										showToast(R.string.comment_no_new);
									} else if (getDataType == 2) {
										showToast(R.string.comment_no_more);
									}
								} else {
									// For example, 13 returned comments set hasMore to false, and
									// 20 set it to true.
									if (list.size() < 20) {// 评论全部加载完成
										hasMore = false;
									} else {
										hasMore = true;
									}
									// Full reloads and "newer" pages rewrite the database from
									// mComments, while "older" pages are appended only in memory
									// and are not cached.
									if (getDataType == 0) {// 更新
										mComments.clear();
										dbService.deleteCommentsAndReplys(mStoryId);
										mComments.addAll(list);
										saveCommentToDB();
									} else if (getDataType == 1) {// 刷新新评论
										mComments.addAll(0, list);
										saveCommentToDB();
									} else if (getDataType == 2) {// 加载更多评论
										mComments.addAll(list);
									}
								}
								// Runs for any non-null list, including an empty one, so the
								// empty-state text is updated.
								organizeShowdata(mComments);
							}

						} else {
							// Reached for a null response as well as for one whose status reports
							// failure.
							showToast(R.string.comment_get_error);
						}
					}
				});
		BBStoryRestClient.execute(commentListAPI);
	}

	/**
	 * Writes every comment in mComments under the last user id, then collects all their replies
	 * into one list and writes them in a single call.
	 */
	private void saveCommentToDB() {
		dbService.insertComments(ILoginService.getIntance().getLastUserId(),
				mComments);
		List<CommentReply> commentReplyList = new ArrayList<CommentReply>();
		for (StoryComment t : mComments) {
			List<CommentReply> replyList = t.getReplyList();
			if (replyList != null && replyList.size() > 0) {
				commentReplyList.addAll(replyList);
			}
		}
		dbService.insertCommentReplys(ILoginService.getIntance().getLastUserId(),
				commentReplyList);
	}

	// 提交评论到服务
	private void commitCommentToService(final String inputText) {
		// Without network only a toast is shown and the typed text is kept; otherwise a loading
		// dialog, if one was set, covers the request.
		if (!NetworkUtils.isNetworkAvaliable(mContext)) {
			showToast(R.string.errcode_network_unavailable);
		} else {
			if(mIDialog != null){
				mIDialog.showLoading(getString(R.string.comment_sending));
			}
			CreateCommentAPI postStoryCommentAPI = new CreateCommentAPI(AppSystem
					.getInstance().getAppId(), mStoryId, inputText, null, null,
					ILoginService.getIntance().getLoginUserId());
			BBStoryHttpResponseHandler postStoryCommentResponse = new BBStoryHttpResponseHandler(
					postStoryCommentAPI, new BasicResponse.APIFinishCallback() {

						@Override
						public void onRemoteApiFinish(BasicResponse response,
								String errorMassage) {
							if (null != response && response.getStatus()) {
								CreateCommentAPI.CreateCommentResponse commentRsp = (CreateCommentAPI.CreateCommentResponse) response;
								String commentId = commentRsp.getCommentId();// 服务器返回的评论Id
								// The new comment is built locally from the input text, the
								// server's comment id and the current user profile, rather than
								// fetched again.
								StoryComment storyCommentObj = new StoryComment();
								storyCommentObj.setCommentContent(inputText);
								storyCommentObj
										.setCommentContentStr(ExpressionStorage
												.getInstance()
												.parStringToSpannable(inputText,
														mContext));
								storyCommentObj.setCommentId(commentId);
								// The time is built in the "/Date(millis)/" form, for example
								// /Date(5000)/, and parsed back through TimeUtils.parseTime to
								// fill the relative time text.
								StringBuffer stringBuffer = new StringBuffer();
								stringBuffer.append("/Date(");
								stringBuffer.append(System.currentTimeMillis());
								stringBuffer.append(")/");
								String currentTime = stringBuffer.toString();

								storyCommentObj.setCommentTime(currentTime);
								storyCommentObj.setCommentTimeStr(TimeUtils
										.getInterval(new Date(TimeUtils
												.parseTime(currentTime))));
								storyCommentObj.setReplyCount(0);
								storyCommentObj.setStoryId(mStoryId);
								storyCommentObj.setUserId(BBStoryApplication
										.getInst().getUserInfo().getmID());
								storyCommentObj.setUserName(BBStoryApplication
										.getInst().getUserInfo().getmNickName());
								storyCommentObj.setUserPhoto(BBStoryApplication
										.getInst().getUserInfo()
										.getmHeadPicUrl());
								storyCommentObj
										.setUserPhotoStr(UrlHelpers
												.getThumbImageUrl(
														BBStoryApplication
																.getInst()
																.getUserInfo()
																.getmHeadPicUrl(),
														iconSize, iconSize,
														FileServicerType.pub));

								// Inserting at index 0 keeps the newest-first order, so the next
								// "newer" request anchors on this id.
								mComments.add(0, storyCommentObj);

								// 插入评论到数据库
								dbService.insertComment(
										ILoginService.getIntance()
												.getLastUserId(),
										storyCommentObj);

								// Raises the cached story's comment count by one.
								updateLoacalDB(true);

								// The maps are filled directly instead of re-flattening every
								// comment, so refreshCommentAdapter can rebuild the rows from the
								// cache.
								if (!commentHashMap.containsKey(commentId)) {
									commentHashMap.put(commentId,
											storyCommentObj);
								}
								List<CommentShwoDTO> showList = getCommentShowDto(storyCommentObj);
								if (showDtosHashMap
										.containsKey(storyCommentObj
												.getCommentId())) {
									showDtosHashMap
											.remove(storyCommentObj
													.getCommentId());
								}
								showDtosHashMap.put(
										storyCommentObj.getCommentId(),
										showList);
								// Rebuilds the rows from the cached rows, in mComments order.
								refreshCommentAdapter();
								showToast(R.string.comment_send_success);
							} else {
								showToast(R.string.comment_send_error);
							}
							// 数据恢复
							sendView.clearEditText();
							// Together with the clear just above, this runs on success and on
							// failure: the hint and send mode are reset and the loading dialog is
							// hidden.
							setEditTextHint(getString(R.string.string_comment_default));
							msgSendType = MsgSendType.comment;
							if(mIDialog != null){
								mIDialog.hideLoading();
							}
						}
					});
			BBStoryRestClient.execute(postStoryCommentAPI);
		}
	}

	// 根据评论属性，合并成listshowDTo数据
	private void organizeShowdata(List<StoryComment> list) {
		// Each comment adds one row of type 0 and then one row per reply. For example, a comment
		// with two replies gives three rows, and the reply rows get indices 1 and 2.
		showDTOs.clear();
		for (StoryComment t : list) {
			List<CommentShwoDTO> tempList = getCommentShowDto(t);// 获取每条评论恢复
			// Removing before put leaves each id mapped to the latest comment object and its fresh
			// rows.
			if (commentHashMap.containsKey(t.getCommentId())) {
				commentHashMap.remove(t.getCommentId());
			}
			commentHashMap.put(t.getCommentId(), t);
			if (showDtosHashMap.containsKey(t.getCommentId())) {
				showDtosHashMap.remove(t.getCommentId());
			}
			showDtosHashMap.put(t.getCommentId(), tempList);
			showDTOs.addAll(tempList);
		}
		checkNoComment();
		commentAdapter.notifyDataSetChanged();
	}
	/**
	 * The empty-state text is visible exactly when there are no rows at all.
	 */
	private void checkNoComment(){
		if(showDTOs == null || showDTOs.size() == 0){
			this.mNoComment.setVisibility(View.VISIBLE);
		}else{
			this.mNoComment.setVisibility(View.GONE);
		}
	}
	// 更新评论数据
	private void refreshCommentAdapter() {
		// Comments whose rows were never cached are skipped, so a comment must go through
		// organizeShowdata or the post path before it appears.
		showDTOs.clear();
		if (mComments != null && mComments.size() > 0) {
			for (StoryComment t : mComments) {
				if (showDtosHashMap.containsKey(t.getCommentId())) {
					showDTOs.addAll(showDtosHashMap.get(t.getCommentId()));
				}
			}
		}
		checkNoComment();
		commentAdapter.notifyDataSetChanged();
	}

	// 将每条评论转化为showDTO数据类型
	private List<CommentShwoDTO> getCommentShowDto(StoryComment storyComment) {
		// A null comment yields an empty list. Derived texts are stored back on the source objects
		// so later calls reuse them.
		List<CommentShwoDTO> showList = new ArrayList<CommentShwoDTO>();
		if (storyComment != null) {// 组织评论数据
			// 评论数据
			CommentShwoDTO tempDto = new CommentShwoDTO();
			tempDto.setCommentContent(storyComment.getCommentContent());
			// 表情
			if (TextUtils.isEmpty(storyComment.getCommentContentStr())) {
				CharSequence cc = ExpressionStorage.getInstance()
						.parStringToSpannable(
								storyComment.getCommentContent(), mContext);
				tempDto.setCommentContentStr(cc);
				storyComment.setCommentContentStr(cc);
			} else {
				tempDto.setCommentContentStr(storyComment
						.getCommentContentStr());
			}
			tempDto.setCommentId(storyComment.getCommentId());
			// The relative time text is computed once and stored on the comment, so later rebuilds
			// keep the text from its first computation.
			tempDto.setCommentTime(storyComment.getCommentTime());
			// 获取时间
			if (TextUtils.isEmpty(storyComment.getCommentTimeStr())) {
				String commentTimeStr = TimeUtils.getInterval(new Date(TimeUtils
						.parseTime(storyComment.getCommentTime())));
				tempDto.setCommentTimeStr(commentTimeStr);
				storyComment.setCommentTimeStr(commentTimeStr);
			} else {
				tempDto.setCommentTimeStr(storyComment.getCommentTimeStr());
			}
			tempDto.setCommentUserId(storyComment.getUserId());
			// An empty user name is replaced by the no_name string.
			tempDto.setCommentUserName(TextUtils.isEmpty(storyComment
					.getUserName()) ? getString(R.string.no_name)
					: storyComment.getUserName());
			tempDto.setInfoType(0);
			tempDto.setUserPhoto(storyComment.getUserPhoto());
			// 获取头像
			if (TextUtils.isEmpty(storyComment.getUserPhotoStr())) {
				storyComment.setUserPhotoStr(storyComment.getUserPhotoStr());
				// The row gets a thumbnail URL of iconSize by iconSize pixels built from the raw
				// photo URL.
				tempDto.setUserPhotoStr(UrlHelpers.getThumbImageUrl(storyComment
						.getUserPhoto(), iconSize, iconSize,
						FileServicerType.pub));
			} else {
				tempDto.setUserPhotoStr(storyComment.getUserPhotoStr());
			}
			showList.add(tempDto);
			// 获取评论下的回复
			List<CommentReply> commentReplys = storyComment.getReplyList();
			if (commentReplys != null && commentReplys.size() > 0) {
				int size = commentReplys.size();
				for (int i = 0; i < size; i++) {
					tempDto = new CommentShwoDTO();
					CommentReply commentReply = commentReplys.get(i);
					tempDto.setReplyTime(commentReply.getReplyTime());
					// 获取时间
					if (TextUtils.isEmpty(commentReply.getReplyTimeStr())) {
						String commentReplyTimeStr = TimeUtils.getInterval(new Date(TimeUtils.parseTime(commentReply
								.getReplyTime())));
						tempDto.setReplyTimeStr(commentReplyTimeStr);
						commentReply.setReplyTimeStr(commentReplyTimeStr);
					} else {
						tempDto.setReplyTimeStr(commentReply.getReplyTimeStr());
					}
					// Reply rows have infoType 1 and a 1-based index within their comment, and
					// they carry the parent comment id so a row can be traced back to its comment.
					tempDto.setInfoType(1);
					tempDto.setReplyIndex(i + 1);
					tempDto.setReplyId(commentReply.getReplyId());
					tempDto.setReplyContent(commentReply.getReplyContent());
					// 表情
					if (TextUtils.isEmpty(commentReply.getReplyContentStr())) {
						CharSequence cc = ExpressionStorage.getInstance()
								.parStringToSpannable(
										commentReply.getReplyContent(),
										mContext);
						tempDto.setReplyContentStr(cc);
						commentReply.setReplyContentStr(cc);
					} else {
						tempDto.setReplyContentStr(commentReply
								.getReplyContentStr());
					}
					tempDto.setReplyUserId(commentReply.getUserId());
					tempDto.setReplyUserName(TextUtils.isEmpty(commentReply
							.getUserName()) ? getString(R.string.no_name)
							: commentReply.getUserName());
					tempDto.setCommentId(storyComment.getCommentId());
					showList.add(tempDto);
				}
			}
		}
		return showList;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pulling down reloads the first page in full rather than asking only for newer comments.
		this.loadCommentFromService(0);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pulling up appends the next page of older comments, anchored on the last comment held.
		this.loadCommentFromService(2);
	}

	/**
	 * Always returns false, so onBackPressed never consumes the back press.
	 */
	private boolean dealBackListener() {
		boolean result = false;
		return result;
	}

	private void setEditTextHint(String hintStr) {
		// The send view is made focusable before the hint changes.
		sendView.setFocusable(true);
		sendView.setEditTextHint(hintStr);
	}

	/**
	 * Creates the listener on first use and registers it with the shared controller; it has to be
	 * paired with onStop.
	 */
	public void onStart() {
		if (listener == null) {
			listener = new PlayLisenner();
		}
		PlayController.getInstance().addPlayStateListener(listener);
	}
	
	private PlayLisenner listener;
	/**
	 * Unregisters the listener and drops it, so the next onStart registers a new one.
	 */
	public void onStop() {
		if (listener != null) {
			PlayController.getInstance().removePlayStateListener(listener);
			listener = null;
		}
	}
	
	/**
	 * Each play state change pauses playback unless the play mode is Repeat; the other callbacks
	 * do nothing.
	 */
	class PlayLisenner implements PlayController.OnPlayStateListener {

		@Override
		public void onPlayStateChanged(com.jh.mvp.play.player.MediaPlayerService.State playState) {
			if(!PlayController.getInstance().getPlayMode().equals(PlayController.Mode.Repeat)){
				PlayController.getInstance().pause(false);
			}
		}

		@Override
		public void onProgressChanged(long duration, long currentDuration, int currentFilePercent) {

		}

		@Override
		public void onPlayStoryChanged(PlayControllerDTO playstory) {

		}

		@Override
		public void onPlayCompleted(PlayControllerDTO playstory) {
		}

		@Override
		public void onPlayError(PlayControllerDTO playstory) {
		}

	}
	
	/**
	 * 更新本地数据库
	 * 
	 * @param isAdd
	 *            (true：评论＋1，false：评论－1)
	 */
	private void updateLoacalDB(boolean isAdd) {

		// Reads the cached story, moves its comment count by one, and writes it back under the
		// last user id. For example, a count of 4 becomes 5 when adding. If the story is not
		// cached, nothing happens.
		StoryDBService storyDBServices = new StoryDBService(mContext);

		StoryExpandDTO _temp = storyDBServices.queryStory(mStoryId);

		if (_temp != null) {

			if (isAdd) {
				_temp.setCommentCount(_temp.getCommentCount() + 1);
			} else {
				_temp.setCommentCount(_temp.getCommentCount() - 1);
			}
			storyDBServices
					.updateStory(ILoginService.getIntance().getLastUserId(),
							_temp);
		}
	}

	/**
	 * Returns false from dealBackListener, leaving the back press to the caller.
	 */
	public boolean onBackPressed() {
		return dealBackListener();
	}
}
