/*
 * Reaches optional square-module classes by name through DependencyManage and uses them through
 * the IGotoHome and IGetRedPoint interfaces. When a lookup yields null, gotoHome does nothing and
 * hasSquareMessage reports false.
 */
package com.jh.mvp.reflection;

import android.content.Context;

import com.jh.dependencyManage.DependencyManage;
import com.jh.squareinterface.entry.IGetRedPoint;
import com.jh.squareinterface.entry.IGotoHome;

public class SquareReflction {
    public static void gotoHome(Context context, String userid, String username, String headImg, String sign, String appId) {

        IGotoHome gotoHome = (IGotoHome) DependencyManage.newInstance().getInstance(
                "com.jh.square.activity.PersonalShareActivity");
        if (gotoHome != null) {
            gotoHome.startHome(context, userid, username, headImg, sign, appId);
        }
    }
    
    public static boolean hasSquareMessage(Context context) {
        boolean result = false;
        IGetRedPoint gotoHome = (IGetRedPoint) DependencyManage.newInstance().getInstance(
                "com.jh.square.message.RedPointPreference");
        if (gotoHome != null) {
            result = gotoHome.hasMessage(context);
        }
        return result;
    }
}
