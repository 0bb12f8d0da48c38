/*
 * Shows a modal price prompt with a formatted price and reports which of its two buttons was
 * pressed. The constructor inflates the layout and wires both buttons. showPayDialog picks one of
 * two format strings from the request and shows the dialog only while the owning activity is not
 * finishing. onClick dismisses the dialog first and then calls the callback's onOk or onCancel.
 */
package com.jh.mvp.pay.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jh.mvp.R;
import com.jh.mvp.pay.entity.PayReqDTO;

/**
 * 
 * @功能描述 支付提示dialog
 */
public class PayPromptDialog extends Dialog implements View.OnClickListener {
	
    private Button btnOk;
    private Button btnCancel;
    private TextView tvPrice;
    private PayPromptDialogCallBack callBack;
    /**
     * Used by showPayDialog both as an Activity and as the source of string resources.
     */
    private Context context;

    public PayPromptDialog(Context context, PayPromptDialogCallBack callBack) {

        super(context, R.style.dialog_style);
        setContentView(R.layout.story_price_dialog);
        // Init must run after setContentView, because its findViewById calls need the inflated
        // layout.
        Init();
        this.context = context;
        this.callBack = callBack;
    }

    private void Init() {

        btnOk = (Button) findViewById(R.id.btn_buy);
        btnCancel = (Button) findViewById(R.id.btn_buy_cancel);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    public void setDialogText(String price) {

        tvPrice.setText(price);
    }
    
    public void setOkButtunText(String text) {
        btnOk.setText(text);
    }
    
    public void setCancelButtunText(String text) {
        btnCancel.setText(text);
    }

    public void showPayDialog(PayReqDTO payDTO) {

        // The context must be an Activity: this cast happens before the try block, so any other
        // Context makes the method throw.
        boolean pd = ((Activity) context).isFinishing();
        // Any exception from formatting or showing is caught and dropped, so the dialog then
        // simply stays hidden.
        try {
            if (!pd) {
                String text = "";
                // The special flag selects the special template. The price becomes a string by
                // concatenation with "" and fills the template's placeholder.
                if (payDTO.isSpecial()) {
                    text = String.format(context.getResources().getString(R.string.str_buy_dialog_text_sprecial), "" + payDTO.getFilePrice());
                }
                else
                {
                    text = String.format(context.getResources().getString(R.string.str_buy_dialog_text), "" + payDTO.getFilePrice());
                }
                setDialogText(text);
                show();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View view) {
        // The dialog closes before the callback runs, so the callback acts with this dialog
        // already gone. A null callback only closes it.
        if (view.getId() == R.id.btn_buy) {
            cancelPayDialog();
            if (callBack != null) {
                callBack.onOk();
            }
        } else if (view.getId() == R.id.btn_buy_cancel) {
            cancelPayDialog();
            if (callBack != null) {
                callBack.onCancel();
            }
        }
    }

    public void cancelPayDialog() {
        // Dismisses only while showing, so calling this twice or before show does nothing.
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * 
     * @功能描述 回调函数
     */
    public interface PayPromptDialogCallBack {
        /**
         * Called after the dialog has already been dismissed.
         */
        void onOk();

        void onCancel();
    }

}
