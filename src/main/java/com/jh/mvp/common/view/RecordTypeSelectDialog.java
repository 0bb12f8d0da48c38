/*
 * Shows a full-width dialog from a fixed layout with rows for recording audio, uploading audio,
 * uploading a picture, recording video and uploading video, and lets the caller attach a click
 * listener to each row and to the root view. Each setter looks its view up on every call, which
 * works because the constructor sets the content view first. The dialog does not dismiss itself on
 * any click, so listeners decide.
 */
package com.jh.mvp.common.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jh.mvp.R;

public class RecordTypeSelectDialog extends Dialog {

    public RecordTypeSelectDialog(Context context) {
        super(context, R.style.dialog_style);
        setContentView(R.layout.transcribe_select_dialog);
        // Applied after setContentView: width fills the parent and height wraps the layout.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setRecordAudioClickListener(android.view.View.OnClickListener clickListener) {
        View view=findViewById(R.id.ll_record);
        view.setOnClickListener(clickListener);
    }

    public void setUpLoadAudioClickListener(android.view.View.OnClickListener clickListener) {
        View view=findViewById(R.id.ll_upload_record);
        view.setOnClickListener(clickListener);
    }

    public void setUpLoadPitureClickListener(android.view.View.OnClickListener clickListener) {
        View view=findViewById(R.id.ll_upload_picture);
        view.setOnClickListener(clickListener);
    }

    public void setRecordVideoClickListener(android.view.View.OnClickListener clickListener) {
        View view=findViewById(R.id.ll_video);
        view.setOnClickListener(clickListener);
    }

    public void setUpLoadVideoClickListener(android.view.View.OnClickListener clickListener) {
        View view=findViewById(R.id.upload_video);
        view.setOnClickListener(clickListener);
    }

    /**
     * Attached to the layout root, so taps landing on areas not handled by a child reach this
     * listener.
     */
    public void setOutSideClickListener(android.view.View.OnClickListener clickListener) {
        View view=findViewById(R.id.rootView);
        view.setOnClickListener(clickListener);
    }

}
