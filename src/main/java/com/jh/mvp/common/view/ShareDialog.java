/*
 * Wraps a ShareView from the share library in a themed dialog whose window is 90% of the screen
 * width, with the view's cancel button dismissing the dialog. Callers pass share content, the
 * result callback and the short-URL provider through this class, which forwards each to the view.
 * The view is created in the constructor.
 */
package com.jh.mvp.common.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import com.jh.common.share.ShareView;
import com.jh.mvp.R;
import com.jh.publicshareinterface.callback.cancleButton;
import com.jh.publicshareinterface.interfaces.IshareView;

public class ShareDialog extends Dialog {
    private ShareView shareView;

    public ShareDialog(Context context) {
        super(context, R.style.dialog_style);
        shareView = new ShareView(context);
        // The view's cancel button closes this dialog rather than only the view.
        shareView.setCancleButton(new cancleButton() {

            @Override
            public void click() {
                dismiss();
            }
        });

        shareView.setGridView(4, 10);
        shareView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popup_corners_bg));
        setContentView(shareView);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        int screenWidth = d.getWidth();

        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        // With a 1080 pixel wide screen the window becomes 972 pixels wide, replacing the
        // match-parent width set just above.
        wmlp.width = (int) (screenWidth * 0.9);
        getWindow().setAttributes(wmlp);
        setContentView(shareView);

    }

    /**
     * @param appName        商家名称
     * @param setShareIntf   分享结果回调
     */
    public void setShareContent(String shortShareTitle, String shareLongTitle, String shareContent, String iconUrl, String shareUrl, String appName, ShareView.shareResult setShareIntf) {
        if (shareView != null) {
            // Forwards everything unchanged, plus a fixed last argument of 3 that this class never
            // varies.
            shareView.setShareContent(shortShareTitle, shareLongTitle, shareContent, iconUrl, shareUrl, appName, setShareIntf, 3);
        }
    }

    /**
     * 检测支持的分享平台
     */
    public boolean checkSupportShare() {
        if (shareView != null) {
            return shareView.checkSupportShare();
        }
        // Reports no support when no share view is present.
        return false;
    }

    public void setGetShortUrlContent(IshareView.IShareShortUrlContent getShortUrlContent) {
        shareView.setGetShortUrlContent(getShortUrlContent);
    }
}
