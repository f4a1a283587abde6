/*
 * Fallback compat calls: tint calls act only on a DrawableWrapperImpl, inflate drops the theme,
 * and wrapForTinting makes that wrapper. The API 21, KitKat and Honeycomb forms also wrap through
 * wrapForTinting.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Below API 21 only a DrawableWrapperImpl can be tinted; other drawables are left as they are.
 */
class DrawableCompatBase {
	public static void setTint(Drawable drawable, int tint) {
		// Any other drawable is left untouched without an error.
		if (drawable instanceof DrawableWrapperImpl) {
			((DrawableWrapperImpl) drawable).setTint(tint);
		}
	}

	public static void setTintList(Drawable drawable, ColorStateList tint) {
		if (drawable instanceof DrawableWrapperImpl) {
			((DrawableWrapperImpl) drawable).setTintList(tint);
		}
	}

	public static void setTintMode(Drawable drawable, PorterDuff.Mode tintMode) {
		if (drawable instanceof DrawableWrapperImpl) {
			((DrawableWrapperImpl) drawable).setTintMode(tintMode);
		}
	}

	public static void inflate(Drawable drawable, Resources resources, XmlPullParser parser, AttributeSet attrs,
			Resources.Theme theme) throws IOException, XmlPullParserException {
		// The three-argument inflate takes no theme, so the theme is dropped.
		drawable.inflate(resources, parser, attrs);
	}

	public static Drawable wrapForTinting(Drawable drawable) {
		// A drawable that already is a DrawableWrapper comes back as is, so wrapping twice never
		// nests. One that is not a DrawableWrapperImpl is then not tinted by the calls above.
		if (!(drawable instanceof DrawableWrapper)) {
			return new DrawableWrapperImpl(drawable);
		}
		return drawable;
	}
}
