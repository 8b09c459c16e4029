/*
 * TypeEvaluator using the back ease-out curve. With t = fraction - 1, the weight t²((S+1)t+S)+1 is
 * 0 at fraction 0 and 1 at fraction 1, and it passes 1 on the way, e.g. about 1.088 at fraction
 * 0.5.
 */
package com.norbelia.android.widget.weibodialog;

import android.animation.TypeEvaluator;

/**
 * 带回弹的插值（先冲过终点再弹回）：back ease-out。曲线只取决于 fraction，
 * 所以 setDuration 给的时长只记下，不改变曲线。
 */
public class KickBackAnimator implements TypeEvaluator<Float> {

	private static final float S = 1.70158f;
	private float mDuration = 0f;

	public void setDuration(float duration) {
		mDuration = duration;
	}

	@Override
	public Float evaluate(float fraction, Float startValue, Float endValue) {
		float t = fraction - 1;
		return startValue + (endValue - startValue) * (t * t * ((S + 1) * t + S) + 1);
	}
}
