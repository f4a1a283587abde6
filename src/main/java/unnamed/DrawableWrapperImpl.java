/*
 * Forwards drawing, bounds, size, alpha and state to one wrapped drawable and relays that
 * drawable's callbacks outward. setTint, setTintList and setTintMode store the tint and call
 * updateTint, which sets a colour filter in the colour for the current state. onStateChange does
 * the same after passing the state on. The tint list and mode are the only state kept beside the
 * wrapped drawable.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Wraps a drawable so that it can be tinted where the platform can't: the tint is drawn as a
 * colour filter on the wrapped drawable, following the state.
 */
class DrawableWrapperImpl extends Drawable implements Drawable.Callback, DrawableWrapper {
	private final Drawable drawable;
	private ColorStateList tintList;
	/**
	 * SRC_IN paints the tint colour where the drawable is drawn, keeping its alpha shape.
	 */
	private PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;

	DrawableWrapperImpl(Drawable drawable) {
		this.drawable = drawable;
		// The wrapper registers as the inner drawable's callback, so that drawable's invalidate
		// and schedule requests reach this wrapper's own host.
		drawable.setCallback(this);
	}

	@Override
	public Drawable getWrappedDrawable() {
		return drawable;
	}

	@Override
	public void draw(Canvas canvas) {
		drawable.draw(canvas);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		// The inner drawable takes the same bounds, so it draws where the wrapper is placed.
		drawable.setBounds(bounds);
	}

	@Override
	public int getIntrinsicWidth() {
		return drawable.getIntrinsicWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return drawable.getIntrinsicHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		drawable.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		// A filter set here is replaced by the next updateTint, or cleared by it when no tint list
		// is set.
		drawable.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return drawable.getOpacity();
	}

	@Override
	public boolean isStateful() {
		// Stateful if either the tint or the inner drawable varies by state, so the host keeps
		// passing state changes.
		return (tintList != null && tintList.isStateful()) || drawable.isStateful();
	}

	@Override
	protected boolean onStateChange(int[] state) {
		// The inner state is updated first, then the tint. Either change returns true so the host
		// redraws.
		boolean changed = drawable.setState(state);
		return updateTint(state) || changed;
	}

	@Override
	public void setTint(int tint) {
		// A single colour becomes a list with that colour for every state.
		setTintList(ColorStateList.valueOf(tint));
	}

	@Override
	public void setTintList(ColorStateList tint) {
		tintList = tint;
		updateTint(getState());
	}

	@Override
	public void setTintMode(PorterDuff.Mode mode) {
		tintMode = mode;
		updateTint(getState());
	}

	private boolean updateTint(int[] state) {
		if (tintList == null) {
			// With no tint, any colour filter on the inner drawable is removed, including one set
			// through setColorFilter.
			drawable.clearColorFilter();
			return false;
		}
		// A state with no entry in the list falls back to the default colour. With {pressed: red,
		// default: grey}, an unpressed state gives grey.
		drawable.setColorFilter(tintList.getColorForState(state, tintList.getDefaultColor()), tintMode);
		invalidateSelf();
		// Returns true whenever a tint is set, even if the colour did not change.
		return true;
	}

	@Override
	public void invalidateDrawable(Drawable who) {
		// Redraw requests from the inner drawable are passed to this wrapper's own callback.
		invalidateSelf();
	}

	@Override
	public void scheduleDrawable(Drawable who, Runnable what, long when) {
		// Scheduled frames are passed on through this wrapper's own callback.
		scheduleSelf(what, when);
	}

	@Override
	public void unscheduleDrawable(Drawable who, Runnable what) {
		// Unscheduling is passed on the same way.
		unscheduleSelf(what);
	}
}
