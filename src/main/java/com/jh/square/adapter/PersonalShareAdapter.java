/*
 * Renders one user's posts as timeline rows in a list. Each row has a date column, then either a
 * text or photo post or a shared-link card, then the source app, then a praise and comment block.
 * getView fills a recycled ViewHolder and stores the row's notice and position in view tags.
 * Shared listeners read those tags back to open details, launch the source app, show the
 * praise/comment popup, or confirm a deletion. Praise and comment text is built as clickable spans
 * and cached by id, except while isScroll is set. Several listeners cast mContext to
 * PersonalShareActivity, so the adapter needs that activity as its context.
 */
package com.jh.square.adapter;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.app.util.BaseToastV;
import com.jh.common.download.AppDownLoader;
import com.jh.common.image.ImageLoader;
import com.jh.common.login.ILoginService;
import com.jh.square.R;
import com.jh.square.activity.NoticeDetailsActivity;
import com.jh.square.activity.PersonalShareActivity;
import com.jh.square.bean.DataShare;
import com.jh.square.bean.DelIUSInfoReqDTO;
import com.jh.square.bean.DeleteCommentReqDTO;
import com.jh.square.bean.NoticeCommentDTO;
import com.jh.square.bean.NoticeContentDTO;
import com.jh.square.bean.NoticePraiseDTO;
import com.jh.square.bean.ReturnInfoExt;
import com.jh.square.db.helper.NoticeCommentDao;
import com.jh.square.db.helper.NoticeMainDao;
import com.jh.square.task.service.DeleteNoticeCommentTask;
import com.jh.square.task.service.DeleteNoticeTask;
import com.jh.square.task.service.callback.IDeleteNoticeCallback;
import com.jh.square.task.service.callback.IDeleteNoticeCommentCallback;
import com.jh.square.util.EmojiUtil;
import com.jh.square.util.ExcutorControl;
import com.jh.square.util.FileUtils;
import com.jh.square.util.SquareReflection;
import com.jh.square.util.StringUtils;
import com.jh.square.view.AlertView;
import com.jh.square.view.ChooseHeadDialog;
import com.jh.util.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PersonalShareAdapter extends BaseAdapter {
	/**
	 * Backing list for the rows. getNoticeList hands out this same list, so a caller that changes
	 * it must call notifyDataSetChanged afterwards.
	 */
	private List<NoticeContentDTO> mShareList = new ArrayList<NoticeContentDTO>();
	/**
	 * Scratch buffer shared by every row for the plain praise text built while scrolling.
	 * initPraiseComment clears it before each use.
	 */
	private StringBuilder builder = new StringBuilder();
	/**
	 * When true, praise and comment text is built as plain strings and is not cached. This skips
	 * the span work while the list is flinging.
	 */
	private boolean isScroll;
	private Context mContext;
	/**
	 * Time of the last popup dismissal, stamped by the popup's dismiss listener and checked by
	 * initPopWindow.
	 */
	private long endTime;
	private String loginUserId;
	private AlertView alertView;
	private DeleteNoticeListener deleteListener;
	/**
	 * The notice the current or last popup was opened for. It stays non-null whenever popupWindow
	 * is non-null, which initPopWindow relies on when it calls equals.
	 */
	private NoticeContentDTO popupwindowNotice;
	private PopupWindow popupWindow;
	private OnClickListener clickPraise;
	/**
	 * Both caches are keyed by id: comment id here and notice id in praiseCache. Entries are never
	 * rebuilt on their own, so changed praises only show after removePraiseCache clears the entry.
	 */
	private Map<String, CharSequence> commentCache = new HashMap<String, CharSequence>();
	private Map<String, CharSequence> praiseCache = new HashMap<String, CharSequence>();

	public PersonalShareAdapter(Context ctx) {
		mContext = ctx;
		// Read once here, then compared with equals in getView and in the comment dialog, so it
		// must be non-null. setLoginUserId can replace it later.
		loginUserId = ILoginService.getIntance().getLastUserId();
		alertView = new AlertView(mContext);
		// Set up in the constructor because it captures alertView. It expects the delete button's
		// tag to be the notice set in getView, and binds a fresh DeleteNoticeListener to that
		// notice on each click.
		deleteTvListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				final NoticeContentDTO noticeContent = (NoticeContentDTO) v.getTag();
				alertView.setContent(mContext.getString(R.string.square_str_prompt_delete_content));
				deleteListener = new DeleteNoticeListener(noticeContent);
				alertView.setOnConfirmListener(deleteListener);
				alertView.setCanceledOnTouchOutside(true);
				alertView.show();
			}
		};

	}
	public PopupWindow getPopupWindow() {
		return popupWindow;
	}

	public Map<String, CharSequence> getPraiseCache() {
		return praiseCache;
	}

	/**
	 * 移除
	 *
	 * @param noticeId
	 */
	public void removePraiseCache(String noticeId) {
		// Dropping the entry makes the next non-scrolling bind rebuild the praise spans from the
		// notice's current list.
		if (praiseCache.containsKey(noticeId)) {
			praiseCache.remove(noticeId);
		}
	}
	/**
	 * Long-click handler shared by the five comment rows. It reads the notice from tag MAX_VALUE
	 * and the comment from tag MIN_VALUE; initPraiseComment sets both. Returning false reports the
	 * long click as not consumed.
	 */
	private View.OnLongClickListener commentCopyDelete=new View.OnLongClickListener(){

		@Override
		public boolean onLongClick(View v) {

			NoticeContentDTO notice = (NoticeContentDTO) v.getTag(Integer.MAX_VALUE);
			NoticeCommentDTO noticeCommentDTO = (NoticeCommentDTO) v.getTag(Integer.MIN_VALUE);
			showCopyDeleteDialog(notice, noticeCommentDTO);
			return false;
		}
	};

	/**
	 * Shows a choice dialog with Copy always available. Delete is offered only when the comment's
	 * author is the logged-in user. Delete queues a DeleteNoticeCommentTask. Only a status of 1
	 * together with a successful ReturnInfoExt removes the comment from the database and from the
	 * notice, then refreshes; any other result shows a toast.
	 */
	private void showCopyDeleteDialog(final NoticeContentDTO notice, final NoticeCommentDTO noticeCommentDTO) {
		final ChooseHeadDialog showCopyDeleteDialog = new ChooseHeadDialog(mContext);
		showCopyDeleteDialog.setItemContent(R.string.square_str_copy, R.string.square_str_delete, -1);
		if (loginUserId.equals(noticeCommentDTO.getUserId())) {
			showCopyDeleteDialog.btnTwo.setVisibility(View.VISIBLE);
			showCopyDeleteDialog.setFileOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					DeleteCommentReqDTO req = new DeleteCommentReqDTO();
					req.setCometId(noticeCommentDTO.getId());
					req.setIUSInfoId(notice.getNoticeId());
					req.setUserId(ILoginService.getIntance().getLastUserId());
					ExcutorControl.getInstance().excutorTask(new DeleteNoticeCommentTask(mContext, req, new IDeleteNoticeCommentCallback() {

								@Override
								public void notifyDeleteNoticeComment(int status, ReturnInfoExt returnInfo) {
									if (status == 1 && returnInfo != null && returnInfo.isIsSuccess()) {
										NoticeCommentDao.getInstance(mContext).deleteNoticeComment(noticeCommentDTO.getId());
										notice.getComment().remove(noticeCommentDTO);
										notifyDataSetChanged();
									} else {
						                BaseToastV.getInstance(mContext).showToastShort("删除失败");
									}
								}
							}));
					// The dialog closes as soon as the task is queued, without waiting for the
					// callback.
					showCopyDeleteDialog.dismiss();
				}
			});
        }else {
            showCopyDeleteDialog.btnTwo.setVisibility(View.GONE);
        }
		showCopyDeleteDialog.setCameraOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				ClipboardManager manager = null;
				manager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies the raw comment content, not the emoji-rendered spannable shown in the
				// row.
				manager.setText(noticeCommentDTO.getCometContent());
				BaseToastV.getInstance(mContext).showToastShort(mContext.getString(R.string.square_str_copied_to_the_clipboard));
				showCopyDeleteDialog.dismiss();
			}
		});
		
		showCopyDeleteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				
			}
		});

		showCopyDeleteDialog.show();
	}

	public void setClickPraise(OnClickListener clickPraise) {
		this.clickPraise = clickPraise;
	}

	/**
	 * Toggles the popup. With no popup, it opens one. Otherwise the current popup is dismissed and
	 * cleared; a different notice then gets a new popup at once. For the same notice the popup
	 * reopens only if more than 500 ms have passed since endTime. Example: last dismissal at 1000
	 * ms and a tap at 1300 gives 300, so nothing opens; a tap at 1600 gives 600, so it reopens.
	 */
	private void initPopWindow(View view, NoticeContentDTO notice) {
		if (popupWindow == null) {
			initPopup(view, notice);
		} else {
			popupWindow.dismiss();
			popupWindow = null;
			if (popupwindowNotice.equals(notice))
				popupwindowNotice = null;
			else {
				initPopup(view, notice);
				return;
			}
			if (System.currentTimeMillis() - endTime > 500)
				initPopup(view, notice);
		}
	}

	/**
	 * Builds a 198 x 44 dp popup placed to the left of the anchor and 11 dp above its top.
	 * Example: anchor at (900, 400) px on a 2x screen gives width 396, so the popup sits at (504,
	 * 378). The praise label reads "cancel" when the logged-in user is already among the praisers.
	 */
	private void initPopup(View view, NoticeContentDTO notice) {
		popupwindowNotice = notice;
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.squ_popup_notice, null);
		int width = DensityUtil.dip2px(mContext, 198);
		int heith = DensityUtil.dip2px(mContext, 44);
		popupWindow = new PopupWindow(contentView, width, heith);
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// A background drawable is set so that outside touches can dismiss a non-focusable
		// PopupWindow.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// Records the close time so a tap right after closing is not treated as a request
				// to reopen.
				endTime = System.currentTimeMillis();
			}
		});
		popupWindow.setAnimationStyle(R.style.popupAnimStyle);
		popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] - popupWindow.getWidth(),
				location[1] - DensityUtil.dip2px(mContext, 11));
		final View mBtPraise = contentView.findViewById(R.id.bt_notice_praise);
		final TextView mTvPraise = (TextView) contentView.findViewById(R.id.tv_notice_praise);
		TextView mTvComment = (TextView) contentView.findViewById(R.id.tv_notice_comment);
		NoticePraiseDTO noticePraise = null;
		List<NoticePraiseDTO> praises = notice.getPraises();
		if (praises != null) {
			for (NoticePraiseDTO praiseMatch : praises) {
				// Matches on the praiser's user id. A praise with a null id would throw here.
				if (praiseMatch.getSupport_UId().equals(loginUserId)) {
					noticePraise = praiseMatch;
					break;
				}
			}
		}
		if (noticePraise == null) {
			mTvPraise.setText(mContext.getString(R.string.square_str_praise));
		} else
			mTvPraise.setText(mContext.getString(R.string.square_str_cancel));
		// clickPraise gets no notice. Its code can find the target through getPopupwindowNotice,
		// which initPopup has just set.
		mBtPraise.setOnClickListener(clickPraise);
		View mBtComment = contentView.findViewById(R.id.bt_notice_comment);
		mBtComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is dismissed before the activity opens the comment input for this
				// notice. No reply comment or target is given, hence the two nulls.
				popupWindow.dismiss();
				((PersonalShareActivity) mContext).sendComment(notice, null, null);
			}
		});
		// Praise and comment are enabled only for sendStatus 0. Every other status disables both
		// the buttons and their labels.
		if (notice.getSendStatus() == 0) {
			mBtPraise.setEnabled(true);
			mBtComment.setEnabled(true);
			mTvPraise.setEnabled(true);
			mTvComment.setEnabled(true);
		} else {
			mBtPraise.setEnabled(false);
			mBtComment.setEnabled(false);
			mTvPraise.setEnabled(false);
			mTvComment.setEnabled(false);
		}
	}

	public NoticeContentDTO getPopupwindowNotice() {
		return popupwindowNotice;
	}

	/**
	 * Shared by every row's comment icon. The icon's tag holds the row's notice, set in getView.
	 */
	private OnClickListener BtCommentListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			NoticeContentDTO notice = (NoticeContentDTO) v.getTag();
			initPopWindow(v, notice);
		}
	};
	private OnClickListener deleteTvListener;
	/**
	 * Tries to launch the source app by package name. On any exception it falls back: a URL ending
	 * in ".apk" is downloaded with the APK MIME type, and anything else, including a null URL,
	 * goes to the browser with the app name.
	 */
	private OnClickListener startApp = new OnClickListener() {

		@Override
		public void onClick(View v) {
			String appName = (String) v.getTag(Integer.MAX_VALUE);
			String packetName = (String) v.getTag(R.id.appPacket);
			String appDownUrl = (String) v.getTag(Integer.MIN_VALUE);
			try {
				FileUtils.startAppByPackageName(mContext, packetName);
			} catch (Exception e) {
				if (appDownUrl != null && appDownUrl.endsWith(".apk")) {
					new AppDownLoader(mContext).downLoadAppOnNotify(appDownUrl, "application/vnd.android.package-archive");
				} else {
					SquareReflection.startBrowse(mContext, appDownUrl, appName);
				}
			}
		}
	};

	/**
	 * Rows bound while this is true keep their plain text until they are bound again with it
	 * false.
	 */
	public void setScroll(boolean isScroll) {
		this.isScroll = isScroll;
	}

	public void setLoginUserId(String loginUserId) {
		this.loginUserId = loginUserId;
	}

	public List<NoticeContentDTO> getNoticeList() {
		return mShareList;
	}

	@Override
	public int getCount() {
		return mShareList.size();
	}

	/**
	 * Returns the position, not the notice. Use getNoticeList().get(position) for the data.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Listeners are wired only when a row view is first inflated. All tags and texts that
		// depend on the data are set again on every bind below, because recycled views keep the
		// previous row's values.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.squ_item_list_share, null);
			holder = new ViewHolder();
			// 时间
			holder.mRlShareText = (RelativeLayout) convertView.findViewById(R.id.rl_share_text);
			holder.mTvShareDay = (TextView) convertView.findViewById(R.id.tv_share_day);
			holder.mTvShareMonth = (TextView) convertView.findViewById(R.id.tv_share_month);
			holder.mTvShareDetailsText = (TextView) convertView.findViewById(R.id.tv_share_details_text);
			// 说说内容
			holder.mRlShareDetail = (RelativeLayout) convertView.findViewById(R.id.rl_share_detail);
			holder.mIvShareImage = (ImageView) convertView.findViewById(R.id.iv_share_image);
			holder.mTvShareDetails = (TextView) convertView.findViewById(R.id.tv_share_details);
			holder.mTvShareImageNum = (TextView) convertView.findViewById(R.id.tv_share_image_num);
			// 分享
			holder.mRlShareLink = (RelativeLayout) convertView.findViewById(R.id.rl_share_link);
			holder.mTvShareLinkComment = (TextView) convertView.findViewById(R.id.tv_share_link_comment);
			holder.mTvShareLinkFlag = (TextView) convertView.findViewById(R.id.tv_share_flag);
			holder.mTvShareLinkDetail = (TextView) convertView.findViewById(R.id.tv_share_link_detail);
			holder.mIvShareLinkImage = (ImageView) convertView.findViewById(R.id.iv_share_link_image);
			holder.mIvShareLinkImage.setScaleType(ScaleType.CENTER_CROP);
			// 评论、点赞
			holder.mRlShare = (RelativeLayout) convertView.findViewById(R.id.rl_share);
			holder.mTvFromApp = (TextView) convertView.findViewById(R.id.tv_from_app);
			holder.mTvLaiZi = (TextView) convertView.findViewById(R.id.laizi);
			holder.mBtDeleteNotice = (TextView) convertView.findViewById(R.id.btn_delete_notice);
			holder.mBtCommentNotice = (ImageView) convertView.findViewById(R.id.iv_comment_notice);
			holder.mVSeparate = convertView.findViewById(R.id.v_separate);
			holder.mLlPraiseCommentContent = (LinearLayout) convertView.findViewById(R.id.ll_praise_comment_content);
			holder.mLlPraise = (RelativeLayout) convertView.findViewById(R.id.ll_praise);
			holder.mViewCommentMore = convertView.findViewById(R.id.view_more);
			holder.mTvPraiseUsername = (TextView) convertView.findViewById(R.id.tv_praise_username);
			holder.mLlNoticeComment = (LinearLayout) convertView.findViewById(R.id.tv_notice_comment);
			holder.mTvPinglun1 = (TextView) convertView.findViewById(R.id.pinglun1);
			holder.mTvPinglun2 = (TextView) convertView.findViewById(R.id.pinglun2);
			holder.mTvPinglun3 = (TextView) convertView.findViewById(R.id.pinglun3);
			holder.mTvPinglun4 = (TextView) convertView.findViewById(R.id.pinglun4);
			holder.mTvPinglun5 = (TextView) convertView.findViewById(R.id.pinglun5);

			// Makes the thumbnail a square a quarter of the screen width, for example 270 x 270 on
			// a 1080 px wide screen.
			ViewGroup.LayoutParams lp = holder.mIvShareImage.getLayoutParams();
			lp.height = ImageLoader.getInstance(mContext).getScreenWidth() / 4;
			lp.width = lp.height;
			holder.mIvShareImage.setLayoutParams(lp);
			holder.mIvShareImage.setScaleType(ScaleType.CENTER_CROP);
			holder.mTvFromApp.setOnClickListener(startApp);
			holder.mBtDeleteNotice.setOnClickListener(deleteTvListener);
			holder.mTvPinglun1.setOnLongClickListener(commentCopyDelete);
			holder.mTvPinglun2.setOnLongClickListener(commentCopyDelete);
			holder.mTvPinglun3.setOnLongClickListener(commentCopyDelete);
			holder.mTvPinglun4.setOnLongClickListener(commentCopyDelete);
			holder.mTvPinglun5.setOnLongClickListener(commentCopyDelete);
			
			holder.mTvPinglun1.setOnTouchListener(StringUtils.getLinkedTextViewListener(mContext));
			holder.mTvPinglun2.setOnTouchListener(StringUtils.getLinkedTextViewListener(mContext));
			holder.mTvPinglun3.setOnTouchListener(StringUtils.getLinkedTextViewListener(mContext));
			holder.mTvPinglun4.setOnTouchListener(StringUtils.getLinkedTextViewListener(mContext));
			holder.mTvPinglun5.setOnTouchListener(StringUtils.getLinkedTextViewListener(mContext));
			
			holder.mBtCommentNotice.setOnClickListener(BtCommentListener);
			holder.mTvPraiseUsername.setMovementMethod(LinkMovementMethod.getInstance());
			holder.mRlShare.setOnClickListener(startDetails);
			holder.mViewCommentMore.setOnClickListener(startDetails);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Position tag for the "more comments" view. startDetails reads it together with the
		// notice tag, which initPraiseComment sets.
		holder.mViewCommentMore.setTag(Integer.MAX_VALUE, position);
		NoticeContentDTO notice = mShareList.get(position);
		// The delete button appears only on the user's own posts with source 9 whose sendStatus is
		// not 3. Otherwise it is hidden, so a recycled row never keeps it visible.
		if (loginUserId.equals(notice.getUserId())) {
			if (notice.getSource() == 9 && notice.getSendStatus() != 3) {
				holder.mBtDeleteNotice.setVisibility(View.VISIBLE);
				holder.mBtDeleteNotice.setTag(notice);
			} else
				holder.mBtDeleteNotice.setVisibility(View.GONE);
		} else {
			holder.mBtDeleteNotice.setVisibility(View.GONE);
		}
		// A one-element date array fills only the day; otherwise element 0 is the month and
		// element 1 is the day. Rows without isShowDate blank both fields, so the date appears
		// only where the notice asks for it.
		if (notice.isShowDate()) {
			String[] dates = notice.getDateShow();
			if (dates != null) {
				if (dates.length > 0 && dates.length == 1) {
					holder.mTvShareDay.setText(dates[0]);
					holder.mTvShareMonth.setText("");
				} else {
					holder.mTvShareMonth.setText(dates[0]);
					holder.mTvShareDay.setText(dates[1]);
				}
			} else {
				holder.mTvShareMonth.setText("13" + mContext.getString(R.string.square_str_month));
				holder.mTvShareDay.setText("32");
			}
		} else {
			holder.mTvShareDay.setText("");
			holder.mTvShareMonth.setText("");
		}
		// Any source other than 9 is shown as a link card; source 9 is a text or photo post.
		if (notice.getSource() != 9) {
			holder.mRlShareLink.setVisibility(View.VISIBLE);
			holder.mRlShareDetail.setVisibility(View.GONE);
			holder.mRlShareText.setVisibility(View.GONE);
			String label = notice.getLabel();
			if (TextUtils.isEmpty(label)) {
				holder.mTvShareLinkFlag.setVisibility(View.GONE);
			} else {
				holder.mTvShareLinkFlag.setVisibility(View.VISIBLE);
				holder.mTvShareLinkFlag.setText(label);
			}
			String content = notice.getContent();
			if (TextUtils.isEmpty(content)) {
				holder.mTvShareLinkComment.setVisibility(View.GONE);
			} else {
				holder.mTvShareLinkComment.setVisibility(View.VISIBLE);
				holder.mTvShareLinkComment.setText(content);
			}
			String title = "";
			// The card's title and image are used only when the DataShare exists and has a
			// non-empty title. Otherwise the image is hidden and the title is set to empty.
			if ((DataShare) notice.getDataObj() != null && !TextUtils.isEmpty(((DataShare) notice.getDataObj()).getTitle())) {
				DataShare ds = (DataShare) notice.getDataObj();
				title = ds.getTitle();
				if (TextUtils.isEmpty(ds.getPhotoUrl())) {
					holder.mIvShareLinkImage.setVisibility(View.GONE);
				} else {
					holder.mIvShareLinkImage.setVisibility(View.VISIBLE);
					ImageLoader.load(mContext, holder.mIvShareLinkImage, ds.getPhotoUrl(), R.drawable.squ_default_1);
				}
			} else {
				holder.mIvShareLinkImage.setVisibility(View.GONE);
			}
			holder.mTvShareLinkDetail.setText(title);
		} else {
			holder.mRlShareLink.setVisibility(View.GONE);
			// A post with neither a photo URL nor a thumbnail URL uses the text-only layout.
			if (TextUtils.isEmpty(notice.getPhotoUrl()) && TextUtils.isEmpty(notice.getThumPhotoUrl())) {
				holder.mRlShareDetail.setVisibility(View.GONE);
				holder.mRlShareText.setVisibility(View.VISIBLE);
				SpannableString emoji = EmojiUtil.getInstace(mContext).getEmoji(mContext, notice.getContent());
				holder.mTvShareDetailsText.setText(emoji);
			} else {
				// One image URL is loaded directly; several are passed to the square module's own
				// loader. The count badge shows for more than one image, e.g. 3 URLs puts 3 into
				// the format string.
				String[] pciUrls = notice.getContentImages();
				if (pciUrls.length == 1) {
					ImageLoader.load(mContext, holder.mIvShareImage, pciUrls[0], R.drawable.squ_friends_sends_pictures_no);
				} else {
					com.jh.square.util.ImageLoader.getInstance(mContext).DisplayShareImage(holder.mIvShareImage, pciUrls);
				}
				if (pciUrls.length > 1) {
					holder.mTvShareImageNum.setVisibility(View.VISIBLE);
					holder.mTvShareImageNum.setText(String.format(mContext.getString(R.string.square_str_notice_pic_num), pciUrls.length));
				} else
					holder.mTvShareImageNum.setVisibility(View.GONE);
				holder.mRlShareDetail.setVisibility(View.VISIBLE);
				holder.mRlShareText.setVisibility(View.GONE);
				SpannableString emoji = EmojiUtil.getInstace(mContext).getEmoji(mContext, notice.getContent());
				holder.mTvShareDetails.setText(emoji);
			}
		}
		// Source-app label. startApp reads its tags: package at R.id.appPacket, name at MAX_VALUE,
		// download URL at MIN_VALUE.
		if (TextUtils.isEmpty(notice.getAppName())) {
			holder.mTvFromApp.setVisibility(View.GONE);
			holder.mTvLaiZi.setVisibility(View.GONE);
		} else {
			holder.mTvLaiZi.setVisibility(View.VISIBLE);
			holder.mTvFromApp.setVisibility(View.VISIBLE);
			holder.mTvFromApp.setText(notice.getAppName());
			holder.mTvFromApp.setTag(R.id.appPacket, notice.getAppPackageName());
			holder.mTvFromApp.setTag(Integer.MAX_VALUE, notice.getAppName());
			holder.mTvFromApp.setTag(Integer.MIN_VALUE, notice.getAppDownloadUrl());
		}

		// Notice and position tags for startDetails and for BtCommentListener, which the listeners
		// wired at inflation read.
		holder.mRlShare.setTag(notice);
		holder.mRlShare.setTag(Integer.MAX_VALUE, position);
		holder.mBtCommentNotice.setTag(Integer.MAX_VALUE, position);
		holder.mBtCommentNotice.setTag(notice);
		initPraiseComment(notice, holder);
		return convertView;
	}

	/**
	 * Hides the whole praise/comment block when both lists are null or empty. The separator shows
	 * only when both are non-empty.
	 */
	private void initPraiseComment(NoticeContentDTO notice, ViewHolder holder) {
		List<NoticePraiseDTO> noticeSupport = notice.getPraises();
		List<NoticeCommentDTO> noticeComment = notice.getComments();
		if ((noticeComment != null && noticeComment.size() > 0) || (noticeSupport != null && noticeSupport.size() > 0)) {
			holder.mLlPraiseCommentContent.setVisibility(View.VISIBLE);
			if (notice.isHasMoreComment()) {
				holder.mViewCommentMore.setVisibility(View.VISIBLE);
				holder.mViewCommentMore.setTag(notice);
			} else
				holder.mViewCommentMore.setVisibility(View.GONE);
			if (noticeComment != null && noticeSupport != null && noticeComment.size() > 0 && noticeSupport.size() > 0) {
				holder.mVSeparate.setVisibility(View.VISIBLE);
			} else
				holder.mVSeparate.setVisibility(View.GONE);
			if (noticeSupport != null && noticeSupport.size() > 0) {
				holder.mLlPraise.setVisibility(View.VISIBLE);
				// A cached spannable is always preferred, even while scrolling. On a miss during
				// scrolling, plain names are joined and not cached. Example: 6 praisers A to F
				// break after i == 3, giving "A,B,C,D,". On a miss when not scrolling, the spans
				// are built and stored.
				CharSequence charSequence = praiseCache.get(notice.getNoticeId());
				if (charSequence == null) {
					if (isScroll) {
						builder.delete(0, builder.length());
						for (int i = 0; i < noticeSupport.size(); i++) {
							builder.append(noticeSupport.get(i).getUserName()).append(",").toString();
							if (i == 3)
								break;
						}
						charSequence = builder.toString();
					} else {
						charSequence = setPraiseText(noticeSupport);
						praiseCache.put(notice.getNoticeId(), charSequence);
					}
				}
				holder.mTvPraiseUsername.setText(charSequence);
			} else {
				holder.mLlPraise.setVisibility(View.GONE);
			}
			if (noticeComment != null && noticeComment.size() > 0) {
				// All five comment rows are hidden first so that rows from the previous binding
				// don't linger. Only the first five comments are shown; later indexes fall into
				// default.
				initCommentView(holder);
				for (int i = 0; i < noticeComment.size(); i++) {
					NoticeCommentDTO noticeCommentDTO = noticeComment.get(i);
					noticeCommentDTO.getId();
					// Any cached spannable wins over building new text. On a miss, setComment
					// builds the text and caches it unless isScroll is set.
					CharSequence setComment = commentCache.get(noticeCommentDTO.getId());
					if (setComment == null)
						setComment = setComment(noticeCommentDTO);
					switch (i) {
					case 0:
						holder.mTvPinglun1.setText(setComment);
						holder.mTvPinglun1.setVisibility(View.VISIBLE);
						holder.mTvPinglun1.setTag(Integer.MIN_VALUE, noticeCommentDTO);
						holder.mTvPinglun1.setTag(Integer.MAX_VALUE, notice);
						break;
					case 1:
						holder.mTvPinglun2.setText(setComment);
						holder.mTvPinglun2.setVisibility(View.VISIBLE);
						holder.mTvPinglun2.setTag(Integer.MIN_VALUE, noticeCommentDTO);
						holder.mTvPinglun2.setTag(Integer.MAX_VALUE, notice);
						break;
					case 2:
						holder.mTvPinglun3.setText(setComment);
						holder.mTvPinglun3.setVisibility(View.VISIBLE);
						holder.mTvPinglun3.setTag(Integer.MIN_VALUE, noticeCommentDTO);
						holder.mTvPinglun3.setTag(Integer.MAX_VALUE, notice);
						break;
					case 3:
						holder.mTvPinglun4.setText(setComment);
						holder.mTvPinglun4.setVisibility(View.VISIBLE);
						holder.mTvPinglun4.setTag(Integer.MIN_VALUE, noticeCommentDTO);
						holder.mTvPinglun4.setTag(Integer.MAX_VALUE, notice);
						break;
					case 4:
						holder.mTvPinglun5.setText(setComment);
						holder.mTvPinglun5.setVisibility(View.VISIBLE);
						holder.mTvPinglun5.setTag(Integer.MIN_VALUE, noticeCommentDTO);
						holder.mTvPinglun5.setTag(Integer.MAX_VALUE, notice);
						break;

					default:
						break;
					}
				}
				holder.mLlNoticeComment.setVisibility(View.VISIBLE);
			} else {
				holder.mLlNoticeComment.setVisibility(View.GONE);
			}
		} else {
			holder.mLlPraiseCommentContent.setVisibility(View.GONE);
		}
	}

	private void initCommentView(ViewHolder holder) {
		holder.mTvPinglun1.setVisibility(View.GONE);
		holder.mTvPinglun2.setVisibility(View.GONE);
		holder.mTvPinglun3.setVisibility(View.GONE);
		holder.mTvPinglun4.setVisibility(View.GONE);
		holder.mTvPinglun5.setVisibility(View.GONE);
	}

	/**
	 * Wraps the text in a mutable builder so spans can be added and text appended.
	 */
	private SpannableStringBuilder createBuilder(CharSequence value) {
		SpannableStringBuilder style = new SpannableStringBuilder(value);
		return style;
	}

	/**
	 * Joins up to 3 praiser names, each with a clickable span that covers the name but not its
	 * comma. Example with "Ann" and "Bo": the first pass gives end 4 and span 0..3; the second
	 * gives end 7 and span 4..6. The trailing comma is then removed. The list must be non-empty,
	 * or the delete below gets index -1.
	 */
	private CharSequence setPraiseText(List<NoticePraiseDTO> noticeSupport) {
		final SpannableStringBuilder style = createBuilder("");
		int start = 0, end = 0;
		int size = 3;
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < noticeSupport.size() && names.size() < size; i++) {
			final NoticePraiseDTO noticePraiseDTO = noticeSupport.get(i);
			String name = noticePraiseDTO.getUserName();
			// A null user name would throw here.
			end += name.length() + 1;
			names.add(name);
			style.append(name + ",");
			style.setSpan(new ClickableSpan() {

				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setUnderlineText(false);
				}

				@Override
				public void onClick(View widget) {
					PersonalShareActivity.startPersonalShare(mContext, noticePraiseDTO.getSupport_UId(), noticePraiseDTO.getUserName(), noticePraiseDTO.getUserPhotoUrl(), null, noticePraiseDTO.getAppId());
				}
			}, start, end - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			start = end;
		}
		style.delete(style.length() - 1, style.length());
		style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.comment_user)), 0, style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// With more than 3 praisers, the formatted total is appended in black after the colored
		// names. Example: 5 praisers shows three names followed by the text for 5.
		if (noticeSupport.size() > size) {
			String format = String.format(mContext.getResources().getString(R.string.square_str_lot_of_praise), (noticeSupport.size()));
			style.append(format);
			style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.black)), style.length() - format.length(), style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return style.subSequence(0, style.length());
	}

	/**
	 * While scrolling it returns a plain uncached string. Otherwise the comment becomes "name:
	 * content" with a clickable name, or, for a reply, "name" plus the reply word plus "target:
	 * content". Both span versions are cached under the comment id.
	 */
	private CharSequence setComment(NoticeCommentDTO noticeCommentDTO) {
		String id = noticeCommentDTO.getId();
		CharSequence sequence = null;
		if (isScroll) {
			if (TextUtils.isEmpty(noticeCommentDTO.getReplyuid()))
				sequence = noticeCommentDTO.getCommentUserName() + ": " + noticeCommentDTO.getCometContent();
			else
				sequence = noticeCommentDTO.getCommentUserName() + "回复" + noticeCommentDTO.getReplyName() + ": " + noticeCommentDTO.getCometContent();
		} else {
			CharSequence text = getCmmentLink(noticeCommentDTO);
			String name = noticeCommentDTO.getCommentUserName();
			String replyuid = noticeCommentDTO.getReplyuid();
			SpannableStringBuilder builder = null;
			// The reply form needs a non-empty replyuid that is not equal to the constant compared
			// here.
			if (!TextUtils.isEmpty(replyuid) && !replyuid.equals("00000000-0000-0000-0000-000000000000")) {
				String replyName = noticeCommentDTO.getReplyName();
				String reply = mContext.getResources().getString(R.string.square_str_reply_to);
				String replyTo = name + reply + replyName;
				String comment = replyTo + ": ";
				builder = createBuilder(comment);
				sequence = builder;
				// Span layout, example with name "Li", a 2-character reply word and target "Wu":
				// commenter link 0..2, reply word colored 2..4, target link 4..6, then ": " and
				// the content.
				setCommentUser(noticeCommentDTO, builder, 0, name.length());
				builder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.notice_comment)), name.length(), name.length() + reply.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.setSpan(new MyClickablieSpan(noticeCommentDTO, replyuid, replyName), name.length() + reply.length(), name.length() + reply.length() + replyName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.append(text);
				commentCache.put(id, sequence);
			} else {
				String comment = name + ": ";
				builder = createBuilder(comment);
				sequence = builder;
				// Here the commenter link also covers the colon: "Li: " gives span 0..3.
				setCommentUser(noticeCommentDTO, builder, 0, name.length() + 1);
				builder.append(text);
				commentCache.put(id, sequence);
			}
		}
		return sequence;
	}

	private void setCommentUser(final NoticeCommentDTO noticeCommentDTO, SpannableStringBuilder style, int start, int end) {
		style.setSpan(new MyClickablieSpan(noticeCommentDTO), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * A throwaway TextView with WEB_URLS autoLink turns URLs in the emoji-rendered comment into
	 * link spans. Its resulting text is returned for appending.
	 */
	private CharSequence getCmmentLink(NoticeCommentDTO noticeCommentDTO) {
		TextView textView = new TextView(mContext);
		String cometContent = noticeCommentDTO.getCometContent();
		SpannableString emoji = EmojiUtil.getInstace(mContext).getEmoji(mContext, cometContent);
		textView.setText(emoji);
		textView.setTextColor(mContext.getResources().getColor(R.color.notice_comment));
		textView.setAutoLinkMask(Linkify.WEB_URLS);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		return textView.getText();
	}

	/**
	 * Span for names in comments. With a target id it opens the reply target's page without an
	 * icon; otherwise it opens the commenter's page with their icon.
	 */
	class MyClickablieSpan extends ClickableSpan {
		private NoticeCommentDTO noticeCommentDTO;
		private String targetId;
		private String targetName;

		public MyClickablieSpan(NoticeCommentDTO noticeCommentDTO) {
			this.noticeCommentDTO = noticeCommentDTO;
		}

		public MyClickablieSpan(NoticeCommentDTO noticeCommentDTO, String targetId, String targetName) {
			this(noticeCommentDTO);
			this.targetId = targetId;
			this.targetName = targetName;
		}

		public void onClick(View widget) {
			if (targetId != null) {
				PersonalShareActivity.startPersonalShare(mContext, targetId, targetName, null, null, noticeCommentDTO.getAppId());
				return;
			}
			PersonalShareActivity.startPersonalShare(mContext, noticeCommentDTO.getUserId(), noticeCommentDTO.getUserName(), noticeCommentDTO.getUserIcon(), null, noticeCommentDTO.getAppId());
		}

		/**
		 * Draws the name in comment_user color with no underline.
		 */
		public void updateDrawState(TextPaint ds) {
			ds.setColor(mContext.getResources().getColor(R.color.comment_user));
			ds.setUnderlineText(false);

		}
	}

	/**
	 * Opens NoticeDetailsActivity for result with request code 1001. The extras are the notice id
	 * and the row position, both read from tags set in getView and initPraiseComment.
	 */
	private OnClickListener startDetails = new OnClickListener() {

		@Override
		public void onClick(View v) {
			NoticeContentDTO notice = (NoticeContentDTO) v.getTag();
			int position = (Integer) v.getTag(Integer.MAX_VALUE);
			Intent intent = new Intent(mContext, NoticeDetailsActivity.class);
			intent.putExtra("notice", notice.getNoticeId());
			intent.putExtra("position", position);
			((PersonalShareActivity) mContext).startActivityForResult(intent, 1001);
		}
	};

	/**
	 * Row view cache created once per inflated row and kept in the row's tag.
	 */
	private class ViewHolder {
		TextView mTvShareDay;
		TextView mTvShareMonth;
		TextView mTvShareDetailsText;
		ImageView mIvShareImage;
		TextView mTvShareDetails;
		TextView mTvShareImageNum;
		TextView mTvShareLinkComment;
		TextView mTvShareLinkFlag;
		TextView mTvShareLinkDetail;
		ImageView mIvShareLinkImage;
		RelativeLayout mRlShareText;
		RelativeLayout mRlShareDetail;
		// 分享
		RelativeLayout mRlShareLink;
		// 评论、点赞
		RelativeLayout mRlShare;
		ImageView mBtCommentNotice;
		public TextView mBtDeleteNotice;
		View mVSeparate;
		LinearLayout mLlPraiseCommentContent;
		RelativeLayout mLlPraise;
		View mViewCommentMore;
		TextView mTvPraiseUsername;
		LinearLayout mLlNoticeComment;
		TextView mTvPinglun1;
		TextView mTvPinglun2;
		TextView mTvPinglun3;
		TextView mTvPinglun4;
		TextView mTvPinglun5;
		TextView mTvFromApp;
		TextView mTvLaiZi;
	}

	/**
	 * Confirms deleting one post. A post with sendStatus 1 is removed only from the local database
	 * and the list. Any other post is deleted through a DeleteNoticeTask. Only a status of 1
	 * removes it, recomputes the date column through the activity and refreshes; other statuses
	 * show a network toast.
	 */
	class DeleteNoticeListener implements DialogInterface.OnClickListener {
		private NoticeContentDTO notice;

		public DeleteNoticeListener(NoticeContentDTO notice) {
			this.notice = notice;
		}

		public NoticeContentDTO getNotice() {
			return notice;
		}

		public void setNotice(NoticeContentDTO notice) {
			this.notice = notice;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (notice.getSendStatus() == 1) {
				// Local delete by the row's local id, not by the server notice id used in the
				// request below.
				NoticeMainDao.getInstance(mContext).deleteNotice(notice.getId());
				mShareList.remove(notice);
				notifyDataSetChanged();
			} else {
				DelIUSInfoReqDTO req = new DelIUSInfoReqDTO();
				req.setIUSInfoId(notice.getNoticeId());
				req.setUserId(ILoginService.getIntance().getLastUserId());
				ExcutorControl.getInstance().excutorTask(new DeleteNoticeTask(mContext, req, new IDeleteNoticeCallback() {

							@Override
							public void notifyDeleteNoticeStatus(int status, String noticeId) {
								if (status == 1) {
									mShareList.remove(notice);
									((PersonalShareActivity) mContext).setDateShow();
									notifyDataSetChanged();
									return;
								} else
									BaseToastV.getInstance(mContext).showToastShort("当前网络未连接，您只能使用部分功能");
							}
						}));
			}
		}

	}
}
