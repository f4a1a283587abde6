/*
 * Emulates relative compound drawables on a TextView by mapping start and end to left and right
 * according to the view's layout direction.
 */
package android.support.v4.widget;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

class TextViewCompatJbMr1 {
	
	/**
	 * In right-to-left layouts, start is placed on the right and end on the left.
	 */
	public static void setCompoundDrawablesRelative(TextView view , Drawable start, Drawable top, Drawable end, Drawable bottom){
		boolean rtl = view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
		// setCompoundDrawables uses each drawable's bounds as they are, so callers must set the
		// bounds first.
		view.setCompoundDrawables(rtl ? end : start , top, rtl ? start : end, bottom);
	}

}
