/*
 * Calls jumpToCurrentState directly and wraps drawables for tinting through DrawableCompatBase.
 */
package unnamed;

import android.graphics.drawable.Drawable;

class DrawableCompatHoneycomb {
	public static void jumpToCurrentState(Drawable drawable) {
		drawable.jumpToCurrentState();
	}

	public static Drawable wrap(Drawable drawable) {
		return DrawableCompatBase.wrapForTinting(drawable);
	}
}
