/*
 * Prompts a user to log in before publishing: showLoginDialog either starts the login screen at
 * once or shows a confirm dialog whose confirm button only notifies the listener registered
 * through setmCCPLogoutListener. That listener is held in one static field and read at tap time,
 * so the latest registration applies to every dialog, including one already on screen.
 */
package com.jh.square.util;

import android.content.Context;
import android.content.DialogInterface;

import com.jh.common.login.LoginActivity;
import com.jh.square.view.AlertView;
import com.jh.squareinterface.entry.AppEnvironment;

public class LoginUtil {
    private static OnPublishCCPLogoutListener mCCPLogoutListener;

    public static void showLoginDialog(Context context) {
        // A null AppEnvironment.loginActivity takes the direct path to LoginActivity; otherwise
        // login depends on what the registered listener does.
        if (AppEnvironment.loginActivity == null) {
            LoginActivity.startLogin(context);
        } else {
            AlertView alertView = new AlertView(context);
            alertView.setTitle("提示");
            alertView.setContent("请登录后发布消息");
            alertView.setCanceledOnTouchOutside(true);
            alertView.setOkText("登录");
            alertView.setOnConfirmListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // With no listener registered, the confirm tap does nothing here.
                    if (mCCPLogoutListener != null) {
                        mCCPLogoutListener.OnPublishCCPLogout();
                    }
                }
            });
            alertView.show();
        }
    }

    public interface OnPublishCCPLogoutListener {
        void OnPublishCCPLogout();
    }

    public static void setmCCPLogoutListener(OnPublishCCPLogoutListener mCCPLogoutListener) {
        LoginUtil.mCCPLogoutListener = mCCPLogoutListener;
    }
}
