/*
 * Thin pass-throughs to Drawable's own auto-mirror and alpha methods. wrap puts a drawable in a
 * DrawableWrapperImpl unless it already is a DrawableWrapper, so repeated calls never nest
 * wrappers.
 */
package unnamed;

import android.graphics.drawable.Drawable;

class DrawableHelperApi19{
	public static void setAutoMirrored(final Drawable drawable,final boolean mirrored) {
		drawable.setAutoMirrored(mirrored);
	}
	
	public static boolean isAutoMirrored(final Drawable drawable) {
		return drawable.isAutoMirrored();
	}
	
	public static Drawable wrap(final Drawable drawable) {
		if (!(drawable instanceof DrawableWrapper)) {
			return new DrawableWrapperImpl(drawable);
		}
		return drawable;
	}
	
	public static int getAlpha(final Drawable drawable) {
		return drawable.getAlpha();
	}
}
