/*
 * Binds a list of LocalVideoDTO recordings to rows with name, creation time, length, a rounded
 * thumbnail loaded through AsyncImageLoader, a selection radio and a play button. Row positions
 * travel through view tags to two shared click listeners. Selecting a row updates the DTO flags
 * and flips the radio views directly, keeping the last marked RadioButton in mOldRadioButton
 * instead of redrawing the list. It then informs the optional LocalVideoOperate. The play button
 * pauses the app's main player when it is playing and opens VideoPlayActivity on the item's local
 * path.
 */
package com.jh.mvp.record.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.mvp.R;
import com.jh.mvp.common.adapter.MVPBaseAdapter;
import com.jh.mvp.common.utils.ThemeUtil;
import com.jh.mvp.common.view.RoundedImageView;
import com.jh.mvp.play.player.MediaPlayerService;
import com.jh.mvp.play.player.PlayController;
import com.jh.mvp.record.entity.LocalVideoDTO;
import com.jh.mvp.video.util.AsyncImageLoader;
import com.jh.mvp.videorecoder.VideoPlayActivity;

import java.util.List;

public class LocalVideosAdapter extends MVPBaseAdapter
{
	private Context mContext;
	private LayoutInflater inflater;
	private List<LocalVideoDTO> mDtos;
	private LocalVideoOperate videoOperate;
	/**
	 * Last radio the selection listener marked; since rows are recycled, it may by now be showing
	 * another item.
	 */
	private RadioButton mOldRadioButton;

	/**
	 * Replaces the contents of the same list object given to the constructor, so the caller's list
	 * changes too, then redraws.
	 */
	public void updateData(List<LocalVideoDTO> data){
		mDtos.clear();
		mDtos.addAll(data);
		notifyDataSetChanged();
		
	}
	private AsyncImageLoader imageLoader;
	private int oldPosSlected = -1;
	private int oldPosPlay = -1;
	/**
	 * Applied both to the placeholder and to the loaded bitmap so the two look alike.
	 */
	private static final int CORNERRADIUS=30;
	 private static final int BORDERWIDTH=6;

	
	public LocalVideosAdapter(Context context, List<LocalVideoDTO> dtos)
	{
		mContext = context;
		mDtos = dtos;
		inflater = LayoutInflater.from(context);
		imageLoader = new AsyncImageLoader();
	}

	@Override
	public int getCount()
	{
		return mDtos.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mDtos.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@SuppressLint({ "ResourceAsColor", "NewApi" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		View currentView = convertView;
		if (currentView == null)
		{
			currentView = inflater.inflate(R.layout.localvideositemlayout,
					null);
			holder = ViewHolder.findAndCacheViews(currentView);
			currentView.setTag(holder);
		} else
		{
			holder = (ViewHolder) currentView.getTag();
		}
		final LocalVideoDTO dto = mDtos.get(position);
		holder.audioName.setText(dto.getAudioName());
		holder.audioCreateTime.setText(dto.getAudioCreateTime());
		holder.audioLength.setText(dto.getAudioPlayLength());
		// The path tag is set before the load starts; the callback compares against it to detect
		// that the view has since been bound to another item.
		holder.videoInfo.setTag(dto.getAudioLocalUrl());
		// The placeholder goes in first so a recycled row never keeps the previous item's
		// thumbnail while the new one loads.
		holder.videoInfo.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_picture));
		holder.videoInfo.setScaleType(ImageView.ScaleType.CENTER);
		holder.videoInfo.setCornerRadius(CORNERRADIUS);
		holder.videoInfo.setBorderColor(ThemeUtil.getInstance()
				.getDrawableResId(mContext, "tab_button_nor"));
		holder.videoInfo.setBorderWidth(BORDERWIDTH);
		// Rows with a null or empty path keep the placeholder and start no load.
		if (dto.getAudioLocalUrl()!=null&&!dto.getAudioLocalUrl().equals("")) {
			imageLoader.loadImage(holder.videoInfo, dto.getAudioLocalUrl(), new AsyncImageLoader.ImageDownloadedCallBack() {
				
				@Override
				public void onImageDownloaded(RoundedImageView imageView, Bitmap bitmap) {
					// Skip the result if the view has been recycled for another item
					if (imageView.getTag()!=null&&imageView.getTag().equals(dto.getAudioLocalUrl())) {
						imageView.setImageBitmap(bitmap);
						imageView.setScaleType(ImageView.ScaleType.CENTER);
						imageView.setCornerRadius(CORNERRADIUS);
						imageView.setBorderColor(ThemeUtil.getInstance()
								.getDrawableResId(mContext, "tab_button_nor"));
						imageView.setBorderWidth(BORDERWIDTH);
					}
				}
			});
		}
		// Both states are set explicitly because recycled rows keep their last value.
		if (dto.isSelected())
		{
			holder.audioSelected.setSelected(true);
		} else
		{
			holder.audioSelected.setSelected(false);
		}
		if (dto.isPlaying())
		{
			holder.audioStatus.setImageResource(
					R.drawable.locavideo_stop);
		} else
		{
			holder.audioStatus.setImageResource(R.drawable.locavideo_stop);
		}
		// Position tags are rewritten on each bind because the listeners are shared and read the
		// row only from the tag.
		holder.audioSelected.setTag(position);
		holder.audioSelected.setOnClickListener(clickListener);
		holder.audioLayout.setTag(position);
		holder.audioLayout.setOnClickListener(clickListener);
		holder.audioStatus.setTag(position);
		holder.audioStatus.setOnClickListener(playClickListener);
		return currentView;
	}

	private static class ViewHolder
	{
		private ImageButton audioStatus;
		private RelativeLayout audioLayout;
		private RadioButton audioSelected;
		private TextView audioLength;
		private TextView audioName;
		private TextView audioCreateTime;
		private RoundedImageView videoInfo;

		private static ViewHolder findAndCacheViews(View view)
		{
			ViewHolder holder = new ViewHolder();
			holder.audioSelected = (RadioButton) view
					.findViewById(R.id.localaudioitem_radio);
			holder.audioStatus = (ImageButton) view
					.findViewById(R.id.localaudioitem_play);
			holder.audioLength = (TextView) view
					.findViewById(R.id.localaudioitem_length);
			holder.audioName = (TextView) view
					.findViewById(R.id.localaudioitem_name);
			holder.audioCreateTime = (TextView) view
					.findViewById(R.id.localaudioitem_time);
			holder.audioLayout = (RelativeLayout) view
					.findViewById(R.id.localaudioitem_layout);
			holder.videoInfo=(RoundedImageView) view.findViewById(R.id.localvideo_info);
			return holder;
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// For the row layout this finds its radio; when the radio itself is clicked,
			// findViewById returns the radio, since a view matches its own id.
			RadioButton mRadioButton = (RadioButton) v
					.findViewById(R.id.localaudioitem_radio);
			int pos = Integer.parseInt(v.getTag().toString());
			// The saved index is bounded against the current size in case the list shrank, for
			// example through updateData.
			if (oldPosSlected != -1 && oldPosSlected < mDtos.size()
					&& mDtos.get(oldPosSlected).isSelected())
			{
				mDtos.get(oldPosSlected).setSelected(false);
			}
			// When the tapped item is already selected, no view changes and only the callback
			// fires.
			if (!mDtos.get(pos).isSelected())
			{
				mDtos.get(pos).setSelected(true);
				// Only the previously marked radio and the new one change here, so no
				// notifyDataSetChanged is needed.
				if (mOldRadioButton!=null) {
					mOldRadioButton.setSelected(false);
				}
				mRadioButton.setSelected(true);
				mOldRadioButton = mRadioButton;
			}
			if (videoOperate != null)
			{
				videoOperate.select(pos);
			}
			// Stored so the next click knows which item to clear.
			oldPosSlected = pos;

		}
	};
	private View.OnClickListener playClickListener = new View.OnClickListener()
	{
		private PlayController mPlayController = PlayController.getInstance();

		@Override
		public void onClick(View v)
		{
			// The main player is paused before the video screen opens, whichever row was tapped.
			if (mPlayController.getPlayState().equals(MediaPlayerService.State.Playing))
			{
				mPlayController.pause(false);
			}
			int pos = Integer.parseInt(v.getTag().toString());

			// No activity is started without a source path.
			if (pos!=-1&&mDtos.get(pos)!=null&&mDtos.get(pos).getAudioLocalUrl()!=null) {
				Intent intent=new Intent(mContext,VideoPlayActivity.class);
				intent.putExtra("video_path", mDtos.get(pos).getAudioLocalUrl());
				intent.putExtra("play_video_type", 2);
				mContext.startActivity(intent);
				
			}

		}
	};

	public void setVideoOperate(LocalVideoOperate videoOperate)
	{
		this.videoOperate = videoOperate;
	}

	/**
	 * select is called by the selection listener with the tapped index.
	 */
	public static interface LocalVideoOperate
	{
		public void select(int pos);

		public void play(int pos);
	}

	/**
	 * Lets the owner set which row the next selection click clears; -1 clears nothing.
	 */
	public void setOldPosSlected(int oldPosSlected)
	{
		this.oldPosSlected = oldPosSlected;
	}
}
