package com.jh.square.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.jh.square.R;

/**
 * A menu of up to three choices over the bottom of the screen, plus "cancel" (named after its
 * first use, choosing a head picture from the camera or a file). setItemContent names the items;
 * an item given -1 is hidden.
 */
public class ChooseHeadDialog extends Dialog {
	public TextView btnOne;
	public TextView btnTwo;
	public TextView btnThree;

	public ChooseHeadDialog(Context context) {
		super(context, R.style.dialog_style);
		setContentView(R.layout.squ_dialog_choose_head);
		// The window gravity pins the menu to the bottom of the screen.
		getWindow().setGravity(Gravity.BOTTOM);
		btnOne = (TextView) findViewById(R.id.squ_choose_one);
		btnTwo = (TextView) findViewById(R.id.squ_choose_two);
		btnThree = (TextView) findViewById(R.id.squ_choose_three);
		findViewById(R.id.squ_choose_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the menu without calling any item's listener.
				cancel();
			}
		});
	}

	public void setItemContent(int one, int two, int three) {
		setItem(btnOne, one);
		setItem(btnTwo, two);
		setItem(btnThree, three);
	}

	/**
	 * text is a string resource id, or -1 to hide the item.
	 */
	private void setItem(TextView item, int text) {
		if (text == -1) {
			item.setVisibility(View.GONE);
		} else {
			item.setText(text);
			item.setVisibility(View.VISIBLE);
		}
	}

	/** The first item. */
	public void setCameraOnClickListener(View.OnClickListener listener) {
		// The first item gets this listener whatever text it shows.
		btnOne.setOnClickListener(listener);
	}

	/** The second item. */
	public void setFileOnClickListener(View.OnClickListener listener) {
		// The third item has no setter; its listener goes on the public field btnThree.
		btnTwo.setOnClickListener(listener);
	}
}
