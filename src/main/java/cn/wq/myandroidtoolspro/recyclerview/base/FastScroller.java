/*
 * Draws a vertical track and thumb on a RecyclerListView, slides them off screen after an idle
 * delay, and handles dragging of the thumb. The caller places the thumb with setPosition and
 * forwards touches to onTouchEvent. offset.x is the horizontal slide that the show animation and
 * hideRunnable animate through the "offsetX" property. Each scroll calls show, which slides the
 * thumb back to offset 0 and restarts the hide timer. While the thumb is dragged, the touch
 * position becomes a fraction of the scrollable height, the list maps that fraction to a section
 * name, and the name goes to the FastScrollBubble.
 */
package cn.wq.myandroidtoolspro.recyclerview.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import cn.wq.myandroidtoolspro.R;

import unnamed.HideInterpolator;
import unnamed.ShowInterpolator;

public class FastScroller {
    // The bubble and handle states
    public Point position = new Point(-1, -1);
    /**
     * position is the thumb's top-left in list coordinates; -1 means not placed yet, and draw then
     * paints nothing. offset translates the track, thumb and invalidated strip.
     */
    public Point offset = new Point(0, 0);

    private RecyclerListView recyclerView;

    private FastScrollBubble bubble;
    private Paint thumbPaint;
    private Paint trackPaint;
    private boolean dragging;
    private Rect hitRect = new Rect();
    private Rect dirtyRect = new Rect();
    private Rect newRect = new Rect();
    /**
     * Distance from the thumb's top to the finger, so the thumb keeps its grip point during a drag
     * instead of jumping.
     */
    private int dragOffset;

    // The scroller sizing
    private int thumbHeight;
    private int thumbWidth;
    /**
     * Negative inset, so Rect.inset grows the touch area by 24dp on every side of the thumb.
     */
    private int hitInset;

    // The scroller animation state
    private Animator offsetAnimator;
    /**
     * Package-private flag that show sets while its slide-in animation runs.
     */
    boolean showing;
    private int autoHideDelay = 1500;
    private boolean autoHide = true;

    // The scroller runnables
    private final Runnable hideRunnable = new Runnable() {
        // Does nothing while a drag is in progress. Otherwise it slides the thumb one thumb width
        // out: right in LTR, left in RTL.
        @Override
        public void run() {
            if (!dragging) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (offsetAnimator != null) {
                        offsetAnimator.cancel();
                    }
                    offsetAnimator = ObjectAnimator.ofInt(FastScroller.this, "offsetX",
                            (FastScroller.isRtl(recyclerView.getResources()) ? -1 : 1) * thumbWidth);
                    offsetAnimator.setInterpolator(new HideInterpolator());
                    offsetAnimator.setDuration(200);
                    offsetAnimator.start();
                } else {
                    setOffsetX((FastScroller.isRtl(recyclerView.getResources()) ? -1 : 1) * thumbWidth);
                }
            }
        }
    };

    public static int dpToPx(Resources res, float dp) {
        // Truncates toward zero, for example 8dp at density 1.5 gives 12px and 88dp at 2.625 gives
        // 231px.
        return (int) (dp * res.getDisplayMetrics().density);
    }

    public FastScroller(Context context, RecyclerListView listView, AttributeSet attrs) {
        Resources resources = context.getResources();
        recyclerView = listView;
        bubble = new FastScrollBubble(resources, listView);
        thumbHeight = dpToPx(resources, 48f);
        thumbWidth = dpToPx(resources, 8f);
        hitInset = dpToPx(resources, -24f);

        // The thumb and track views
        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Read the attributes
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.FastScrollRecyclerView, 0, 0);
        // The finally block recycles the TypedArray even if reading an attribute throws.
        try {
            autoHide = ta.getBoolean(R.styleable.FastScrollRecyclerView_fastScrollAutoHide, true);
            autoHideDelay = ta.getInteger(R.styleable.FastScrollRecyclerView_fastScrollAutoHideDelay, 1500);

            // Colors
            int colorTrack = ta.getColor(R.styleable.FastScrollRecyclerView_fastScrollTrackColor, 0x1f000000);
            int colorThumb = ta.getColor(R.styleable.FastScrollRecyclerView_fastScrollThumbColor, Color.BLACK);
            int colorPopup = ta.getColor(R.styleable.FastScrollRecyclerView_fastScrollPopupBgColor, Color.BLACK);
            int colorText = ta.getColor(R.styleable.FastScrollRecyclerView_fastScrollPopupTextColor, Color.WHITE);
            trackPaint.setColor(colorTrack);
            thumbPaint.setColor(colorThumb);
            bubble.setBackgroundColor(colorPopup);
            bubble.setTextColor(colorText);
        } finally {
            ta.recycle();
        }

        // Any scroll brings the scroller back in and restarts the hide delay.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                show();
            }
        });
        // Hides the scroller after the first delay even if the list is never scrolled.
        if (autoHide) {
            scheduleAutoHide();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static boolean isRtl(Resources res) {
        // Returns false below API 17, where Configuration.getLayoutDirection does not exist.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                (res.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);
    }

    private boolean isTouchInThumb(int x, int y) {
        // Hit testing uses position only and ignores offset, so it checks where the thumb sits
        // when fully shown.
        hitRect.set(position.x, position.y,
                position.x + thumbWidth,
                position.y + thumbHeight
        );
        hitRect.inset(hitInset, hitInset);
        return hitRect.contains(x, y);
    }

    public int getThumbHeight() {
        return thumbHeight;
    }

    /**
     * Read by the "offsetX" animators for their start value.
     */
    public int getOffsetX() {
        return offset.x;
    }

    public void setOffsetX(int offsetX) {
        setOffset(offsetX, offset.y);
    }

    /**
     * 设置拇指的位置
     */
    public void setPosition(int x, int y) {
        if ((position.x != x) || (position.y != y)) {
            // Old column: the full-height strip of thumb width at the current x, including the
            // offset.
            dirtyRect.set(position.x + offset.x, offset.y, position.x + offset.x + thumbWidth,
                    recyclerView.getHeight() + offset.y
            );

            position.set(x, y);
            newRect.set(position.x + offset.x, offset.y, position.x + offset.x + thumbWidth,
                    recyclerView.getHeight() + offset.y
            );
            // Invalidates the old and new strips together, so the thumb is erased at its old place
            // and drawn at the new one in one pass.
            dirtyRect.union(newRect);
            recyclerView.invalidate(dirtyRect);
        }
    }

    /**
     * 绘制拇指
     */
    public void draw(Canvas canvas) {
        // Skips drawing until setPosition has given non-negative coordinates.
        if (!(position.x < 0 || position.y < 0)) {
            // Draw the scroller track
            canvas.drawRect(
                    position.x + offset.x, thumbHeight / 2 + offset.y,
                    position.x + offset.x + thumbWidth, recyclerView.getHeight() + offset.y - thumbHeight / 2,
                    trackPaint);
            // Draw the scroller handle
            canvas.drawRect(
                    position.x + offset.x, position.y + offset.y,
                    position.x + offset.x + thumbWidth, position.y + offset.y + thumbHeight,
                    thumbPaint);

            // Draw the popup
            bubble.draw(canvas);
        }
    }

    /**
     * 处理滑动拇指时动作的执行
     */
    public void onTouchEvent(MotionEvent event, int downX, int downY, int lastY) {
        final ViewConfiguration config = ViewConfiguration.get(recyclerView.getContext());
        int action = event.getAction();
        int y;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (isTouchInThumb(downX, downY)) {
                    // A down outside the thumb leaves dragOffset at its previous value; UP and
                    // CANCEL reset it to 0.
                    dragOffset = downY - position.y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragOffset = 0;
                if (dragging) {
                    dragging = false;
                    bubble.setShown(false);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                y = (int) event.getY();
                // A drag starts only when the down landed in the enlarged thumb area and the
                // finger has moved more than the system touch slop.
                if (!dragging && isTouchInThumb(downX, downY) && Math.abs(y - downY) > config.getScaledTouchSlop()) {
                    // Stops parent views from taking over the gesture once the drag has begun.
                    recyclerView.getParent().requestDisallowInterceptTouchEvent(true);
                    dragging = true;
                    // Adjusts the grip offset by the movement between the down point and the last
                    // reported y.
                    dragOffset += lastY - downY;
                    bubble.setShown(true);
                }
                if (dragging) {
                    // Update the position
                    int top = 0;
                    int bottom = recyclerView.getHeight() - thumbHeight;
                    // Clamps the thumb top to [0, height - thumbHeight]. For example, with height
                    // 1000 and thumb 96, bottom is 904 and a boundedY of 452 gives fraction 0.5
                    // below.
                    float boundedY = (float) Math.max(top, Math.min(bottom, y - dragOffset));

                    // Update the fastscroller section name at this touch position
                    String sectionName = recyclerView.getSectionName((boundedY - top) / (bottom - top));
                    bubble.setText(sectionName);
                    // An empty section name hides the bubble.
                    bubble.setShown(sectionName.length() != 0);
                    // Positions the bubble from the thumb's current position.y and repaints the
                    // old and new bubble areas.
                    recyclerView.invalidate(bubble.computeDirtyRect(recyclerView, position.y));
                }
                break;
        }
    }

    public int getThumbWidth() {
        return thumbWidth;
    }

    /**
     * 设置滚动条离右边边缘的距离
     */
    public void setOffset(int offsetX, int offsetY) {
        // The same strip invalidation as setPosition, but for a change of offset; calls that do
        // not change the offset do nothing.
        if ((offset.x != offsetX) || (offset.y != offsetY)) {
            dirtyRect.set(position.x + offset.x, offset.y, position.x + offset.x + thumbWidth,
                    recyclerView.getHeight() + offset.y
            );

            offset.set(offsetX, offsetY);
            newRect.set(position.x + offset.x, offset.y, position.x + offset.x + thumbWidth,
                    recyclerView.getHeight() + offset.y
            );
            dirtyRect.union(newRect);
            recyclerView.invalidate(dirtyRect);
        }
    }

    /**
     * 显示滚动条
     */
    public void show() {
        // On API 17+, showing is true while the show animation runs and is cleared when it ends or
        // is cancelled. Meanwhile, further show calls only restart the hide timer.
        if (!showing) {
            // Slides to offset 0 over 150ms. Older devices snap to 0 at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (offsetAnimator != null) {
                    offsetAnimator.cancel();
                }
                offsetAnimator = ObjectAnimator.ofInt(this, "offsetX", 0);
                offsetAnimator.setInterpolator(new ShowInterpolator());
                offsetAnimator.setDuration(150);
                offsetAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        showing = false;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        showing = false;
                    }
                });
                showing = true;
                offsetAnimator.start();
            } else {
                setOffsetX(0);
            }
        }

        // Each call restarts the delay, so the scroller hides only autoHideDelay ms after the last
        // call. When auto-hide is off, any pending hide is removed.
        if (autoHide) {
            scheduleAutoHide();
        } else {
            cancelAutoHide();
        }
    }

    /**
     * @return 是否正在拖动
     */
    public boolean isDragging() {
        return dragging;
    }

    /**
     * 延时后自动隐藏滚动条
     */
    protected void scheduleAutoHide() {
        if (recyclerView != null) {
            // Removes any pending hide first, so at most one hideRunnable is queued.
            cancelAutoHide();
            recyclerView.postDelayed(hideRunnable, autoHideDelay);
        }
    }

    /**
     * 移除自动隐藏滚动条
     */
    protected void cancelAutoHide() {
        if (recyclerView != null) {
            recyclerView.removeCallbacks(hideRunnable);
        }
    }
}
