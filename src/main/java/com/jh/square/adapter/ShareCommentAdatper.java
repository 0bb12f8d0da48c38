/*
 * Renders comment rows for a shared post: the commenter's avatar, a name line with tappable names,
 * emoji-converted text and a formatted time. The list is supplied after construction through
 * setmPraiseList, and until then the count is zero. Tapping the avatar or the first name opens
 * PersonalShareActivity for the comment's getUserId. When the comment has a reply target, the
 * target's name becomes a second link to that user's page. Child views are fetched through the
 * ViewHolder.get helper on each bind instead of a holder class kept here.
 */
package com.jh.square.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.square.R;
import com.jh.square.activity.PersonalShareActivity;
import com.jh.square.bean.NoticeCommentDTO;
import com.jh.square.util.EmojiUtil;
import com.jh.square.util.StringUtils;
import com.jh.square.util.TimeUtils;
import com.jh.square.util.ViewHolder;
import com.jh.square.view.HeaderView;

import java.util.List;

public class ShareCommentAdatper extends BaseAdapter {

	private List<NoticeCommentDTO> mPraiseList;
	private Context mContext;

	/**
	 * Replaces the backing list. Null is accepted and gives zero rows.
	 */
	public void setmPraiseList(List<NoticeCommentDTO> mPraiseList) {
		this.mPraiseList = mPraiseList;
	}

	public ShareCommentAdatper(Context ctx) {
		this.mContext = ctx;
	}

	public int getCount() {
		return mPraiseList == null ? 0 : mPraiseList.size();
	}

	public Object getItem(int i) {
		return mPraiseList.get(i);
	}

	public long getItemId(int i) {
		return i;
	}

	/**
	 * One listener serves every avatar and reads its comment from the view tag, so getView must
	 * set that tag on each bind.
	 */
	private View.OnClickListener startPerson = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NoticeCommentDTO comment = (NoticeCommentDTO) v.getTag();
			PersonalShareActivity.startPersonalShare(mContext,
					comment.getUserId(), comment.getUserName(),
					comment.getUserIcon(), null,comment.getAppId());
		}
	};

	public View getView(int i, View view, ViewGroup viewgroup) {
		NoticeCommentDTO comment = mPraiseList.get(i);
		if (view == null) {
			view = View.inflate(mContext,
					R.layout.squ_item_list_share_details_comment, null);
		}
		RelativeLayout mCommentIco = (RelativeLayout) ViewHolder.get(view,
				R.id.rl_comment_ico);
		HeaderView mHeaderview = (HeaderView) ViewHolder.get(view,
				R.id.header_view);
		TextView mFriendName = (TextView) ViewHolder.get(view,
				R.id.tv_friend_name);
		TextView mCommentContent = (TextView) ViewHolder.get(view,
				R.id.tv_mes_content);
		TextView mCommentDate = (TextView) ViewHolder.get(view,
				R.id.tv_mes_date);

		mHeaderview.setOnClickListener(startPerson);
		// Rebinding the tag matters because a recycled row would otherwise open the previous
		// comment's user.
		mHeaderview.setTag(comment);

		// Only the first row shows the comment icon. INVISIBLE rather than GONE keeps its space in
		// the layout on the other rows.
		if (i == 0) {
			mCommentIco.setVisibility(View.VISIBLE);
		} else {
			mCommentIco.setVisibility(View.INVISIBLE);
		}

		String name = comment.getCommentUserName();
		mHeaderview.setImageResource(comment.getCommentUserPhotoUrl(), null);
		// With no reply target, the whole name is one link. Otherwise the text is name + reply +
		// replyName, with spans set by offsets. For a name of length 3 and a reply string of
		// length 2, the first link covers 0–3, black text covers 3–5, and the reply-target link
		// runs from 5 to the end.
		if(TextUtils.isEmpty(comment.getReplyuid())){
			SpannableStringBuilder ssb = new SpannableStringBuilder(name);
			ssb.setSpan(new MyClickablieSpan(comment), 0, name.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mFriendName.setText(ssb);
		}else{
			String replyName =	 comment.getReplyName();
			String reply = mContext.getResources().getString(R.string.square_str_reply_to);
			String commentName = name + reply + replyName;
			SpannableStringBuilder ssb = new SpannableStringBuilder(commentName);
			ssb.setSpan(new MyClickablieSpan(comment), 0  , name.length() , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.black)), name.length() , name.length() + reply.length() , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The second link carries the reply target, so tapping that name opens the reply
			// target's page.
			ssb.setSpan(new MyClickablieSpan(comment, comment.getReplyuid(), replyName), name.length() + reply.length()  , commentName.length() , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mFriendName.setText(ssb);
		}

		mFriendName.setClickable(true);
		mFriendName.setFocusable(true);
		// LinkMovementMethod is what delivers taps to the ClickableSpans. Without it, the name
		// links would not respond.
		mFriendName.setMovementMethod(LinkMovementMethod.getInstance());

		SpannableString sp = EmojiUtil.getInstace(mContext).getEmoji(mContext,
				comment.getCometContent());
		
		mCommentContent.setText(sp);
		mCommentContent.setOnTouchListener(StringUtils
				.getLinkedTextViewListener(mContext));

		mCommentDate.setText(TimeUtils.formatDateTime(comment.getCometTime(),
				mContext));
		return view;
	}

	/**
	 * A name link that opens a user's page. Built without a target, it opens the comment's own
	 * user with their icon. Built with a target, it opens that id and name with no icon. It draws
	 * in the comment_user color without an underline.
	 */
	class MyClickablieSpan extends ClickableSpan {
		
		 private	 NoticeCommentDTO comment;
		private String targetId;
		private String targetName;
		public MyClickablieSpan(NoticeCommentDTO comment) {
			super();
			this.comment = comment;
		}

		public MyClickablieSpan(NoticeCommentDTO comment, String targetId, String targetName) {
			this(comment);
			this.targetId = targetId;
			this.targetName = targetName;
		}

		@Override
		public void onClick(View widget) {
			// A non-null targetId marks the reply-target link, which returns early so the
			// commenter's page is not also opened.
			if (targetId != null) {
				PersonalShareActivity.startPersonalShare(mContext, targetId,
						targetName, null, null, comment.getAppId());
				return;
			}
			PersonalShareActivity.startPersonalShare(mContext,
					comment.getUserId(), comment.getUserName(),
					comment.getUserIcon(), null,comment.getAppId());
		}

			@Override
			public void updateDrawState(TextPaint tp) {
				tp.setColor(mContext.getResources().getColor(
						R.color.comment_user));
				tp.setUnderlineText(false);
			}

	}
}
