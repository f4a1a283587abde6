/*
 * Wraps each OverScroller call in a static method so callers can hold the scroller as an untyped
 * Object. A caller makes one with createScroller and starts motion with startScroll, fling or
 * springBack. It then calls computeScrollOffset once per frame and reads getCurrX and getCurrY
 * until that returns false. abortAnimation stops motion early, and getFinalX and getFinalY give
 * where the current motion will end.
 */
package android.support.v4.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

/**
 * Static helpers that take the scroller as a plain Object and cast it to OverScroller. Any Object
 * passed in must come from the factory below, or the cast throws ClassCastException.
 */
class ScrollerCompatGingerbread {
	
	/**
	 * A null interpolator falls back to the platform's default OverScroller constructor.
	 */
	public static Object createScroller(Context context , Interpolator interpolator){
		return (interpolator != null)?
				new OverScroller(context, interpolator) :
					new OverScroller(context);
	}
	/**
	 * Uses the platform's default duration; the overload below takes the duration in milliseconds.
	 */
	public static void startScroll(Object scroller ,int startX, int startY, int dx, int dy){
		((OverScroller)scroller).startScroll(startX, startY, dx, dy);
	}
	public static void startScroll(Object scroller ,int startX, int startY, int dx, int dy, int duration){
		((OverScroller)scroller).startScroll(startX, startY, dx, dy , duration);
	}
	
	/**
	 * With no overscroll distances the fling stops at the min and max bounds.
	 */
	public static void fling(Object scroller ,int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY){
		((OverScroller)scroller).fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
	}
	
	/**
	 * overX and overY let the fling run past the bounds by that many pixels before it springs
	 * back.
	 */
	public static void fling(Object scroller ,int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY , int overX , int overY){
		((OverScroller)scroller).fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY , overX , overY);
	}
	
	public static boolean isFinished(Object scroller){
		return ((OverScroller)scroller).isFinished();
	}
	
	/**
	 * Returns true when the start point lies outside the range and a spring-back animation was
	 * started; false means the position is already in range and nothing moves.
	 */
	public static boolean springBack(Object scroller ,int startX, int startY, int minX, int maxX, int minY, int maxY){
		return ((OverScroller)scroller).springBack(startX, startY, minX, maxX, minY, maxY);
	}
	
	public static int getCurrX(Object scroller){
		return ((OverScroller)scroller).getCurrX();
	}
	/**
	 * Returns false once the animation has ended. Call it each frame before reading the current X
	 * or Y.
	 */
	public static boolean computeScrollOffset(Object scroller){
		return ((OverScroller)scroller).computeScrollOffset();
	}
	public static int getCurrY(Object scroller){
		return ((OverScroller)scroller).getCurrY();
	}
	public static void abortAnimation(Object scroller){
		((OverScroller)scroller).abortAnimation();
	}
	public static int getFinalX(Object scroller){
		return ((OverScroller)scroller).getFinalX();
	}
	public static int getFinalY(Object scroller){
		return ((OverScroller)scroller).getFinalY();
	}
	
}
