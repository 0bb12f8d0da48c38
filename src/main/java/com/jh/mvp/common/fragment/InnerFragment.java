/*
 * Requires subclasses to handle back presses and report an outer fragment tag.
 */
package com.jh.mvp.common.fragment;

public abstract class InnerFragment extends BaseFragment {
	public abstract boolean onBackPressed();

	public abstract String getOutFragmentTag();
	
	
}
