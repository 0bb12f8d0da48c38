/*
 * Opens a URL in a web page component that is found by class name at runtime through
 * DependencyManage. If that class cannot be found, startBrowse returns without doing anything.
 */
package com.jh.square.util;

import android.content.Context;

import com.jh.dependencyManage.DependencyManage;
import com.jh.paymentcomponentinterface.model.CusTomTable;

import java.lang.reflect.Method;

public class SquareReflection {
    public static void startBrowse(final Context con, final String url, final String titleName) {
        Class<?> normalWebActivity = DependencyManage.newInstance().getClass(
                "com.jh.normalwebcomponent.NormalWebActivity");
        if (normalWebActivity!=null){
            Method startNormalActivity = DependencyManage.newInstance().getMethod("com.jh.normalwebcomponent.NormalWebActivity", "startNormalActivity", Context.class, CusTomTable.class);
            // The URL and the title reach the page inside a CusTomTable.
            CusTomTable ct=new CusTomTable();
            ct.setHrefUrl(url);
            ct.setName(titleName);
            DependencyManage.newInstance().execute(normalWebActivity,startNormalActivity, con,ct);
        }
    }
}
