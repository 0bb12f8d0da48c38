package com.jh.square.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.jh.square.R;
import com.jh.square.util.EmojiUtil;
import com.jh.square.util.TextOnLongClickListenCopy;

/**
 * The whole text of a long notice that holds links (extra "content"): links open on a tap, a long
 * press offers to copy the text.
 */
public class NoticeTextLinkActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.squ_activity_text_link);
		mActionBar.setTitle(R.string.square_str_full_text);
		String content = getIntent().getStringExtra("content");
		TextView text = (TextView) findViewById(R.id.squ_text_link_content);
		text.setText(EmojiUtil.getInstace(mContext).getEmoji(mContext, content));
		// The tag keeps the raw content as received, beside the emoji-rendered text.
		text.setTag(content);
		text.setOnLongClickListener(new TextOnLongClickListenCopy(mContext));
	}
}
