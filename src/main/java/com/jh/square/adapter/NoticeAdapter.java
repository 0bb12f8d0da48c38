/*
 * Binds square notices and hot item blocks into rows of a ListView. setData stores the two source
 * lists, and notifyDataSetChanged merges them into one flat itemList that getView reads. Each row
 * shows either its notice part (header, text, pictures or link card, praise names and up to five
 * comments) or its hot part. Listeners are created once and take their data from view tags set
 * during binding. Shared state is the isScroll switch for light rendering, three caches of styled
 * text, and the popup and delete-dialog state. The Context must be a NoticeActivity, because
 * several handlers cast back to it.
 */
package com.jh.square.adapter;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.app.util.BaseToastV;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.download.AppDownLoader;
import com.jh.common.image.ImageLoader;
import com.jh.common.login.ILoginService;
import com.jh.square.R;
import com.jh.square.activity.MoreTopicActivity;
import com.jh.square.activity.NoticeActivity;
import com.jh.square.activity.NoticeDetailsActivity;
import com.jh.square.activity.NoticeKeywordActivity;
import com.jh.square.activity.NoticeTextLinkActivity;
import com.jh.square.activity.PersonalShareActivity;
import com.jh.square.activity.PublishImgShowActivity;
import com.jh.square.bean.DataShare;
import com.jh.square.bean.DelIUSInfoReqDTO;
import com.jh.square.bean.DeleteCommentReqDTO;
import com.jh.square.bean.HotData;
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
import com.jh.square.util.TextOnLongClickListenCopy;
import com.jh.square.view.AlertView;
import com.jh.square.view.ChooseHeadDialog;
import com.jh.square.view.HeaderView;
import com.jh.util.DensityUtil;
import com.jh.utils.NetUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Context must be a NoticeActivity. The constructor takes one, and handlers cast mContext back
 * to call setVisible, adapterSendNotice, sendComment and startActivityForResult.
 */
public class NoticeAdapter extends BaseAdapter {
	/**
	 * When true, rows bind in a light mode: plain strings instead of spans, the bundled head
	 * bitmap, comments hidden, and no new content or comment cache entries.
	 */
	private boolean isScroll;
	/**
	 * Source notices from setData. itemList is derived from this list only inside
	 * notifyDataSetChanged.
	 */
	private List<NoticeContentDTO> mNoticeList = new ArrayList<NoticeContentDTO>();
	/**
	 * The flat row list the ListView sees. It holds NoticeContentDTO entries mixed with
	 * List<HotData> blocks, and getCount, getItem and getView all index into it.
	 */
	private List<Object> itemList = new ArrayList<Object>();
	private Context mContext;
	private Bitmap defaultHead;
	private PopupWindow popupWindow;
	/**
	 * Styled comment text keyed by comment id. Entries are added in setComment outside scroll mode
	 * and are not removed anywhere in this class.
	 */
	private Map<String,CharSequence> commentCache = new HashMap<String,CharSequence>();
	/**
	 * Styled praise-name text keyed by notice id. It is cleared on every notifyDataSetChanged, so
	 * praise changes show after a refresh.
	 */
	private Map<String,CharSequence> praiseCache = new HashMap<String,CharSequence>();
	/**
	 * Content text keyed by notice id. shortText fills it outside scroll mode and it is never
	 * cleared here, so each notice's text is formatted once.
	 */
	private Map<String,CharSequence> contentCache = new HashMap<String,CharSequence>();
	/**
	 * Scratch buffer reused for scroll-mode praise text. It is emptied before each use.
	 */
	private StringBuilder builder = new StringBuilder();
	/**
	 * Hot blocks, each a list of one or two HotData. The last block is also repeated after each 21
	 * notices.
	 */
	private List<List<HotData>> mHotList = new ArrayList<List<HotData>>();
	public boolean isScroll() {
		return isScroll;
	}

	public void setScroll(boolean isScroll) {
		this.isScroll = isScroll;
	}
	/**
	 * Drops one notice's cached praise text so the next bind rebuilds it. An id with no entry is
	 * simply ignored.
	 */
	public void removePraiseCache (String id){
		if (praiseCache.containsKey(id)){
			praiseCache.remove(id);
		}
	}
	public List<List<HotData>> getmHotList() {
		return mHotList;
	}

	/**
	 * Returns the notice the popup was last opened for. initPopup sets it, and a same-notice
	 * toggle in initPopWindow sets it back to null.
	 */
	public NoticeContentDTO getPopupwindowNotice() {
		return popupwindowNotice;
	}

	private NoticeContentDTO popupwindowNotice;

	/**
	 * Wraps text in a mutable span builder so setComment can add click and color spans to it.
	 */
	private SpannableStringBuilder createBuilder(CharSequence value) {
		SpannableStringBuilder style = new SpannableStringBuilder(value);
		return style;
	}

	private LayoutInflater mInflater;
	/**
	 * Listener for the popup's praise button. It is supplied from outside, and initPopup only
	 * attaches it.
	 */
	private View.OnClickListener clickPraise;
	public void setClickPraise(View.OnClickListener clickPraise) {
		this.clickPraise = clickPraise;
	}

	public void setLoginUserId(String loginUserId) {
		this.loginUserId = loginUserId;
	}

	/**
	 * Compared with comment and notice owners to decide which delete controls appear. The
	 * constructor turns a null last user id into an empty string, so the equals calls here have a
	 * receiver.
	 */
	private String loginUserId;
	private AlertView alertView;
	private DeleteNoticeListener deleteListener;
	/**
	 * Time in milliseconds of the last popup dismissal. initPopWindow uses it to treat a quick
	 * second tap on the same button as a close.
	 */
	private long endTime;
	
	public PopupWindow getPopupWindow() {
		return popupWindow;
	}

	/**
	 * Decodes the fallback head bitmap once and reads the last logged-in user. It also derives the
	 * picture widths from the screen width: a 1080 px screen gives 720 px for a single image and
	 * 270 px per cell in multi-image grids.
	 */
	public NoticeAdapter(NoticeActivity ctx) {
		mContext = ctx;
		defaultHead = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.squ_ic_contact_picture);
		new SimpleDateFormat("yyyy-MM-dd HH:mm");
		loginUserId = ILoginService.getIntance().getLastUserId() == null ? "" : ILoginService.getIntance().getLastUserId();
		mInflater = LayoutInflater.from(mContext);
		alertView = new AlertView(mContext);
		textCopy = new TextOnLongClickListenCopy(mContext);
		SINGLEWIDTH  = ImageLoader.getInstance(ctx).getScreenWidth()*2/3;
		MULTIWIDTH  = ImageLoader.getInstance(ctx).getScreenWidth()/4;
	}

	public List<NoticeContentDTO> getNoticeList() {
		return mNoticeList;
	}

	/**
	 * Only swaps the list references, so itemList and getCount stay stale until
	 * notifyDataSetChanged runs. The lists are held, not copied, so later edits by the caller show
	 * on the next refresh.
	 */
	public void setData(List<NoticeContentDTO> noticeList, List<List<HotData>> hotList) {
		mNoticeList = noticeList;
		mHotList = hotList;
	}
	
	/**
	 * Confirm handler of the delete dialog. It holds the notice it was created for.
	 */
	class DeleteNoticeListener implements DialogInterface.OnClickListener{
		private NoticeContentDTO notice;
		public DeleteNoticeListener(NoticeContentDTO notice){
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
			// A status-1 notice is the kind shown with the resend row, and it is removed only from
			// the local database and list. Any other status first asks the server to delete it.
			if (notice.getSendStatus() == 1){
				NoticeMainDao.getInstance(mContext).deleteNotice(notice.getId());
				mNoticeList.remove(notice);
				notifyDataSetChanged();
				// With no notices left, the activity is told to switch its view state.
				if (mNoticeList.size() == 0){
					((NoticeActivity)mContext).setVisible();
				}
			}else{
				DelIUSInfoReqDTO req = new DelIUSInfoReqDTO();
				req.setIUSInfoId(notice.getNoticeId());
				req.setUserId(ILoginService.getIntance().getLastUserId());
				ExcutorControl.getInstance().excutorTask(new DeleteNoticeTask(mContext, req, new IDeleteNoticeCallback(){
					@Override
					public void notifyDeleteNoticeStatus(int state,
							String resultInfo) {
						// Only state 1 removes the notice locally. Any other state leaves the
						// notice in place and shows a toast.
						if (state == 1){
							NoticeMainDao.getInstance(mContext).deleteNotice(notice.getId());
							mNoticeList.remove(notice);
							notifyDataSetChanged();
							if (mNoticeList.size() == 0){
								((NoticeActivity)mContext).setVisible();
							}
						}else{
							BaseToastV.getInstance(mContext).showToastShort("当前网络未连接，您只能使用部分功能");
						}
					}
				}));
			}
		}
	}
	
	private TextOnLongClickListenCopy textCopy;
	/**
	 *按钮的响应
	 */
	private View.OnClickListener fullTextNotice = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag is the notice, set on both the full-text view and the more-comments view.
			// The details screen gets the notice id and answers with request code 1001.
			NoticeContentDTO dto = (NoticeContentDTO) v.getTag();
			Intent intent = new Intent(mContext, NoticeDetailsActivity.class);
			intent.putExtra("notice", dto.getNoticeId());
			((NoticeActivity)mContext).startActivityForResult(intent, 1001);
		}
	};
	/**
	 * 删除/复制评论信息
	 */
	private View.OnLongClickListener commentCopyDelete = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			// Comment rows carry the notice under the MAX_VALUE key and the comment under
			// MIN_VALUE, as set in initPraiseComment.
			NoticeContentDTO notice = (NoticeContentDTO) v.getTag(Integer.MAX_VALUE);
			NoticeCommentDTO noticeCommentDTO = (NoticeCommentDTO) v.getTag(Integer.MIN_VALUE);
			showCopyDeleteDialog(notice, noticeCommentDTO);
			// Returning false leaves the long click unconsumed.
			return false;
		}
	};
	private View.OnClickListener deleteTvListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			NoticeContentDTO noticeContent = (NoticeContentDTO) v.getTag();
			// The network is checked before the confirm dialog opens, even though a status-1
			// notice is later deleted only locally.
			if(!NetUtils.isNetworkConnected(mContext)){
				BaseToastV.getInstance(mContext).showToastShort("当前网络未连接，您只能使用部分功能");
			}else{
				alertView.setContent(mContext.getString(R.string.square_str_prompt_delete_content));
				// A new listener per tap keeps the dialog tied to the notice that was tapped.
				deleteListener = new DeleteNoticeListener(noticeContent);
				alertView.setOnConfirmListener(deleteListener);
				alertView.setCanceledOnTouchOutside(true);
				alertView.show();
			}
		}
	};
	private View.OnClickListener BtCommentListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			NoticeContentDTO noticeContent = (NoticeContentDTO) v.getTag();
			// Opens, moves or closes the praise/comment popup, anchored at the tapped button.
			initPopWindow(v, noticeContent);
		}
	};
	
	private View.OnClickListener startTopic= new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String keyword = (String) v.getTag();
			Intent intent = new Intent(mContext, NoticeKeywordActivity.class);
			intent.putExtra("keyword", keyword);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	};
	private View.OnClickListener startPersonalShare= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NoticeContentDTO contentDTO = (NoticeContentDTO) v.getTag();
			// Opens the author's profile from the notice in the tag. The name and head views share
			// this handler.
			PersonalShareActivity.startPersonalShare(mContext, contentDTO.getUserId(), contentDTO.getUserName(), contentDTO.getUserIcon(), null, contentDTO.getAppId());
		}
	};
	private View.OnClickListener startLinkNotice = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(!NetUtils.isNetworkConnected(mContext)){
				BaseToastV.getInstance(mContext).showToastShort(mContext.getString(R.string.square_str_no_network));
			}else{
				// Tags hold the address under MAX_VALUE and the title under MIN_VALUE, the reverse
				// of the order startApp reads.
				SquareReflection.startBrowse(mContext, (String)v.getTag(Integer.MAX_VALUE),(String)v.getTag(Integer.MIN_VALUE));
			}
		}
	};
	private View.OnClickListener startTextLinkNotice = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag is the full raw text of a long notice that contains a URL. It is handed
			// whole to the text-link screen.
			String content = (String) v.getTag();
			Intent intent = new Intent(mContext, NoticeTextLinkActivity.class);
			intent.putExtra("content", content);
			mContext.startActivity(intent);
		}
	};
	private View.OnClickListener startApp = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tag keys: MAX_VALUE holds the name, R.id.appPacket the package, and MIN_VALUE the
			// download or page address.
			String appName= (String) v.getTag(Integer.MAX_VALUE);
			String packetName = (String) v.getTag(R.id.appPacket);
			String appDownUrl = (String) v.getTag(Integer.MIN_VALUE);
			try {
				// The installed app is launched first. Any exception sends control to the download
				// or browse fallback.
				FileUtils.startAppByPackageName(mContext, packetName);
			} catch (Exception e) {
				// An address ending in .apk is downloaded as an Android package through a
				// notifying download.
				if (appDownUrl != null && appDownUrl.endsWith(".apk")) {
					AppDownLoader downLoader = new AppDownLoader(mContext);
					downLoader.downLoadAppOnNotify(appDownUrl, "application/vnd.android.package-archive");
				} else {
					// The literal tempurl is replaced by an address built from the configured base
					// plus the current user, app, session and login state as query parameters.
					if (TextUtils.equals("tempurl", appDownUrl)) {
						appDownUrl = AddressConfig.getInstance().getAddress("Advertisement") + "GoodsWall/Index?userId="
								+ ContextDTO.getCurrentUserId() + "&appId=" + AppSystem.getInstance().getAppId() + "&sessionId="
								+ ContextDTO.getCurrentSessionId() + "&isAnnon=" + (ILoginService.getIntance().isUserLogin()?"false":"true")
								+ "&changeOrg=" + "00000000-0000-0000-0000-000000000000";
					}
					// Any other address is opened in the browser, with the name as title.
					SquareReflection.startBrowse(mContext,appDownUrl,appName);
				}
			}
		}
	};
	private View.OnClickListener startmoreTopic = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, MoreTopicActivity.class);
			mContext.startActivity(intent);
		}
	};
	/**
	 * The grid carries its notice as tag. All picture addresses go into the bundle with the tapped
	 * position, so the viewer starts at that image.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			NoticeContentDTO notice = (NoticeContentDTO)parent.getTag();
			Bundle bundle = new Bundle();
			String[] split = notice.getPhotoImages();
			ArrayList<String> urls = new ArrayList<String>();
			for (String url:split){
				urls.add(url);
			}
			bundle.putString("imgShow", "noticeShow");
			bundle.putStringArrayList("noticeShow", urls);
			bundle.putInt("index", position);
			PublishImgShowActivity.startViewPicToChat(mContext, bundle);
		}
	};
	/**
	 * Column widths for the picture grid, fixed at construction from the screen width.
	 */
	private final int SINGLEWIDTH ;
	private final int MULTIWIDTH ;

	private View.OnClickListener sendFail = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Sets status 3 and redraws before handing the notice to the activity to resend. The
			// row then drops its resend row and delete button at once, since those need status 1
			// and a status other than 3.
			NoticeContentDTO notice = (NoticeContentDTO) v.getTag();
			notice.setSendStatus(3);
			notifyDataSetChanged();
			((NoticeActivity)mContext).adapterSendNotice(notice);
		}
	};

	/**
	 * Copy is always offered. Delete is offered only when the comment belongs to the logged-in
	 * user.
	 */
	private void showCopyDeleteDialog(
			final NoticeContentDTO notice, final NoticeCommentDTO noticeCommentDTO) {
		final ChooseHeadDialog showCopyDeleteDialog = new ChooseHeadDialog(mContext);
		showCopyDeleteDialog.setItemContent(R.string.square_str_copy, R.string.square_str_delete, -1);
		if (loginUserId.equals(noticeCommentDTO.getUserId())) {
			showCopyDeleteDialog.btnTwo.setVisibility(View.VISIBLE);
			showCopyDeleteDialog.setFileOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DeleteCommentReqDTO req = new DeleteCommentReqDTO();
							req.setCometId(noticeCommentDTO.getId());
							req.setIUSInfoId(notice.getNoticeId());
							req.setUserId(ILoginService.getIntance().getLastUserId());
							// The comment is removed locally only when state is 1 and a non-null
							// reply reports success. Otherwise a toast is shown.
							ExcutorControl.getInstance().excutorTask(new DeleteNoticeCommentTask(mContext, req, new IDeleteNoticeCommentCallback(){
								@Override
								public void notifyDeleteNoticeComment(int state,
										ReturnInfoExt info) {
									if (state == 1 && info != null && info.isIsSuccess()){
										NoticeCommentDao.getInstance(mContext).deleteNoticeComment(noticeCommentDTO.getId());
										// The comment is removed from the list getComment returns
										// and the rows are rebuilt. Its styled text stays in
										// commentCache.
										notice.getComment().remove(noticeCommentDTO);
										notifyDataSetChanged();
									}else{
										BaseToastV.getInstance(mContext).showToastShort("删除失败");
									}
								}
							}));
							// The dialog closes right after the request is queued, before any
							// answer arrives.
							showCopyDeleteDialog.dismiss();
						}
					});
		} else {
			showCopyDeleteDialog.btnTwo.setVisibility(View.GONE);
		}
		showCopyDeleteDialog.setCameraOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Copies the raw comment content, without the name prefix or any spans.
				ClipboardManager manager = (ClipboardManager) mContext
						.getSystemService(Context.CLIPBOARD_SERVICE);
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

	@Override
	public int getCount() {
		// Counts the merged rows, not mNoticeList, so it reflects the data as of the last
		// notifyDataSetChanged.
		return itemList.size();
	}

	@Override
	public void notifyDataSetChanged() {
		Log.e("stack", Thread.currentThread().getStackTrace().toString());
		// Rebuilds itemList from scratch and clears the praise cache, so praise text is rebuilt on
		// the next binds before the ListView is told.
		itemList.clear();
		praiseCache.clear();
		itemList.addAll(mNoticeList);
		int length = mNoticeList.size();
		// The first pass repeats the last hot block at index 21i+23 while the notice count exceeds
		// 21i+22. For example, 30 notices get one copy at index 23, and 22 notices get none.
		for (int i = 0; i< length && length> i*21+22 && mHotList.size()>0;i++){
			itemList.add(21*i+23, mHotList.get(mHotList.size()-1));
		}
		// The second pass inserts hot block i at index 4i+3 while the notice count exceeds 3i+2,
		// pushing later rows back. With 30 notices and two blocks they land at 3 and 7, and the
		// first-pass copy moves to 25. With 3 notices only block 0 is added, at the end.
		for(int i = 0; i<mHotList.size()&&length> i*3+2;i++){		
				itemList.add(4*i+3, mHotList.get(i));
		}
		Log.e("itemListcount",""+itemList.size());
		super.notifyDataSetChanged();
	}
	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up and listeners attached only when a row is first inflated. Later
		// binds just set data and tags.
		if(convertView==null){
			convertView = mInflater.inflate(R.layout.squ_item_list_notice, null);
			holder = new ViewHolder();
			initNoticeView(holder, convertView);
			initHotView(holder, convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		Object item = getItem(position);
		// This is a keyed tag only. The more-comments click reads the plain tag set in
		// initPraiseComment.
		holder.mViewCommentMore.setTag(Integer.MAX_VALUE,position);
		if(item instanceof NoticeContentDTO){
			holder.notice_view.setVisibility(View.VISIBLE);
			holder.hotView.setVisibility(View.GONE);
			initNoticeData((NoticeContentDTO)item ,holder);
		}else{
			holder.notice_view.setVisibility(View.GONE);
			holder.hotView.setVisibility(View.VISIBLE);
			// Any item that is not a notice is taken to be a hot block list.
			initHotData((List<HotData>)item, holder);
		}
		return convertView;
	}
	/**
	 * Binds a one- or two-item hot block. The first item's type picks the click behavior for both
	 * halves.
	 */
	private void initHotData(List<HotData> item, ViewHolder holder){
		holder.mTvHotTitle.setVisibility(View.VISIBLE);
		holder.mTvHotDes.setTextColor(mContext.getResources().getColor(R.color.notice_flag_link));
		switch (item.get(0).getType()){
		// Default-type items open through startApp, with the title under MAX_VALUE and the address
		// under MIN_VALUE. They also hide the topic flag.
		default:
			holder.mTvHotTitle.setOnClickListener(startApp);
			holder.mTvHotTitle.setTag(Integer.MAX_VALUE, item.get(0).getTitle());
			holder.mTvHotTitle.setTag(Integer.MIN_VALUE, item.get(0).getUrl());
			holder.mTvHotTitle.setText(item.get(0).getTitle());
			holder.mTvHotTitle.setTextColor(mContext.getResources().getColor(R.color.black));
			if (item.size() == 2){
				holder.mTvHotTitle2.setText(item.get(1).getTitle());
				holder.mTvHotTitle2.setTextColor(mContext.getResources().getColor(R.color.black));
				holder.mTvHotTitle2.setTag(item.get(1).getTitle());
				holder.mTvHotTitle2.setOnClickListener(startApp);
				holder.mTvHotTitle2.setTag(Integer.MAX_VALUE, item.get(1).getTitle());
				holder.mTvHotTitle2.setTag(Integer.MIN_VALUE, item.get(1).getUrl());
				holder.hotView2.setOnClickListener(startApp);
				holder.hotView2.setTag(Integer.MAX_VALUE, item.get(1).getTitle());
				holder.hotView2.setTag(Integer.MIN_VALUE, item.get(1).getUrl());
			}
			holder.hotHuatiFlag.setVisibility(View.GONE);
			holder.hotView1.setOnClickListener(startApp);
			holder.hotView1.setTag(Integer.MAX_VALUE, item.get(0).getTitle());
			holder.hotView1.setTag(Integer.MIN_VALUE, item.get(0).getUrl());
			break;
		// No startApp tags are set for type 13. The titles get startTopic listeners with the topic
		// title as their plain tag.
		case 13:
			holder.mTvHotTitle.setText(item.get(0).getTitle());
			holder.mTvHotTitle.setTag(item.get(0).getTitle());
			holder.mTvHotTitle.setOnClickListener(startTopic);
			holder.mTvHotTitle.setTextColor(mContext.getResources().getColor(R.color.notice_username_blue));
			if (item.size() == 2){
				holder.hotView2.setTag(item.get(1).getTitle());
				holder.hotView2.setOnClickListener(startTopic);
				holder.mTvHotTitle2.setTag(item.get(1).getTitle());
				holder.mTvHotTitle2.setOnClickListener(startTopic);
				holder.mTvHotTitle2.setText(item.get(1).getTitle());
				holder.mTvHotTitle2.setTextColor(mContext.getResources().getColor(R.color.notice_username_blue));
			}
			holder.hotView1.setTag(item.get(0).getTitle());
			holder.hotView1.setOnClickListener(startTopic);
			holder.hotHuatiFlag.setVisibility(View.VISIBLE);
			break;
		}
		// The label and description come from the first item, whatever its type.
		holder.mTvHotFlag.setText(item.get(0).getLabel());
		holder.mTvHotDes.setText(item.get(0).getContent());
		if (TextUtils.isEmpty(item.get(0).getImageUrl())){
			holder.mHotImage.setVisibility(View.GONE);
		}else {
			holder.mHotImage.setVisibility(View.VISIBLE);
			// When the first item's photo address is the literal tempurl and its source is 99, a
			// bundled image is shown instead of a loaded one. The title is hidden and the
			// description turns black.
			if (TextUtils.equals("tempurl", item.get(0).getPhotoUrl()) && item.get(0).getSource() == 99) {
				ImageLoader.getInstance(mContext).load1(holder.mHotImage, "", R.drawable.squ_sale);
				holder.mTvHotTitle.setVisibility(View.GONE);
				holder.mTvHotDes.setTextColor(mContext.getResources().getColor(R.color.black));
			}else{
				ImageLoader.getInstance(mContext).load1(holder.mHotImage,
						item.get(0).getImageUrl(), R.drawable.squ_default_1);
			}
		}
		// The second half shows only for exactly two items. Any other size shows just the first.
		if (item.size() == 2){
			holder.hotView2.setVisibility(View.VISIBLE);
			holder.mTvHotDes2.setText(item.get(1).getContent());
			if (TextUtils.isEmpty(item.get(1).getImageUrl())){
				holder.mHotImage2.setVisibility(View.GONE);
			}else {
				holder.mHotImage2.setVisibility(View.VISIBLE);
				ImageLoader.getInstance(mContext).load1(
						holder.mHotImage2, item.get(1).getImageUrl(), R.drawable.squ_default_1);
			}
		}else{
			holder.hotView2.setVisibility(View.GONE);
		}
	}
	/**
	 * Resolves the hot-block views once per row. The more view always opens the topic list.
	 */
	private void initHotView(ViewHolder holder, View convertView) {
		holder.hotView = convertView.findViewById(R.id.hot_view);
		holder.hotView1 = convertView.findViewById(R.id.hot_view1);
		holder.hotHuatiFlag = convertView.findViewById(R.id.view_huati_flag);
		holder.hotMore = convertView.findViewById(R.id.hot_tv_more);
		holder.mTvHotFlag = (TextView) convertView.findViewById(R.id.hot_tv_flag);
		holder.mTvHotTitle = (TextView) convertView.findViewById(R.id.hot_tv_title);
		holder.mTvHotDes = (TextView) convertView.findViewById(R.id.hot_tv_des);
		holder.mHotImage = (ImageView) convertView.findViewById(R.id.hot_iv_image);
		holder.hotView2 = convertView.findViewById(R.id.hot_view2);
		holder.mTvHotTitle2 = (TextView) convertView.findViewById(R.id.hot_tv_title2);
		holder.mTvHotDes2 = (TextView) convertView.findViewById(R.id.hot_tv_des2);
		holder.mHotImage2 = (ImageView) convertView.findViewById(R.id.hot_iv_image2);
		holder.hotMore.setOnClickListener(startmoreTopic);
	}
	/**
	 * Binds one notice. Visibility is set on both sides of each condition, so a recycled row does
	 * not keep the previous notice's controls.
	 */
	private void initNoticeData(NoticeContentDTO notice, ViewHolder holder) {
		notice.getUserId();
		String headerIcon = notice.getUserPhotoUrl();
		String username = notice.getUserName();
		if(TextUtils.isEmpty(username)){
			username = "佚名";
		}
		// Outside scroll mode the head loads from its address. While scrolling, the bundled bitmap
		// and the notice's short name are used instead.
		if (!isScroll) {
			holder.mIvHead.setImageResource(headerIcon,username);
		} else {
			holder.mIvHead.setImageResource(null,notice.shortName(),defaultHead);
		}
		holder.mTvNoticeWriter.setText(username);
		//发布时间
		String publishTime = notice.getDateString();
		holder.mTvPublishTime.setText(publishTime);
		
		// These tags feed the shared listeners attached in initNoticeView.
		holder.mTvFullText.setTag(notice);
		holder.mTvNoticeWriter.setTag(notice);
		holder.mIvHead.setTag(notice);
		holder.mTvTextContent.setOnLongClickListener(textCopy);
		// The source-app label and its tags apply only when the notice names an app.
		if(TextUtils.isEmpty(notice.getAppName())){
			holder.mTvFromApp.setVisibility(View.GONE);
			holder.mTvLaiZi.setVisibility(View.GONE);
		}else{
			holder.mTvLaiZi.setVisibility(View.VISIBLE);
			holder.mTvFromApp.setVisibility(View.VISIBLE);
			holder.mTvFromApp.setText(notice.getAppName());
			holder.mTvFromApp.setTag(R.id.appPacket, notice.getAppPackageName());
			holder.mTvFromApp.setTag(Integer.MAX_VALUE,notice.getAppName());
			holder.mTvFromApp.setTag(Integer.MIN_VALUE, notice.getAppDownloadUrl());
			
		}
		// Delete appears for the user's own notices of source 9, unless the status is 3.
		if (loginUserId.equals(notice.getUserId())){
			if( notice.getSource() == 9 && notice.getSendStatus() != 3){
				holder.mBtDeleteNotice.setVisibility(View.VISIBLE);
				holder.mBtDeleteNotice.setTag(notice);
			}else{
				holder.mBtDeleteNotice.setVisibility(View.GONE);
			}
		}else{
			holder.mBtDeleteNotice.setVisibility(View.GONE);
		}
		// Hidden first, because only the source-9 path shows it again, and only for notices with a
		// comment title.
		holder.mTvFlagComment.setVisibility(View.GONE);
		// Source 9 uses the plain form with text and pictures. Every other source gets the
		// link-card form.
		if(notice.getSource() == 9){//不是外界消息
			initNoLinkNotice(notice, holder);
		}else{
			initLinkNotice(notice, holder);
		}
		// Own notices with status 1 show the resend row in place of praise and comments. Other
		// notices clear the resend listener and bind praise and comments.
		if (loginUserId.equals(notice.getUserId()) && notice.getSendStatus()== 1){
			holder.mRlSendFail.setVisibility(View.VISIBLE);
			holder.mRlSendFail.setTag(notice);
			holder.mRlSendFail.setOnClickListener(sendFail);
			holder.mLlPraiseCommentContent.setVisibility(View.GONE);
		}else{
			holder.mRlSendFail.setVisibility(View.GONE);
			holder.mRlSendFail.setOnClickListener(null);
			initPraiseComment(notice, holder);
		}
		// The popup button reads this tag to know which notice it belongs to.
		holder.mBtCommentNotice.setTag(notice);
	}
	/**
	 * Cached views of one row, covering both the notice part and the hot part, plus the row's own
	 * picture adapter.
	 */
	class  ViewHolder {
		View notice_view;
		TextView mTvPinglun1;
		TextView mTvPinglun2;
		TextView mTvPinglun3;
		TextView mTvPinglun4;
		TextView mTvPinglun5;
		HeaderView mIvHead;
		TextView mTvFlagLink;
		TextView mTvFlagComment;
		TextView mTvLaiZi;
		TextView mTvFromApp;
		TextView mTvNoticeWriter;
		TextView mTvPublishTime;
		TextView mTvTextContent;
		TextView mTvFullText;
		TextView mTvLinkTitle;
		TextView mTVTextContentLink;
		
		RelativeLayout mRlNoticeLink;
		ImageView mIvLinkPic;
		GridView mGvShaiPic;
		ImageView mBtCommentNotice;
		TextView mBtDeleteNotice;
		LinearLayout mLlPraiseCommentContent;
		RelativeLayout mLlPraise;
		View mRlSendFail;
		TextView mTvPraiseUsername;
		View mViewCommentMore;
		LinearLayout mLlNoticeComment;
		NoticePicShowAdapter showAdapter;
		View mVSeparate;
		View hotView;
		public View hotView1;
		TextView mTvHotTitle;
		TextView mTvHotFlag;
		TextView mTvHotDes;
		ImageView mHotImage;
		View hotMore;
		View hotHuatiFlag;
		public TextView mTvHotDes2;
		public View hotView2;
		public ImageView mHotImage2;
		public TextView mTvHotTitle2;
		
	}
	/**
	 * 获取评论
	 * @param noticeCommentDTO
	 * @return
	 */
	private CharSequence setComment(NoticeCommentDTO noticeCommentDTO) {
		// Builds one comment line. While scrolling it is a plain, uncached string. Otherwise it is
		// a span builder with a clickable author (and replied-to user) followed by the content,
		// stored in commentCache under the comment id.
		CharSequence comment = "";
		NoticeCommentDTO commentDTO;
		String id = noticeCommentDTO.getId();
		if(isScroll){
			if (TextUtils.isEmpty(noticeCommentDTO.getReplyuid())){
				comment = noticeCommentDTO.getCommentUserName() + ": " + noticeCommentDTO.getCometContent();
			}else{
				comment = noticeCommentDTO.getCommentUserName() + "回复" + noticeCommentDTO.getReplyName() +": " + noticeCommentDTO.getCometContent();
			}
		}else{
			CharSequence temp = getCmmentLink(noticeCommentDTO);
			SpannableStringBuilder builder;
			String noticeUserName = noticeCommentDTO.getCommentUserName();
			String addressUid = noticeCommentDTO.getReplyuid();
			// The reply form is used only when the reply uid is non-empty and differs from the
			// all-zero id. Every other comment gets the plain form.
			if(!TextUtils.isEmpty(addressUid) && !addressUid.equals("00000000-0000-0000-0000-000000000000")){
				 String newComment = noticeUserName + mContext.getResources().getString(R.string.square_str_reply_to)
						 + noticeCommentDTO.getReplyName() + ": ";
				 builder = createBuilder(newComment);
				 comment = builder;
				 setCommentUser(noticeCommentDTO, builder, 0, noticeUserName.length());
				 // Worked example with author Amy, replied-to user Bo and a reply word of length
				 // r. The author is clickable over [0,3), the comment color covers [3,3+r), and Bo
				 // is clickable over [3+r,5+r). The colon and the content follow.
				 builder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.notice_comment)), 
						 noticeUserName.length(), noticeUserName.length()+mContext.getResources().getString(R.string.square_str_reply_to).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				 builder.setSpan(new MyClickablieSpan(noticeCommentDTO, noticeCommentDTO.getReplyuid(), noticeCommentDTO.getReplyName()), 
						 noticeUserName.length()+mContext.getResources().getString(R.string.square_str_reply_to).length(), 
						 noticeUserName.length()+noticeCommentDTO.getReplyName().length()+mContext.getResources().getString(R.string.square_str_reply_to).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				 builder.append(temp);
				 commentCache.put(id,comment);
			}else {
				commentDTO = noticeCommentDTO;
				String newComment =commentDTO.getCommentUserName() + ": ";
				 builder = createBuilder(newComment);
				 comment = builder;
				 // The author span covers the name plus the colon: for Amy it is [0,4) over
				 // "Amy:", and the trailing space stays plain.
				 setCommentUser(noticeCommentDTO, builder, 0, noticeUserName.length() + 1);
				 builder.append(temp);
				 commentCache.put(id,comment);
			}
		}
		return comment;
	}

	/**
	 * Turns the comment content into emoji spans and passes it through a throwaway TextView set
	 * for web-URL auto links. It returns the text that view holds, which setComment appends after
	 * the name prefix.
	 */
	private CharSequence getCmmentLink(NoticeCommentDTO noticeCommentDTO) {
		TextView tv = new TextView(mContext);
		String cometContent = noticeCommentDTO.getCometContent();
		SpannableString spannableStr = EmojiUtil.getInstace(mContext).getEmoji(mContext, cometContent);
		tv.setText(spannableStr);
		tv.setTextColor(mContext.getResources().getColor(R.color.notice_comment));
		tv.setAutoLinkMask(Linkify.WEB_URLS);
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		return tv.getText();
	}

	/**
	 * A clickable name span that opens a profile.
	 */
	class MyClickablieSpan extends ClickableSpan{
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

		@Override
		public void onClick(View widget) {
			
			// With a target id, the replied-to user's profile opens by id and name only. Otherwise
			// the comment's own user opens, with the icon as well.
			if (targetId != null) {
				PersonalShareActivity.startPersonalShare(mContext, targetId, targetName, null, null, noticeCommentDTO.getAppId());
				return;
			}
			PersonalShareActivity.startPersonalShare(mContext, noticeCommentDTO.getUserId(), noticeCommentDTO.getUserName(), noticeCommentDTO.getUserIcon(), null, noticeCommentDTO.getAppId());
			
		}
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(mContext.getResources().getColor(
					R.color.comment_user));// 设置颜色
			ds.setUnderlineText(false); // 去掉下划线
		}
	}
	/**
	 * Marks [begin,end) of the builder as the comment's clickable author.
	 */
	private void setCommentUser(NoticeCommentDTO noticeCommentDTO, SpannableStringBuilder builder, int begin, int end){
			// Text appended right after the span does not take on the link.
			builder.setSpan(new MyClickablieSpan(noticeCommentDTO), begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
	/**
	 * 点赞人名称
	 * @param noticeSupport
	 * @return
	 */
	private CharSequence setPraiseText(List<NoticePraiseDTO> noticeSupport){
		// Builds up to three praise names, each a clickable span opening that user's profile,
		// joined by commas and colored. A count text is appended when there are more than three
		// praises.
		SpannableStringBuilder builder = createBuilder("");
		CharSequence praiseList = "";
		String name;
		int size = 3;
		int end = 0;
		List<String> nameList = new ArrayList<String>();
		int start=0;
		// The loop stops once three non-empty names are taken. Empty names are skipped but still
		// count in the total check below.
		for(int i=0;i<noticeSupport.size()&&nameList.size()<size;i++){
			final NoticePraiseDTO noticePraiseDTO = noticeSupport.get(i);
			name = noticePraiseDTO.getUserName();
			if(!TextUtils.isEmpty(name)){
				// end moves past the name and its comma, while the span stops before the comma.
				// For example, A then Bob give "A,Bob," with spans [0,1) and [2,5).
				end = end + name.length() +1;
				nameList.add(name);
				builder.append(name + ",");
				builder.setSpan(new ClickableSpan(){
					@Override
					public void updateDrawState(TextPaint ds) {
						ds.setUnderlineText(false); // 去掉下划线
					}
					@Override
					public void onClick(View widget) {
						PersonalShareActivity.startPersonalShare(mContext,noticePraiseDTO.getSupport_UId(),noticePraiseDTO.getUserName(), noticePraiseDTO.getUserPhotoUrl(), null, noticePraiseDTO.getAppId());
					}
				}, start, end -1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				start = end;
			}
		}
		// Removes the trailing comma, so "A,Bob," becomes "A,Bob". An empty builder stays empty.
		builder.delete(builder.length()-1>0?builder.length()-1:0, builder.length());
		builder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.comment_user)), 
				0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The size test counts every praise, including those with empty names, and the count shown
		// is that total.
		if(noticeSupport.size()>size){
			String lotPraise = String.format(mContext.getResources().getString(R.string.square_str_lot_of_praise),noticeSupport.size());
			builder.append(lotPraise);
			builder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.black)), 
					builder.length() - lotPraise.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// Returns a new sequence copied from the builder rather than the builder itself.
		praiseList = builder.subSequence(0, builder.length());
		return praiseList;
	}

	/**
	 * 初始化评论点赞内容
	 * @param notice
	 * @param holder
	 */
	private void initPraiseComment(NoticeContentDTO notice, ViewHolder holder) {
		// The praise-and-comment block shows only when there is at least one praise or comment.
		// The separator shows only when both exist.
		List<NoticePraiseDTO> noticeSupport = notice.getPraises();
		List<NoticeCommentDTO> noticeComment = notice.getComments();
		if((noticeComment != null && noticeComment.size()>0) ||(noticeSupport != null && noticeSupport.size() >0)){
			holder.mLlPraiseCommentContent.setVisibility(View.VISIBLE);
			// A notice flagged as having more comments shows the more view, tagged with the notice
			// for the details screen.
			if (notice.isHasMoreComment() ){
				holder.mViewCommentMore.setVisibility(View.VISIBLE);
				holder.mViewCommentMore.setTag(notice);
			}else{
				holder.mViewCommentMore.setVisibility(View.GONE);
			}
			if(noticeComment != null && noticeSupport != null && noticeComment.size()>0 && noticeSupport.size()>0){
				holder.mVSeparate.setVisibility(View.VISIBLE);
			}else{
				holder.mVSeparate.setVisibility(View.GONE);
			}
			if (noticeSupport != null && noticeSupport.size() >0){
				holder.mLlPraise.setVisibility(View.VISIBLE);
				CharSequence praise = praiseCache.get(notice.getNoticeId());
				if (praise == null){
					// While scrolling, up to four names are joined, each followed by a comma, and
					// the result is not cached. The break comes after the fourth name is appended.
					if (isScroll){
						builder.delete(0, builder.length());
						for (int i=0; i<noticeSupport.size(); i++) {
							builder.append(noticeSupport.get(i).getUserName()).append(",");
							if (i == 3) {
								break;
							}
						}
						praise = builder.toString();
					}else{
						// Outside scroll mode the styled text is built and cached until the next
						// notifyDataSetChanged.
						praise  = setPraiseText(noticeSupport);
						praiseCache.put(notice.getNoticeId(), praise);
					}
				}
				holder.mTvPraiseUsername.setText(praise);
			}else{
				holder.mLlPraise.setVisibility(View.GONE);
			}
			// Comments are hidden entirely while scrolling.
			if(isScroll){
				holder.mLlNoticeComment.setVisibility(View.GONE);
			}else{
				if (noticeComment != null && noticeComment.size()>0){
					// All five slots are hidden first, so a recycled row shows only this notice's
					// comments. Comments past the fifth are not shown.
					initCommentView(holder);
					NoticeCommentDTO noticeCommentDTO;
					for(int i =0;i<noticeComment.size();i++){
						noticeCommentDTO = noticeComment.get(i);
						noticeCommentDTO.getId();
						CharSequence comment = commentCache.get(noticeCommentDTO.getId());
						if (comment == null){
							comment = setComment(noticeCommentDTO);
						}
						switch (i) {
						case 0:
							holder.mTvPinglun1.setText(comment);
							holder.mTvPinglun1.setVisibility(View.VISIBLE);
							// Tags read by the long-click handler: the comment under MIN_VALUE and
							// the notice under MAX_VALUE.
							holder.mTvPinglun1.setTag(Integer.MIN_VALUE,noticeCommentDTO);
							holder.mTvPinglun1.setTag(Integer.MAX_VALUE,notice);
							break;
						case 1:
							holder.mTvPinglun2.setText(comment);
							holder.mTvPinglun2.setVisibility(View.VISIBLE);
							holder.mTvPinglun2.setTag(Integer.MIN_VALUE,noticeCommentDTO);
							holder.mTvPinglun2.setTag(Integer.MAX_VALUE,notice);
							break;
						case 2:
							holder.mTvPinglun3.setText(comment);
							holder.mTvPinglun3.setVisibility(View.VISIBLE);
							holder.mTvPinglun3.setTag(Integer.MIN_VALUE,noticeCommentDTO);
							holder.mTvPinglun3.setTag(Integer.MAX_VALUE,notice);
							break;
						case 3:
							holder.mTvPinglun4.setText(comment);
							holder.mTvPinglun4.setVisibility(View.VISIBLE);
							holder.mTvPinglun4.setTag(Integer.MIN_VALUE,noticeCommentDTO);
							holder.mTvPinglun4.setTag(Integer.MAX_VALUE,notice);
							break;
						case 4:
							holder.mTvPinglun5.setText(comment);
							holder.mTvPinglun5.setVisibility(View.VISIBLE);
							holder.mTvPinglun5.setTag(Integer.MIN_VALUE,noticeCommentDTO);
							holder.mTvPinglun5.setTag(Integer.MAX_VALUE,notice);
							break;
						default:
							break;
						}
					}
					holder.mLlNoticeComment.setVisibility(View.VISIBLE);
				}else{
					holder.mLlNoticeComment.setVisibility(View.GONE);
				}
			}
		}else{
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
	 * 外界消息
	 * @param notice
	 * @param holder
	 */
	private void initLinkNotice(NoticeContentDTO notice, ViewHolder holder) {
		// Binds the link-card form: label flag, content text, and a card with the shared item's
		// title and picture whose click opens the share address.
		holder.mGvShaiPic.setVisibility(View.GONE);
		//外链分享
		holder.mTvFlagLink.setVisibility(View.VISIBLE);
		holder.mTvFlagLink.setText(notice.getLabel());
		holder.mTvFullText.setVisibility(View.GONE);
		String content = notice.getContent();
		if (TextUtils.isEmpty(content)){	//内容为空
			holder.mTvTextContent.setVisibility(View.GONE);
			holder.mTvFullText.setVisibility(View.GONE);
			holder.mTVTextContentLink.setVisibility(View.GONE);
		}else{
			if(isScroll){//滚动
				shortText(notice, holder, content, false);
			}else{//非滚动
				// Text over 140 characters that contains a URL goes to the separate link view,
				// which opens the text-link screen. Other text goes through shortText without
				// keyword processing.
				if(StringUtils.hasUrl(content) && content.length()>140){
					holder.mTvFullText.setVisibility(View.GONE);
					holder.mTvTextContent.setVisibility(View.GONE);
					holder.mTVTextContentLink.setVisibility(View.VISIBLE);
					holder.mTVTextContentLink.setText(content);
					holder.mTVTextContentLink.setTag(content);
				}else{
					shortText(notice, holder, content, false);
				}
			}
		}
		String title = "";
		// getDataObj is cast to DataShare. Without one, the card shows an empty title and no
		// picture.
		DataShare ds = (DataShare) notice.getDataObj();
		if (ds != null) {
			if(!TextUtils.isEmpty(ds.getTitle())) {
				title = ds.getTitle();
			}
			if (TextUtils.isEmpty(ds.getPhotoUrl())) {
				holder.mIvLinkPic.setVisibility(View.GONE);
			} else {
				holder.mIvLinkPic.setVisibility(View.VISIBLE);
				ImageLoader.getInstance(mContext).load1(holder.mIvLinkPic,
						ds.getPhotoUrl(), R.drawable.squ_default_1);
			}
			// Card tags hold the share address under MAX_VALUE and the title under MIN_VALUE, both
			// read by startLinkNotice.
			holder.mRlNoticeLink.setTag(Integer.MAX_VALUE,ds.getShareUrl());
			holder.mRlNoticeLink.setTag(Integer.MIN_VALUE, ds.getTitle());
		}else{
			holder.mIvLinkPic.setVisibility(View.GONE);
		}
		holder.mRlNoticeLink.setVisibility(View.VISIBLE);
		holder.mTvLinkTitle.setText(title);
	}
	/**
	 * 一般消息
	 * @param notice
	 * @param holder
	 */
	private void initNoLinkNotice(NoticeContentDTO notice,
			ViewHolder holder) {
		// Binds the plain form: an optional forwarded-from line, text with keyword processing, and
		// a picture grid.
		holder.mTvFlagLink.setVisibility(View.GONE);
		holder.mRlNoticeLink.setVisibility(View.GONE);
		//转发
		if(!TextUtils.isEmpty(notice.getCommentTitle())){
			holder.mTvFlagComment.setVisibility(View.VISIBLE);
			holder.mTvFlagComment.setText(String.format(mContext.getString(R.string.square_str_comment_user),notice.getCommentTitle()));
			// The forwarded-from line opens the notice's address through startLinkNotice, with the
			// title as page title.
			holder.mTvFlagComment.setTag(Integer.MAX_VALUE,notice.getUrl());
			holder.mTvFlagComment.setTag(Integer.MIN_VALUE, notice.getTitle());
		}
		String noticeContent = notice.getContent();
		
		if(TextUtils.isEmpty(noticeContent)){	//为空
			holder.mTvTextContent.setVisibility(View.GONE);
			holder.mTvFullText.setVisibility(View.GONE);
			holder.mTVTextContentLink.setVisibility(View.GONE);			
		}else{	
			if(isScroll){
				shortText(notice, holder, noticeContent, true);
				
			}else{
				if(StringUtils.hasUrl(noticeContent) && noticeContent.length()>140){
					holder.mTvFullText.setVisibility(View.GONE);
					holder.mTvTextContent.setVisibility(View.GONE);
					holder.mTVTextContentLink.setVisibility(View.VISIBLE);
					holder.mTVTextContentLink.setText(noticeContent);
					holder.mTVTextContentLink.setTag(noticeContent);
				}else{
					shortText(notice, holder, noticeContent, true);
				}
			}
		}
		
		
		// The grid shows when either photo address is set, but its cells come from
		// getContentImages.
		if (TextUtils.isEmpty(notice.getPhotoUrl()) && TextUtils.isEmpty(notice.getThumPhotoUrl())){
			holder.mGvShaiPic.setVisibility(View.GONE);
		}else{
			holder.mGvShaiPic.setVisibility(View.VISIBLE);
			String[] urls = notice.getContentImages();
			int length = urls.length;
			// One image uses a single wide column, and four images use a 2x2 grid. Any other count
			// uses three columns. On a 1080 px screen that gives 720 px or 270 px columns.
			if(length==1){
				holder.mGvShaiPic.setNumColumns(1);
				holder.mGvShaiPic.setColumnWidth(SINGLEWIDTH);
			}else if (length ==4 ){
				holder.mGvShaiPic.setNumColumns(2);
				holder.mGvShaiPic.setColumnWidth(MULTIWIDTH);
			}else{
				holder.mGvShaiPic.setNumColumns(3);
				holder.mGvShaiPic.setColumnWidth(MULTIWIDTH);
			}
			if (urls != null) {
				if (holder.showAdapter != null) {
					holder.showAdapter.setPicUrlList(urls);
				}
			}
			// setAdapter runs on every bind, so the grid reloads the new addresses from the row's
			// own adapter. The grid tag is the notice, read by the item click handler.
			holder.mGvShaiPic.setAdapter(holder.showAdapter);
			holder.mGvShaiPic.setTag(notice);
			
		}
	}

	/**
	 * Shows content in the normal text view, with the full-text link for text over 140 characters.
	 * Scroll mode uses raw text without caching. Otherwise emoji spans are built, passed through
	 * StringUtils.getKeyword with a limit of 140 when isContent is true, and cached by notice id.
	 */
	protected void shortText(NoticeContentDTO notice, ViewHolder holder,
			String noticeContent, boolean isContent) {
		holder.mTVTextContentLink.setVisibility(View.GONE);
		if(noticeContent.length()>140){
			holder.mTvFullText.setVisibility(View.VISIBLE);
		}else{
			holder.mTvFullText.setVisibility(View.GONE);
		}
		holder.mTvTextContent.setVisibility(View.VISIBLE);
		// A cached entry is used even in scroll mode, so a notice formatted once keeps its styled
		// text.
		CharSequence content = contentCache.get(notice.getNoticeId());
		if (content == null){
			if (isScroll){
				content = noticeContent;
			}else{
				SpannableString spannableStr = EmojiUtil.getInstace(mContext).getEmoji(mContext, noticeContent);
				if (isContent){
					content = StringUtils.getKeyword(mContext, spannableStr, 140);
				}else{
					content = spannableStr;
				}
				contentCache.put(notice.getNoticeId(), content);
			}
		}
		holder.mTvTextContent.setText(content);
		// The tag holds the raw text, not the styled form.
		holder.mTvTextContent.setTag(noticeContent);
	}

	/**
	 * Looks up the notice views once per inflated row and attaches listeners that read their data
	 * from tags at click time. Binds therefore only need to refresh the tags.
	 */
	private void initNoticeView(ViewHolder holder, View convertView) {
		holder.notice_view = convertView.findViewById(R.id.notice_view);
		//头像
		holder.mIvHead = (HeaderView) convertView.findViewById(R.id.header_view);
		//消息标签
		holder.mTvFlagLink = (TextView) convertView.findViewById(R.id.tv_flag_link);
		holder.mTvPinglun1 = (TextView) convertView.findViewById(R.id.pinglun1);
		holder.mTvPinglun2 = (TextView) convertView.findViewById(R.id.pinglun2);
		holder.mTvPinglun3 = (TextView) convertView.findViewById(R.id.pinglun3);
		holder.mTvPinglun4 = (TextView) convertView.findViewById(R.id.pinglun4);
		holder.mTvPinglun5 = (TextView) convertView.findViewById(R.id.pinglun5);
		//用户名称
		holder.mTvNoticeWriter = (TextView) convertView.findViewById(R.id.tv_notice_writer);
		//内容
		holder.mTvTextContent = (TextView) convertView.findViewById(R.id.tv_notice_text_content);
		//外链
		holder.mRlNoticeLink = (RelativeLayout) convertView.findViewById(R.id.rl_notice_link);
		//外链图片
		holder.mIvLinkPic = (ImageView) convertView.findViewById(R.id.iv_link_pic);
		//外链标题
		holder.mTvLinkTitle = (TextView) convertView.findViewById(R.id.tv_link_title);
		//转发
		holder.mTvFlagComment= (TextView) convertView.findViewById(R.id.tv_flag_comment);
		//自哪个应用
		holder.mTvFromApp = (TextView) convertView.findViewById(R.id.tv_from_app);
		holder.mTvLaiZi = (TextView) convertView.findViewById(R.id.laizi);
		//多张图片
		holder.mGvShaiPic = (GridView) convertView.findViewById(R.id.gv_shai_pic);
		//时间
		holder.mTvPublishTime = (TextView) convertView.findViewById(R.id.tv_publish_time);
		//删除
		holder.mBtDeleteNotice = (TextView) convertView.findViewById(R.id.btn_delete_notice);
		//点赞
		holder.mBtCommentNotice = (ImageView) convertView.findViewById(R.id.iv_comment_notice);
		//评论点赞内容
		holder.mLlPraiseCommentContent = (LinearLayout) convertView.findViewById(R.id.ll_praise_comment_content);
		//点赞
		holder.mLlPraise = (RelativeLayout) convertView.findViewById(R.id.ll_praise);
		//重新发送
		holder.mRlSendFail = convertView.findViewById(R.id.rl_send_fail);
		//更多评论
		holder.mViewCommentMore = convertView.findViewById(R.id.view_more);
		//点赞人
		holder.mTvPraiseUsername= (TextView)convertView.findViewById(R.id.tv_praise_username);
		//评论列表
		holder.mLlNoticeComment =(LinearLayout) convertView.findViewById(R.id.tv_notice_comment);
		//全文
		holder.mTvFullText =(TextView) convertView.findViewById(R.id.tv_full_text);
		holder.mTVTextContentLink = (TextView) convertView.findViewById(R.id.tv_notice_text_link_content);
		//全文响应
		holder.mTvFullText.setOnClickListener(fullTextNotice);
		// The more-comments view shares the full-text handler and opens the same details screen.
		holder.mViewCommentMore.setOnClickListener(fullTextNotice);
		//点赞与评论的分隔线
		holder.mVSeparate =  convertView.findViewById(R.id.v_separate);
		
		holder.mTvNoticeWriter.setOnClickListener(startPersonalShare);
		holder.mIvHead.setOnClickListener(startPersonalShare);
		holder.mBtDeleteNotice.setOnClickListener(deleteTvListener);
		holder.mTVTextContentLink.setOnClickListener(startTextLinkNotice);
		// Each row owns one picture adapter, which is refilled on every bind.
		holder.showAdapter = new NoticePicShowAdapter(mContext);
		holder.mRlNoticeLink.setOnClickListener(startLinkNotice);
		holder.mTvFlagComment.setOnClickListener(startLinkNotice);
		holder.mIvLinkPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
		holder.mTvFromApp.setOnClickListener(startApp);
		holder.mTvTextContent.setOnTouchListener(StringUtils.getLinkedTextViewListener(mContext));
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
		// Below API 11, ellipsizing is off and link titles may take any number of lines. From API
		// 11 on, text ends with an ellipsis and titles stop at two lines.
		if (Build.VERSION.SDK_INT < 11){
			holder.mTvTextContent.setEllipsize(null);
			holder.mTvLinkTitle.setEllipsize(null);
			holder.mTvLinkTitle.setMaxLines(Integer.MAX_VALUE);
		}else{
			holder.mTvTextContent.setEllipsize(TextUtils.TruncateAt.END);
			holder.mTvLinkTitle.setEllipsize(TextUtils.TruncateAt.END);
			holder.mTvLinkTitle.setMaxLines(2);
		}
		holder.mBtCommentNotice.setOnClickListener(BtCommentListener);
		holder.mGvShaiPic.setOnItemClickListener(onItemClickListener);
		// LinkMovementMethod lets the praise-name ClickableSpans receive taps.
		holder.mTvPraiseUsername.setMovementMethod(LinkMovementMethod.getInstance());
		
	}
	/**
	 * 弹出评论菜单
	 * 
	 * @param view
	 * @param notice
	 */
	private void initPopWindow(View view,final NoticeContentDTO notice) {
		// Toggles the popup. A tap for another notice moves it there. For the same notice it
		// reopens only if more than 500 ms have passed since the last dismissal: dismissed at t, a
		// tap at t+200 ms leaves it closed, while one at t+800 ms reopens it.
		if (popupWindow == null) {
			initPopup(view, notice);
		} else {
			// popupWindow stays set after an outside-touch dismissal, so this branch runs then
			// too. Dismissing a popup that is already closed has no effect.
			popupWindow.dismiss();
			popupWindow = null;
			if (!popupwindowNotice.equals(notice)) {
				initPopup(view, notice);
			} else {
				popupwindowNotice = null;
				if ((System.currentTimeMillis()-endTime)>500){
					initPopup(view, notice);
				}
			}
		}
	}
	/**
	 * 初始化pop
	 * @param view
	 * @param notice
	 */
	private void initPopup(View view, final NoticeContentDTO notice) {
		// Builds and shows a 198x44 dp popup beside the anchor. It labels the praise button as
		// praise or cancel and enables the actions only for status 0.
		int[] location = new int[2];
		popupwindowNotice = notice;
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.squ_popup_notice, null);
		int dip2px = DensityUtil.dip2px(mContext, 198);
		int dip2px2pinglun = DensityUtil.dip2px(mContext, 44);
		popupWindow = new PopupWindow(contentView, dip2px,dip2px2pinglun);
		 view.getLocationOnScreen(location);

		// A background drawable is set so outside touches can dismiss the popup on platform
		// versions that need one.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				endTime = System.currentTimeMillis();
			}
		});
		popupWindow.setAnimationStyle(R.style.popupAnimStyle);
		// x is the anchor's left edge minus the popup width, so the popup ends where the anchor
		// starts. y is 11 dp above the anchor's top.
		popupWindow.showAtLocation(view,  
                Gravity.NO_GRAVITY,  
                location[0]-popupWindow.getWidth() ,  
                location[1]-DensityUtil.dip2px(mContext,11));
		final View mBtPraise = contentView.findViewById(R.id.bt_notice_praise);
		final TextView mTvPraise = (TextView) contentView.findViewById(R.id.tv_notice_praise);
		TextView mTvComment = (TextView) contentView.findViewById(R.id.tv_notice_comment);
		NoticePraiseDTO noticePraise = null;
		// A praise whose supporter id equals the logged-in user switches the label to cancel.
		for (NoticePraiseDTO praise : notice.getPraises()) {
			if(praise.getSupport_UId().equals(loginUserId)){
				noticePraise = praise;
				break;
			}
		}
		if (noticePraise == null){
			mTvPraise.setText(mContext.getString(R.string.square_str_praise));
		}else{
			mTvPraise.setText(mContext.getString(R.string.square_str_cancel));
		}
		// Praise handling is left to the listener given through setClickPraise.
		mBtPraise.setOnClickListener(clickPraise);
		final View mBtComment = contentView.findViewById(R.id.bt_notice_comment);
		mBtComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup closes before the activity starts the comment input for this notice.
				popupWindow.dismiss();
				((NoticeActivity)mContext).sendComment(notice, null, null);
			}
		});
		
		// Only status 0 enables praise and comment. Every other status shows them disabled.
		if (notice.getSendStatus() == 0){
			mBtPraise.setEnabled(true);
			mBtComment.setEnabled(true);
			mTvPraise.setEnabled(true);
			mTvComment.setEnabled(true);
		}else{
			mBtPraise.setEnabled(false);
			mBtComment.setEnabled(false);
			mTvPraise.setEnabled(false);
			mTvComment.setEnabled(false);
		}
		
	}

}
