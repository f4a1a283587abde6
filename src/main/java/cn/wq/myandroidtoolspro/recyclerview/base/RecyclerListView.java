/*
 * Extends RecyclerView with an optional empty view and a FastScroller drawn over the list. An
 * adapter observer turns the empty view on and off. Every scroll and layout recomputes the thumb
 * position from the vertical scroll offset, and draw paints the thumb after the rows. Each touch
 * event goes to the scroller first, and while it reports dragging the list does not handle the
 * event. getSectionName maps a drag fraction to a row and requires a LinearLayoutManager.
 */
package cn.wq.myandroidtoolspro.recyclerview.base;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A RecyclerView with an empty view, shown while the adapter has no rows, and a FastScroller whose
 * thumb follows the scroll and can be dragged.
 */
public class RecyclerListView extends RecyclerView {
    private View emptyView;
    private FastScroller fastScroller;
    private int downX;
    private int downY;
    private int lastY;

    /**
     * One observer instance is reused so setAdapter can unregister it from the old adapter. Only
     * change, insert and remove callbacks refresh the empty view, since moves leave the item count
     * unchanged.
     */
    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public RecyclerListView(Context context) {
        this(context, null);
    }

    public RecyclerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fastScroller = new FastScroller(context, this, attrs);
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Unregistering before the swap stops the old adapter from toggling the empty view later.
        Adapter old = getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            Adapter adapter = getAdapter();
            // With no adapter the empty view stays hidden; it shows only when an adapter is set
            // and has zero items.
            emptyView.setVisibility(adapter != null && adapter.getItemCount() == 0 ? VISIBLE : GONE);
        }
    }

    public int getScrollBarWidth() {
        return fastScroller.getThumbWidth();
    }

    public int getScrollBarThumbHeight() {
        return fastScroller.getThumbHeight();
    }

    /**
     * Scrolls to the row at this fraction of the list and names it by its number.
     */
    public String getSectionName(float fraction) {
        Adapter adapter = getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return "";
        }
        // Clamped so that a fraction of 1.0 lands on the last row: with 50 items, 1.0 gives 50,
        // which is cut to 49 and shown as "50". The cast below throws ClassCastException unless
        // the layout manager is a LinearLayoutManager.
        int position = Math.min((int) (fraction * adapter.getItemCount()), adapter.getItemCount() - 1);
        ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
        return String.valueOf(position + 1);
    }

    private void updateThumb() {
        int range = computeVerticalScrollRange() - computeVerticalScrollExtent();
        // A list that fits on screen has no scroll range, and (-1, -1) is passed to the scroller
        // in that case.
        if (range <= 0) {
            fastScroller.setPosition(-1, -1);
            return;
        }
        float fraction = computeVerticalScrollOffset() / (float) range;
        // In right-to-left layouts the thumb sits at x 0; otherwise it is flush with the right
        // edge.
        int x = FastScroller.isRtl(getResources()) ? 0 : getWidth() - fastScroller.getThumbWidth();
        // Example: an offset of 300 in a range of 600 gives 0.5, so on a 1000 px view with a 100
        // px thumb the thumb's top sits at y 450.
        fastScroller.setPosition(x, (int) (fraction * (getHeight() - fastScroller.getThumbHeight())));
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        updateThumb();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateThumb();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        fastScroller.draw(canvas);
    }

    private boolean handleTouch(MotionEvent event) {
        int y = (int) event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = (int) event.getX();
            downY = y;
            // lastY is reset on the down event so that the first move's delta starts from the
            // touch point.
            lastY = y;
        }
        fastScroller.onTouchEvent(event, downX, downY, lastY);
        lastY = y;
        return fastScroller.isDragging();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true while the scroller is dragging takes the gesture away from the child
        // views.
        return handleTouch(event) || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return handleTouch(event) || super.onTouchEvent(event);
    }
}
