/*
 * Thin ViewPagerAdapter subclass that passes its page list and optional context to the parent and
 * keeps the parent's page-position rule.
 */
package com.jh.mvp.ad.adapter;

import android.content.Context;

import java.util.List;

public class TurnViewPagerAdapter extends ViewPagerAdapter {

	public TurnViewPagerAdapter(List parts) {
		super(parts);
	}
	public TurnViewPagerAdapter(List parts, Context context) {
		super(parts,context);
	}
	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}
}
