/*
 * Wraps a drawable for tinting through DrawableCompatBase.wrapForTinting.
 */
package unnamed;

import android.graphics.drawable.Drawable;

class DrawableCompatKitKat {
	public static Drawable wrap(Drawable drawable) {
		return DrawableCompatBase.wrapForTinting(drawable);
	}
}
