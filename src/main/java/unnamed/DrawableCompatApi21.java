/*
 * Passes tinting, hotspot, theme, inflation, mirroring and colour-filter calls straight to the
 * Drawable methods that exist from API 21, so it may only run there or later. wrap instead goes to
 * DrawableCompatBase and returns a DrawableWrapperImpl for any drawable that is not yet a
 * DrawableWrapper.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class DrawableCompatApi21 {
	public static void setHotspot(Drawable drawable, float x, float y) {
		drawable.setHotspot(x, y);
	}

	public static void setHotspotBounds(Drawable drawable, int left, int top, int right, int bottom) {
		drawable.setHotspotBounds(left, top, right, bottom);
	}

	public static void setTint(Drawable drawable, int tint) {
		// On API 21 and later a plain drawable is tinted by the platform, with no wrapper needed.
		drawable.setTint(tint);
	}

	public static void setTintList(Drawable drawable, ColorStateList tint) {
		drawable.setTintList(tint);
	}

	public static void setTintMode(Drawable drawable, PorterDuff.Mode tintMode) {
		drawable.setTintMode(tintMode);
	}

	public static void applyTheme(Drawable drawable, Resources.Theme theme) {
		drawable.applyTheme(theme);
	}

	public static void inflate(Drawable drawable, Resources resources, XmlPullParser parser, AttributeSet attrs,
			Resources.Theme theme) throws IOException, XmlPullParserException {
		// Unlike DrawableCompatBase.inflate, the theme is passed on.
		drawable.inflate(resources, parser, attrs, theme);
	}

	public static Drawable wrap(Drawable drawable) {
		// Drawables are still wrapped here, so tinting on these versions also goes through the
		// wrapper's colour filter.
		return DrawableCompatBase.wrapForTinting(drawable);
	}

	public static boolean isAutoMirrored(Drawable drawable) {
		return drawable.isAutoMirrored();
	}

	public static ColorFilter getColorFilter(Drawable drawable) {
		// Returns null when no colour filter is set.
		return drawable.getColorFilter();
	}
}
