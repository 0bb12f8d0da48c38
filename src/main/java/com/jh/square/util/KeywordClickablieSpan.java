package com.jh.square.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.jh.square.R;
import com.jh.square.activity.NoticeKeywordActivity;

/**
 * A "#topic#" in a notice's text (StringUtils.getKeyword): drawn as a link, a tap opens the notices
 * of that topic.
 */
public class KeywordClickablieSpan extends ClickableSpan {
	private String keyword;
	private Context context;

	public KeywordClickablieSpan(String keyword, Context context) {
		this.keyword = keyword;
		this.context = context;
	}

	@Override
	public void onClick(View widget) {
		// The span's context need not be an activity, and starting an activity from a non-activity
		// context needs a new task.
		Intent intent = new Intent(context, NoticeKeywordActivity.class);
		intent.putExtra("keyword", keyword);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// Replaces the default link style: the blue from the resources and no underline.
		ds.setColor(context.getResources().getColor(R.color.notice_username_blue));
		ds.setUnderlineText(false);
	}
}
