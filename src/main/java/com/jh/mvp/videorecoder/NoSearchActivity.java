/*
 * An activity that refuses search requests, so the search key starts no search from here.
 */
package com.jh.mvp.videorecoder;

import com.jh.mvp.common.activity.MVPBaseActivity;

/**
 * 検索機能のない中立的なActivityです。前のActivityの検索ボタンが再度検索ずる事を回避します。
 * 
 */
public class NoSearchActivity extends MVPBaseActivity {
    /** {@inheritDoc} */
    @Override
    public boolean onSearchRequested() {
        return false;
    }
}
