/*
 * Stand-in for the ad component's animation helper (com.jh.utils.AdvertisetiseAnimationFactory).
 */
package com.jh.utils;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AdvertisetiseAnimationFactory {

	public static Animation createTranslateAnimation(long duration, float fromXDelta,
			float toXDelta, float fromYDelta, float toYDelta, long startOffset) {
		TranslateAnimation animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta,
				toYDelta);
		animation.setDuration(duration);
		animation.setStartOffset(startOffset);
		return animation;
	}
}
