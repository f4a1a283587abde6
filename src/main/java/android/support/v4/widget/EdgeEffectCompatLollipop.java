/*
 * Casts an untyped edge-effect object to the platform EdgeEffect and forwards a pull carrying both
 * the pull distance and the touch displacement.
 */
package android.support.v4.widget;

import android.widget.EdgeEffect;

class EdgeEffectCompatLollipop {
	
	/**
	 * Always returns true, whatever onPull does to the effect.
	 */
	public static boolean onPull(Object edgeEffect , float deltaDistance , float displacement){
		((EdgeEffect)edgeEffect).onPull(deltaDistance, displacement);
		return true;
	}
}
