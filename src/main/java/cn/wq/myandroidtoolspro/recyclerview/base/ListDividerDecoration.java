/*
 * Draws the theme's listDivider drawable below each laid-out child of a RecyclerView. The
 * constructor reads the drawable once, and onDraw places a copy at each child's bottom edge. The
 * divider spans the parent's width between its left and right padding and uses the drawable's
 * intrinsic height.
 */
package cn.wq.myandroidtoolspro.recyclerview.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ListDividerDecoration extends RecyclerView.ItemDecoration{

    private Drawable divider;
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    public ListDividerDecoration(Context context) {
        // Reads one attribute from the context's theme; index 0 is android.R.attr.listDivider in
        // ATTRS.
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();
    }


    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Runs in onDraw, so the dividers are painted before, and therefore under, the item views.
        super.onDraw(c, parent, state);
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        // Only children currently attached are visited, so dividers are drawn for visible rows
        // only.
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts below the child's bottom margin, not at its raw bottom edge.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
