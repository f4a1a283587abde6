/*
 * Calls Drawable's public layout-direction methods, present from API 23, directly instead of
 * through DrawableCompatApi17's reflection.
 */
package unnamed;

import android.graphics.drawable.Drawable;

class DrawableCompatApi23 {
	public static boolean setLayoutDirection(Drawable drawable, int layoutDirection) {
		return drawable.setLayoutDirection(layoutDirection);
	}

	public static int getLayoutDirection(Drawable drawable) {
		return drawable.getLayoutDirection();
	}
}
