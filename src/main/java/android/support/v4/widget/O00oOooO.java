package android.support.v4.widget;

import android.widget.EdgeEffect;

class O00oOooO {
	
	/**
	 * Always returns true, whatever onPull does to the effect.
	 */
	public static boolean O000000o(Object edgeEffect , float deltaDistance , float displacement){
		((EdgeEffect)edgeEffect).onPull(deltaDistance, displacement);
		return true;
	}
}
