/*
 * Binds a list of LocalAudioDTO recordings to rows showing name, creation time, length, a
 * selection radio and a play/stop button. Two shared click listeners read each row's position from
 * the view tag. They update the DTO flags, clearing the previously touched item before setting the
 * new one. Each click then reports the change to an optional LocalAduioOperate callback and
 * redraws the whole list. oldPosSlected and oldPosPlay remember the last touched indices, and
 * starting a preview pauses the app's main player when it is playing.
 */
package com.jh.mvp.record.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.mvp.R;
import com.jh.mvp.common.adapter.MVPBaseAdapter;
import com.jh.mvp.common.utils.ThemeUtil;
import com.jh.mvp.play.player.MediaPlayerService;
import com.jh.mvp.play.player.PlayController;
import com.jh.mvp.record.entity.LocalAudioDTO;

import java.util.List;

public class LocalAudiosAdapter extends MVPBaseAdapter
{
	private Context mContext;
	private LayoutInflater inflater;
	private List<LocalAudioDTO> mDtos;
	private LocalAduioOperate aduioOperate;
	/**
	 * -1 means no row has been touched yet; a saved index may outlive a shrinking list, so readers
	 * check it against the current size.
	 */
	private int oldPosSlected = -1;
	private int oldPosPlay = -1;

	public LocalAudiosAdapter(Context context, List<LocalAudioDTO> dtos)
	{
		mContext = context;
		mDtos = dtos;
		inflater = LayoutInflater.from(context);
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		View currentView = convertView;
		if (currentView == null)
		{
			currentView = inflater.inflate(R.layout.localaudiositemlayout,
					null);
			holder = ViewHolder.findAndCacheViews(currentView);
			currentView.setTag(holder);
		} else
		{
			holder = (ViewHolder) currentView.getTag();
		}
		LocalAudioDTO dto = mDtos.get(position);
		holder.audioName.setText(dto.getAudioName());
		holder.audioCreateTime.setText(dto.getAudioCreateTime());
		holder.audioLength.setText(dto.getAudioPlayLength());
		// Both states are set explicitly because a recycled row keeps whatever value it showed
		// last.
		if (dto.isSelected())
		{
			holder.audioSelected.setSelected(true);
		} else
		{
			holder.audioSelected.setSelected(false);
		}
		if (dto.isPlaying())
		{
			holder.audioStatus.setImageResource(ThemeUtil.getInstance()
					.getDrawableResId(mContext, "locaoaudio_play"));
		} else
		{
			holder.audioStatus.setImageResource(ThemeUtil.getInstance()
					.getDrawableResId(mContext, "locaoaudio_stop"));
		}
		// Position tags are rewritten on each bind since a recycled row may have shown another
		// index; the listeners are shared by all rows and learn the row only from the tag.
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
			return holder;
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// The tag holds the boxed Integer set in getView, so toString followed by parseInt
			// gives back the same int.
			int pos = Integer.parseInt(v.getTag().toString());
			// The saved index is bounded against the current size because the list may have shrunk
			// since the last click.
			if (oldPosSlected != -1 && oldPosSlected < mDtos.size()
					&& mDtos.get(oldPosSlected).isSelected())
			{
				mDtos.get(oldPosSlected).setSelected(false);
			}
			if (!mDtos.get(pos).isSelected())
			{
				mDtos.get(pos).setSelected(true);
			}
			// The callback runs after the flags change, so it sees the new selection.
			if (aduioOperate != null)
			{
				aduioOperate.select(pos);
			}
			oldPosSlected = pos;
			// The listener touches no views itself; the full redraw is what makes the radio
			// buttons reflect the flags.
			notifyDataSetChanged();

		}
	};
	private View.OnClickListener playClickListener = new View.OnClickListener()
	{
		private PlayController mPlayController = PlayController.getInstance();

		@Override
		public void onClick(View v)
		{
			int pos = Integer.parseInt(v.getTag().toString());
			// The other item is stopped only when it differs from the tapped one: after playing
			// item 2, tapping item 5 stops 2 and starts 5, while tapping 2 again skips this step
			// and the toggle below stops it.
			if (oldPosPlay != -1 && oldPosPlay != pos && oldPosPlay < mDtos.size()
					&& mDtos.get(oldPosPlay).isPlaying())
			{
				mDtos.get(oldPosPlay).setPlaying(false);
			}
			if (mDtos.get(pos).isPlaying())
			{
				mDtos.get(pos).setPlaying(false);
			} else
			{
				// Pause the main player before starting a local preview
				if (mPlayController.getPlayState().equals(MediaPlayerService.State.Playing))
				{
					mPlayController.pause(false);
				}
				mDtos.get(pos).setPlaying(true);
			}

			// play receives the position after its isPlaying flag was toggled, so the callback can
			// read that flag to tell a start from a stop.
			if (aduioOperate != null)
			{
				aduioOperate.play(pos);
			}
			oldPosPlay = pos;
			notifyDataSetChanged();

		}
	};

	public void setAduioOperate(LocalAduioOperate aduioOperate)
	{
		this.aduioOperate = aduioOperate;
	}

	/**
	 * Both methods are called with the index of the tapped row.
	 */
	public static interface LocalAduioOperate
	{
		public void select(int pos);

		public void play(int pos);
	}

	/**
	 * Lets the owner set which row the next selection click clears, for example a row preselected
	 * after loading; -1 clears nothing.
	 */
	public void setOldPosSlected(int oldPosSlected)
	{
		this.oldPosSlected = oldPosSlected;
	}
}
