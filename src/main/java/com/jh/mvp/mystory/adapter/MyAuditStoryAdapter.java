/*
 * Lists stories awaiting review, one row each with a cover thumbnail, title, optional author,
 * submit time, and approve and reject buttons. getView binds each row and stamps both buttons with
 * the row position, and onClick reads that position back to find the story. Approving sends the
 * decision at once, while rejecting first asks for confirmation in a dialog. sendDataToService
 * posts the decision only when the network is available. On a successful reply it drops the story
 * from the shared list and refreshes, so the row disappears; a failed reply only shows a toast.
 */
package com.jh.mvp.mystory.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.jh.mvp.R;
import com.jh.mvp.common.adapter.MVPBaseAdapter;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.common.photoload.PhotoManager;
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.common.utils.TimeUtils;
import com.jh.mvp.common.utils.FileServicerType;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.my.entity.AuditStoryDTO;
import com.jh.mvp.my.net.ChangeStoryStatusAPI;
import com.jh.mvp.video.widget.MyImageView;

import java.util.List;

/**
 * One instance handles both buttons of every row, telling them apart by view id.
 */
public class MyAuditStoryAdapter extends MVPBaseAdapter implements View.OnClickListener{
	/**
	 * Shared with the caller by reference; rows are removed from it directly after a successful
	 * review.
	 */
	List<AuditStoryDTO> mAuditList;
	private Context mContext;
	private static final int ICON_SIZE = 160;
	private LayoutInflater inflater;
	// position of the item last clicked
	private int position;
	public MyAuditStoryAdapter(Context context, List<AuditStoryDTO> storyLists) {
		mContext = context;
		mAuditList = storyLists;
		inflater = LayoutInflater.from(mContext);
	}
	@Override
	public int getCount() {
		return mAuditList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View currentView = convertView;
		ViewHolder holder;
		// A null convertView means there is no row to recycle, so a new one is inflated and its
		// holder is stored in the tag; recycled rows reuse the cached holder and skip the view
		// lookups.
		if(null == currentView){
			currentView = inflater.inflate(R.layout.listitem_my_audit, null);
			holder = ViewHolder.findAndCacheViews(currentView);
			currentView.setTag(holder);
		} else {
			holder = (ViewHolder) currentView.getTag();
		}
		AuditStoryDTO auditStory = mAuditList.get(position);
		holder.titleView.setText(auditStory.getName());
		// A null or empty nickname hides the author view. Visibility is set back to VISIBLE
		// otherwise, because a recycled row may have been hidden for an earlier story.
		if (TextUtils.isEmpty(auditStory.getCreatorNickName())) {
			holder.authorView.setVisibility(View.GONE);
		} else {
			holder.authorView.setVisibility(View.VISIBLE);
			holder.authorView.setText(auditStory.getCreatorNickName());
		}
		// subTime is parsed to a long timestamp and then formatted back into display text by
		// TimeUtils.
		Long longTime=TimeUtils.parseTime(auditStory.getSubTime());
		String time=TimeUtils.timeToString(longTime);
		holder.timeView.setText(time);
		holder.pictureView.setMediatType(auditStory.getMediaType());
        holder.pictureView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Requests a 160 by 160 thumbnail of the cover from the file service, drawn with the
		// rounded (fillet) shape.
		String photoUri = UrlHelpers.getThumbImageUrl(auditStory.getCoverUrl(),
				ICON_SIZE, ICON_SIZE, FileServicerType.mvpPic);
		PhotoManager.getInstance().loadPhoto(holder.pictureView, photoUri,
				PhotoManager.DefaultPhotoType.storyPhoto,PhotoManager.PhotoShapeType.fillet);
		// The position tag must be rewritten on every bind, because a recycled row's buttons still
		// carry the position of the story they showed before.
		holder.passBtn.setTag(R.id.tag_position, position);
		holder.dispassBtn.setTag(R.id.tag_position, position);
		holder.passBtn.setOnClickListener(this);
		holder.dispassBtn.setOnClickListener(this);
		return currentView;
	}

	private static class ViewHolder {
		private MyImageView pictureView;
		private TextView titleView;
		private TextView authorView;
		private TextView timeView;
		private Button passBtn;
		private Button dispassBtn;

		public static ViewHolder findAndCacheViews(View view) {
			ViewHolder holder = new ViewHolder();
			holder.pictureView = (MyImageView) view.findViewById(R.id.picture);
			holder.titleView = (TextView) view.findViewById(R.id.title);
			holder.authorView = (TextView) view.findViewById(R.id.author);
			holder.timeView = (TextView) view.findViewById(R.id.time);
			holder.passBtn = (Button) view.findViewById(R.id.pass);
			holder.dispassBtn = (Button) view.findViewById(R.id.dispass);
			return holder;
		}
	}
	@Override
	public void onClick(View v) {
		 // Reads the position set in getView; for example, tapping reject in the third row reads 2
		 // and looks up mAuditList.get(2).
		 position=(Integer) v.getTag(R.id.tag_position);
		 AuditStoryDTO auditStory = mAuditList.get(position);
		 if(v.getId()==R.id.pass){
			 sendDataToService(auditStory.getId(), true);
		 }else if(v.getId()==R.id.dispass){
			 AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			 builder.setTitle(mContext.getResources().getString(R.string.login_propt_title));
			 builder.setMessage(mContext.getResources().getString(R.string.dispass_audit_story));
			 builder.setPositiveButton(mContext.getResources().getString(R.string.dialog_input_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Uses the story captured at click time, so the id sent matches the row that
					// was tapped.
					sendDataToService(auditStory.getId(), false);
				}						
			 });
			 builder.setNegativeButton(mContext.getResources().getString(R.string.dialog_input_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				   dialog.dismiss();
				}
			 });
			 builder.create().show();
		 }
		 
	}

	private void sendDataToService(String storyId,boolean isPass) {
		// Without a network, only a toast is shown and no request is made.
		if(!NetworkUtils.isNetworkAvaliable(mContext)){
			Toast.makeText(mContext,R.string.errcode_network_unavailable, Toast.LENGTH_SHORT).show();
		}else {
			ChangeStoryStatusAPI api = new ChangeStoryStatusAPI(AppSystem.getInstance().getAppId(), storyId,isPass,2);
			// The callback is attached to the api through this handler before
			// BBStoryRestClient.execute is called.
			new BBStoryHttpResponseHandler(api,new BasicResponse.APIFinishCallback() {
				
				@Override
				public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
					// A null response or a false status counts as failure and shows the
					// no-permission message without touching the list.
					if(response!=null&&response.getStatus()){
						// Removes the row whose story id this request was sent for.
						for (int i = 0; i < mAuditList.size(); i++) {
							// Matching by id rather than by the clicked position keeps the removal
							// correct if the list changed while the request was pending. For
							// example, with ids [A,B,C] and a reply for B, i=1 matches and the
							// list becomes [A,C]. The break stops after the first match.
							if (TextUtils.equals(mAuditList.get(i).getId(), storyId)) {
								mAuditList.remove(i);
								break;
							}
						}
						// Redraws the list so the removed row disappears.
						notifyDataSetChanged();
					}else {
						Toast.makeText(mContext,R.string.no_audit_permission,Toast.LENGTH_SHORT).show();
					}
				}
			});
			BBStoryRestClient.execute(api);
		}
	}
	 
}
