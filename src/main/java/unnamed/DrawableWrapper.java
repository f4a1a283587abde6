/*
 * Gives access to the drawable inside a wrapper; wrapForTinting checks for this type so it never
 * wraps twice.
 */
package unnamed;

import android.graphics.drawable.Drawable;

/**
 * A drawable that wraps another, which DrawableCompat.unwrap hands back.
 */
public interface DrawableWrapper {
	Drawable getWrappedDrawable();
}
