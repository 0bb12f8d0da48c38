/*
 * Handles long clicks by offering to copy the text stored in the pressed view's tag. The
 * ChooseHeadDialog is built once per listener with copy and delete items and its second button
 * hidden; each long click re-binds the copy action to the current view's tag and shows the dialog.
 */
package com.jh.square.util;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;

import com.jh.app.util.BaseToastV;
import com.jh.square.R;
import com.jh.square.view.ChooseHeadDialog;

public class TextOnLongClickListenCopy implements View.OnLongClickListener {
	private ChooseHeadDialog showCopyDeleteDialog ;
	private Context mContext;
	public TextOnLongClickListenCopy(Context con) {
		mContext = con;
		showCopyDeleteDialog= new ChooseHeadDialog(con);
		showCopyDeleteDialog.setItemContent(R.string.square_str_copy, R.string.square_str_delete, -1);
		showCopyDeleteDialog.btnTwo.setVisibility(View.GONE);
	}
	@Override
	public boolean onLongClick(View v) {
		// The tag is cast directly, so it must hold a String.
		final String content = (String) v.getTag();
		showCopyDeleteDialog.setCameraOnClickListener(new View.OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				 //得到剪贴板管理器  
				ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);  
				cmb.setText(content); 
				BaseToastV.getInstance(mContext).showToastShort(mContext.getString(R.string.square_str_copied_to_the_clipboard));
				showCopyDeleteDialog.dismiss();
			}
		});

		showCopyDeleteDialog.show();
		// Returning false reports the long click as not consumed.
		return false;
	}
}
