/*
 * Full-width dialog of story actions (add to, share, edit, delete, cancel) that forwards each
 * button click to a ButtonClickDeal set by the caller. Each button except cancel can be shown or
 * hidden on its own, and share starts hidden. Showing or hiding add-to also changes the
 * backgrounds of edit and delete. The dialog never dismisses itself on a click, so the handler
 * decides whether it closes.
 */
package com.jh.mvp.common.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jh.mvp.R;

public class StoryOperateDialog extends Dialog implements android.view.View.OnClickListener {
    private Button addToButton;
    private Button shareButton;
    private Button editButton;
    private Button deleteButton;
    private Button cancleButton;
    /**
     * Receives every button click; while it is null, clicks are ignored.
     */
    private ButtonClickDeal buttonClickDeal;

    public interface ButtonClickDeal {
        public void addTo();
        public void share();
        public void edit();
        public void delete();
        public void cancle();
    }

    public void setButtonClickDeal(ButtonClickDeal buttonClickDeal) {
        this.buttonClickDeal = buttonClickDeal;
    }

    public StoryOperateDialog(Context context) {
        this(context, R.style.dialog_style);
    }

    public StoryOperateDialog(Context context, int theme) {
        super(context, theme);
        setCancelable(true);
        setContentView(R.layout.dialog_story_operate);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        addToButton = (Button) findViewById(R.id.story_operate_add);
        shareButton = (Button) findViewById(R.id.story_operate_share);
        editButton = (Button) findViewById(R.id.story_operate_edit);
        deleteButton = (Button) findViewById(R.id.story_operate_delete);
        cancleButton = (Button) findViewById(R.id.story_operate_cancle);

        addToButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        cancleButton.setOnClickListener(this);
        
        // Share starts hidden; controlShareButtonShow can reveal it.
        shareButton.setVisibility(View.GONE);

    }

    /**
     * Also restyles the buttons: delete gets the bottom background, and edit gets the middle
     * background when add-to is shown or the top one when it is hidden.
     */
    public void controlAddToButtonShow(boolean isShow) {
        if (addToButton != null) {
            addToButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
            deleteButton.setBackgroundResource(R.drawable.dialog_bg_bottom_selector);
            editButton.setBackgroundResource(isShow ? R.drawable.dialog_bg_midue_selector : R.drawable.dialog_bg_top_selector);
        }
    }

    public void controlShareButtonShow(boolean isShow) {
        if (shareButton != null) {
            shareButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    public void controlEditButtonShow(boolean isShow) {
        if (editButton != null) {
            editButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    public void controlDeleteButtonShow(boolean isShow) {
        if (deleteButton != null) {
            deleteButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Routes by view id to the matching handler method; no branch dismisses the dialog.
     */
    @Override
    public void onClick(View v) {
        if (buttonClickDeal != null) {
            if (v.getId() == R.id.story_operate_add) {
                buttonClickDeal.addTo();
            } else if (v.getId() == R.id.story_operate_edit) {
                buttonClickDeal.edit();
            } else if (v.getId() == R.id.story_operate_share) {
                buttonClickDeal.share();
            } else if (v.getId() == R.id.story_operate_delete) {
                buttonClickDeal.delete();
            } else if (v.getId() == R.id.story_operate_cancle) {
                buttonClickDeal.cancle();
            }
        }
    }

}
