/*
 * Routes Drawable features such as tinting, hotspots, auto-mirroring, layout direction and
 * wrapping to code suited to the running Android version. A static initializer picks one
 * DrawableImpl once, at class load, from Build.VERSION.SDK_INT. Every public method except unwrap
 * just delegates to it. The implementations form one inheritance chain from BaseDrawableImpl up to
 * Api23Impl, with each level overriding only what it adds. A call therefore lands on the nearest
 * level at or below the chosen one that overrides it. BaseDrawableImpl supplies no-op or fixed
 * default answers for features the platform lacks.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class DrawableCompat{
	//jumpToCurrentState 跳转达到当前状态
	//setHotspot 设置热点
	//setTint 设置颜色
	//setHotspotBounds 设置热点范围
	//setTintList 设置颜色列表
	//inflate 充气解析
	//setTintMode 设置颜色模式
	//setAutoMirrored 设置自动镜像
	//isAutoMirrored 是否自动镜像
	//setLayoutDirection 设置布局方向
	//getAlpha 去透明度
	//wrap 包装可绘制
	//unwrap 去包装
	//getLayoutDirection 获取布局方向
	//getColorFilter 获取颜色过滤
	static DrawableImpl implementation;
	
	static {
		// Levels are checked from highest to lowest and the first match wins, so a device on API
		// 22 gets Api21Impl. The choice is made once for the life of the class.
		final int version = Build.VERSION.SDK_INT;
		if (version >= Build.VERSION_CODES.M) {
			implementation = new Api23Impl();
		} else if (version >= Build.VERSION_CODES.LOLLIPOP) {
			implementation = new Api21Impl();
		} else if (version >= Build.VERSION_CODES.KITKAT) {
			implementation = new Api19Impl();
		} else if (version >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			implementation = new Api17Impl();
		} else if (version >= Build.VERSION_CODES.HONEYCOMB) {
			implementation = new Api11Impl();
		} else if (version >= Build.VERSION_CODES.ECLAIR) {
			implementation = new Api5Impl();
		} else {
			implementation = new BaseDrawableImpl();
		}
	}
	
	public static void jumpToCurrentState(final Drawable drawable) {
		implementation.jumpToCurrentState(drawable);
	}
	
	public static void setHotspot(final Drawable drawable,final float x,final float y) {
		implementation.setHotspot(drawable,x,y);
	}
	
	public static void setTint(final Drawable drawable,final int tint) {
		implementation.setTint(drawable,tint);
	}
	
	public static void setHotspotBounds(final Drawable drawable,final int left,final int top,final int right,
			final int bottom) {
		implementation.setHotspotBounds(drawable,left,top,right,bottom);
	}
	
	public static void setTintList(final Drawable drawable,final ColorStateList tint) {
		implementation.setTintList(drawable,tint);
	}
	
	public static void applyTheme(final Drawable drawable,final Resources.Theme theme) {
		implementation.applyTheme(drawable,theme);
	}
	
	public static void inflate(final Drawable drawable,final Resources resources,final XmlPullParser parser,final AttributeSet attrs,
			final Resources.Theme theme) throws IOException,XmlPullParserException {
		implementation.inflate(drawable,resources,parser,attrs,theme);
	}
	
	public static void setTintMode(final Drawable drawable,final PorterDuff.Mode tintMode) {
		implementation.setTintMode(drawable,tintMode);
	}
	
	public static void setAutoMirrored(final Drawable drawable,final boolean mirrored) {
		implementation.setAutoMirrored(drawable,mirrored);
	}
	
	/**
	 * Answers false below API 19, where the call reaches BaseDrawableImpl.
	 */
	public static boolean isAutoMirrored(final Drawable drawable) {
		return implementation.isAutoMirrored(drawable);
	}
	
	public static boolean setLayoutDirection(final Drawable drawable,final int layoutDirection) {
		return implementation.setLayoutDirection(drawable,layoutDirection);
	}
	
	/**
	 * Kept apart from isAutoMirrored. Only API 21 and above ask the drawable; API 19 and 20 still
	 * get false here.
	 */
	public static boolean isAutoMirroredApi21(final Drawable drawable) {
		return implementation.isAutoMirroredApi21(drawable);
	}
	
	/**
	 * Below API 19 this returns 0 rather than the drawable's alpha, so 0 there does not mean
	 * transparent.
	 */
	public static int getAlpha(final Drawable drawable) {
		return implementation.getAlpha(drawable);
	}
	
	/**
	 * The result depends on the level. API 23 and up returns the same drawable, while lower levels
	 * wrap through their own helpers.
	 */
	public static Drawable wrap(final Drawable drawable) {
		return implementation.wrap(drawable);
	}
	
	/**
	 * Does not go through implementation. It removes one DrawableWrapper layer, or returns the
	 * argument itself. The cast to T is unchecked, so a mismatched T fails with ClassCastException
	 * at the caller's assignment.
	 */
	public static <T extends Drawable> T unwrap(final Drawable drawable) {
		if (drawable instanceof DrawableWrapper) {
			return (T) ((DrawableWrapper) drawable).getWrappedDrawable();
		}
		return (T) drawable;
	}
	
	public static int getLayoutDirection(final Drawable drawable) {
		return implementation.getLayoutDirection(drawable);
	}
	
	/**
	 * Returns null below API 21, since only Api21Impl overrides this.
	 */
	public static ColorFilter getColorFilter(final Drawable drawable) {
		return implementation.getColorFilter(drawable);
	}
	
	
	/**
	 * Layout direction uses the API 23 helper and wrap returns the drawable unchanged. Everything
	 * else falls through to Api21Impl and below.
	 */
	static class Api23Impl extends Api21Impl {
		@Override
		public boolean setLayoutDirection(final Drawable drawable,final int layoutDirection) {
			return DrawableCompatApi23.setLayoutDirection(drawable,layoutDirection);
		}
		
		@Override
		public int getLayoutDirection(final Drawable drawable) {
			return DrawableCompatApi23.getLayoutDirection(drawable);
		}
		
		@Override
		public Drawable wrap(final Drawable drawable) {
			return drawable;
		}
	}
	
	/**
	 * Adds hotspot, tint, theme, inflate and colour-filter support. On API 21 and 22, alpha and
	 * auto-mirroring still come from Api19Impl, layout direction from Api17Impl, and
	 * jumpToCurrentState from Api11Impl.
	 */
	static class Api21Impl extends Api19Impl {
		@Override
		public void setHotspot(final Drawable drawable,final float x,final float y) {
			DrawableCompatApi21.setHotspot(drawable,x,y);
		}
		
		@Override
		public void setTint(final Drawable drawable,final int tint) {
			DrawableCompatApi21.setTint(drawable,tint);
		}
		
		@Override
		public void setHotspotBounds(final Drawable drawable,final int left,final int top,final int right,final int bottom) {
			DrawableCompatApi21.setHotspotBounds(drawable,left,top,right,bottom);
		}
		
		@Override
		public void setTintList(final Drawable drawable,final ColorStateList tint) {
			DrawableCompatApi21.setTintList(drawable,tint);
		}
		
		@Override
		public void applyTheme(final Drawable drawable,final Resources.Theme theme) {
			DrawableCompatApi21.applyTheme(drawable,theme);
		}
		
		@Override
		public void inflate(final Drawable drawable,final Resources resources,final XmlPullParser parser,final AttributeSet attrs,
				final Resources.Theme theme) throws IOException,XmlPullParserException {
			DrawableCompatApi21.inflate(drawable,resources,parser,attrs,theme);
		}
		
		@Override
		public void setTintMode(final Drawable drawable,final PorterDuff.Mode tintMode) {
			DrawableCompatApi21.setTintMode(drawable,tintMode);
		}
		
		@Override
		public Drawable wrap(final Drawable drawable) {
			return DrawableCompatApi21.wrap(drawable);
		}
		
		@Override
		public boolean isAutoMirroredApi21(final Drawable drawable) {
			return DrawableCompatApi21.isAutoMirrored(drawable);
		}
		
		@Override
		public ColorFilter getColorFilter(final Drawable drawable) {
			return DrawableCompatApi21.getColorFilter(drawable);
		}
	}
	
	/**
	 * Adds auto-mirroring, alpha and wrapping through DrawableHelperApi19.
	 */
	static class Api19Impl extends Api17Impl {
		@Override
		public void setAutoMirrored(final Drawable drawable,final boolean mirrored) {
			DrawableHelperApi19.setAutoMirrored(drawable,mirrored);
		}
		
		@Override
		public boolean isAutoMirrored(final Drawable drawable) {
			return DrawableHelperApi19.isAutoMirrored(drawable);
		}
		
		@Override
		public Drawable wrap(final Drawable drawable) {
			return DrawableHelperApi19.wrap(drawable);
		}
		
		@Override
		public int getAlpha(final Drawable drawable) {
			return DrawableHelperApi19.getAlpha(drawable);
		}
	}
	
	/**
	 * Adds layout-direction support for API 17 and 18, and through inheritance for 19 to 22.
	 */
	static class Api17Impl extends Api11Impl {
		@Override
		public boolean setLayoutDirection(final Drawable drawable,final int layoutDirection) {
			return DrawableCompatApi17.setLayoutDirection(drawable,layoutDirection);
		}
		
		@Override
		public int getLayoutDirection(final Drawable drawable) {
			// A negative value from the helper is reported as 0, the same value BaseDrawableImpl
			// returns.
			final int direction = DrawableCompatApi17.getLayoutDirection(drawable);
			if (direction < 0) {
				return 0;
			}
			return direction;
		}
	}
	
	/**
	 * jumpToCurrentState is a no-op below API 11. From this level up it reaches
	 * DrawableCompatHoneycomb.
	 */
	static class Api11Impl extends Api5Impl {
		@Override
		public void jumpToCurrentState(final Drawable drawable) {
			DrawableCompatHoneycomb.jumpToCurrentState(drawable);
		}
		
		@Override
		public Drawable wrap(final Drawable drawable) {
			return DrawableCompatHoneycomb.wrap(drawable);
		}
	}
	
	/**
	 * Overrides only wrap, so API 5 to 10 get the base behaviour for everything else.
	 */
	static class Api5Impl extends BaseDrawableImpl {
		@Override
		public Drawable wrap(final Drawable drawable) {
			return DrawableCompatKitKat.wrap(drawable);
		}
	}
	
	/**
	 * Used on the oldest devices and as the fallback for every level. The hotspot, theme,
	 * jump-to-state and auto-mirror setters do nothing, and the queries return false, 0 or null.
	 * Tint, tint mode and inflate go to DrawableCompatBase.
	 */
	static class BaseDrawableImpl implements DrawableImpl {
		@Override
		public void jumpToCurrentState(final Drawable drawable) {
		}
		
		@Override
		public void setHotspot(final Drawable drawable,final float x,final float y) {
		}
		
		@Override
		public void setTint(final Drawable drawable,final int tint) {
			DrawableCompatBase.setTint(drawable,tint);
		}
		
		@Override
		public void setHotspotBounds(final Drawable drawable,final int left,final int top,final int right,final int bottom) {
		}
		
		@Override
		public void setTintList(final Drawable drawable,final ColorStateList tint) {
			DrawableCompatBase.setTintList(drawable,tint);
		}
		
		@Override
		public void applyTheme(final Drawable drawable,final Resources.Theme theme) {
		}
		
		@Override
		public void inflate(final Drawable drawable,final Resources resources,final XmlPullParser parser,final AttributeSet attrs,
				final Resources.Theme theme) throws IOException,XmlPullParserException {
			DrawableCompatBase.inflate(drawable,resources,parser,attrs,theme);
		}
		
		@Override
		public void setTintMode(final Drawable drawable,final PorterDuff.Mode tintMode) {
			DrawableCompatBase.setTintMode(drawable,tintMode);
		}
		
		@Override
		public void setAutoMirrored(final Drawable drawable,final boolean mirrored) {
		}
		
		@Override
		public boolean isAutoMirrored(final Drawable drawable) {
			return false;
		}
		
		@Override
		public boolean setLayoutDirection(final Drawable drawable,final int layoutDirection) {
			return false;
		}
		
		@Override
		public boolean isAutoMirroredApi21(final Drawable drawable) {
			return false;
		}
		
		@Override
		public Drawable wrap(final Drawable drawable) {
			return DrawableCompatBase.wrapForTinting(drawable);
		}
		
		@Override
		public int getLayoutDirection(final Drawable drawable) {
			return 0;
		}
		
		@Override
		public int getAlpha(final Drawable drawable) {
			return 0;
		}
		
		@Override
		public ColorFilter getColorFilter(final Drawable drawable) {
			return null;
		}
	}
	
	/**
	 * Every level implements this contract. A method added here also needs a body in
	 * BaseDrawableImpl, because that class is concrete and all levels extend it.
	 */
	interface DrawableImpl {
		void jumpToCurrentState(Drawable drawable);
		void setHotspot(Drawable drawable,float x,float y);
		void setTint(Drawable drawable,int tint);
		void setHotspotBounds(Drawable drawable,int left,int top,int right,int bottom);
		void setTintList(Drawable drawable,ColorStateList tint);
		void applyTheme(Drawable drawable,Resources.Theme theme);
		void inflate(Drawable drawable,Resources resources,XmlPullParser parser,AttributeSet attrs,Resources.Theme theme) throws IOException,
				XmlPullParserException;
		void setTintMode(Drawable drawable,PorterDuff.Mode tintMode);
		void setAutoMirrored(Drawable drawable,boolean mirrored);
		boolean isAutoMirrored(Drawable drawable);
		boolean setLayoutDirection(Drawable drawable,int layoutDirection);
		boolean isAutoMirroredApi21(Drawable drawable);
		int getLayoutDirection(Drawable drawable);
		int getAlpha(Drawable drawable);
		Drawable wrap(Drawable drawable);
		ColorFilter getColorFilter(Drawable drawable);
	}
}
