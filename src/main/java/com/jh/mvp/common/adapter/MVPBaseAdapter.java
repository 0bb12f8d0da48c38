package com.jh.mvp.common.adapter;

import android.widget.BaseAdapter;

/**
 * The base of the app's list adapters.
 */
public abstract class MVPBaseAdapter extends BaseAdapter {
}
