/*
 * Abstract fragment base requiring each subclass to report a navigation tag.
 */
package com.jh.mvp.common.fragment;

import com.jh.common.collect.BaseCollectFragment;

public abstract class BaseFragment extends BaseCollectFragment{
	public abstract String getNavigationTag();
}
