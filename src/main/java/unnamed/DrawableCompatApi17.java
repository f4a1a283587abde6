/*
 * Calls Drawable's layout-direction methods by reflection, looking each method up again on every
 * call.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import java.lang.reflect.Method;

/**
 * API 17 to 22 have the layout direction calls only hidden, so they are reached by reflection:
 * false and -1 where that fails.
 */
class DrawableCompatApi17 {
	public static boolean setLayoutDirection(Drawable drawable, int layoutDirection) {
		try {
			// The lookup is on Drawable itself, while invoke still dispatches to a subclass
			// override.
			Method method = Drawable.class.getDeclaredMethod("setLayoutDirection", int.class);
			method.setAccessible(true);
			// The method's own return value is discarded; true only means the call went through.
			method.invoke(drawable, layoutDirection);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static int getLayoutDirection(Drawable drawable) {
		try {
			Method method = Drawable.class.getDeclaredMethod("getLayoutDirection");
			method.setAccessible(true);
			// The returned Integer is unboxed.
			return (Integer) method.invoke(drawable);
		} catch (Exception e) {
			return -1;
		}
	}
}
