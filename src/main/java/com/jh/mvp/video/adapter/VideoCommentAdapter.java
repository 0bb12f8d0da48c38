package com.jh.mvp.video.adapter;

import android.content.Context;

import com.jh.mvp.play.adapter.CommentAdapter;
import com.jh.mvp.play.entity.CommentShwoDTO;

import java.util.List;

/**
 * The comment rows under a video: the same rows (comments, their replies, "all replies") as the
 * story comment list.
 */
public class VideoCommentAdapter extends CommentAdapter {

	public VideoCommentAdapter(Context context, List<CommentShwoDTO> dtos) {
		// Adds nothing of its own. Every row kind and its layout come from CommentAdapter.
		super(context, dtos);
	}
}
