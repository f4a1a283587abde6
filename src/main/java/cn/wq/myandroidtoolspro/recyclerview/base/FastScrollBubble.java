/*
 * Draws the section-name popup beside the fast-scroll thumb and fades it in and out. setText
 * measures the label, and computeDirtyRect then sizes the bubble around that label and places it
 * next to the thumb, returning the old and new area to invalidate. draw paints a rounded shape at
 * the current alpha, and alpha is driven by the "alpha" animator that setShown starts. A bubble is
 * visible only while alpha is above zero and the text is non-empty, so computeDirtyRect and draw
 * both need setText to have run with a non-empty label.
 */
package cn.wq.myandroidtoolspro.recyclerview.base;

import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;

/**
 * The bubble class for the fast scroller.  Handles positioning and updating the text on the
 * scrolling bubble.
 */
public class FastScrollBubble {

    private Resources resources;
    private RecyclerListView listView;

    private Paint backgroundPaint;
    private Paint textPaint;

    private Path path = new Path();
    private String text;
    /**
     * Half of size, so the rounded corners form full half-circles at the bubble's height.
     */
    private int radius;
    private RectF roundRect = new RectF();
    /**
     * Reused on each computeDirtyRect call to avoid allocating; it holds the union of the previous
     * and current bounds.
     */
    private Rect dirtyRect = new Rect();
    /**
     * bounds shifted to 0,0, used for the path after the canvas has been translated to the
     * bubble's top-left.
     */
    private Rect boundsAtOrigin = new Rect();
    /**
     * Bubble rectangle in list coordinates, set by computeDirtyRect and empty while hidden;
     * setAlpha and the colour setters invalidate only this area.
     */
    private Rect bounds = new Rect();
    /**
     * Label size from setText; its width is replaced by the measured advance, not the glyph ink
     * width.
     */
    private Rect textBounds = new Rect();
    private int size;
    private boolean shown;
    private float alpha = 1f;
    private ObjectAnimator alphaAnimator;

    public FastScrollBubble(Resources resources, RecyclerListView listView) {
        this.resources = resources;
        this.listView = listView;
        // 88dp square bubble; for example at density 2 size is 176px and radius 88px.
        this.size = FastScroller.dpToPx(this.resources, 88);
        this.radius = size / 2;

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Starts transparent; draw sets the real alpha on every frame from the alpha field.
        textPaint.setAlpha(0);
        textPaint.setTextSize(FastScroller.dpToPx(this.resources, 56));
    }


    /**
     * Computes the dirty rect resulting from the bubble positioning and text update.
     * @param parent the parent of the bubble
     * @param scrollY the current y offset of the scroller
     * @return the dirty bubble bounds
     */
    public Rect computeDirtyRect(RecyclerListView parent, int scrollY) {

        // Starts from the previous bounds so that the area the bubble leaves is repainted too.
        dirtyRect.set(bounds);
        if (shouldShow()) {
            int margin = parent.getScrollBarWidth();
            // Vertical padding that centres the text, reused as the horizontal padding on each
            // side.
            int paddingV = (size - textBounds.height()) / 2;
            // Never narrower than a square. For example, with size 176, text height 80 and text
            // width 100, paddingV is 48 and the width is max(176, 196) = 196.
            int newWidth = Math.max(size, 2 * paddingV + textBounds.width());
            // In RTL the bubble sits near the left edge, otherwise near the right edge, in both
            // cases two scrollbar widths in from that edge.
            if (FastScroller.isRtl(resources)) {
                bounds.left = parent.getScrollBarWidth() * 2;
                bounds.right = bounds.left + newWidth;
            } else {
                bounds.right = parent.getWidth() - (parent.getScrollBarWidth() * 2);
                bounds.left = bounds.right - newWidth;
            }

            // Puts the bubble's bottom at the middle of the thumb whose top is scrollY, so the
            // bubble rises above the thumb.
            bounds.top = scrollY - size + (parent.getScrollBarThumbHeight() / 2);
            // Clamps the top into [margin, height - margin - size] so the whole bubble stays
            // inside the list.
            bounds.top = Math.max(margin, Math.min(bounds.top, parent.getHeight() - margin - size));
            bounds.bottom = bounds.top + size;
        } else {
            bounds.setEmpty();
        }
        dirtyRect.union(bounds);
        return dirtyRect;
    }

    /**
     * Read by the "alpha" animator for its start value.
     */
    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float a) {
        alpha = a;
        listView.invalidate(bounds);
    }

    public void setBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        listView.invalidate(bounds);
    }

    public void draw(Canvas canvas) {
        if (shouldShow()) {
            // Saves the matrix so that the translate below is undone by restoreToCount.
            final int restoreCount = canvas.save(Canvas.MATRIX_SAVE_FLAG);
            canvas.translate(bounds.left, bounds.top);
            boundsAtOrigin.set(bounds);
            boundsAtOrigin.offsetTo(0, 0);

            // Draw the background
            path.reset();
            // Corner radii in the order top-left, top-right, bottom-right, bottom-left, as x,y
            // pairs.
            float[] radii;
            roundRect.set(boundsAtOrigin);
            if (FastScroller.isRtl(resources)) {
                // In RTL the bottom-left corner stays square; in LTR the bottom-right corner does.
                // That square corner is the one nearest the scrollbar.
                radii = new float[]{radius, radius, radius, radius, radius, radius, 0, 0};
            } else {
                radii = new float[]{radius, radius, radius, radius, 0, 0, radius, radius};
            }
            path.addRoundRect(roundRect, radii, Path.Direction.CW);

            // Maps alpha 0..1 to a paint alpha of 0..255, for example 0.5 gives 127 after
            // truncation.
            final int alphaInt = (int)(255 * alpha);
            backgroundPaint.setAlpha(alphaInt);
            textPaint.setAlpha(alphaInt);
            canvas.drawPath(path, backgroundPaint);
            // Centres the text horizontally. The y coordinate is the baseline at the bottom of the
            // vertically centred text box.
            canvas.drawText(text, (bounds.width() - textBounds.width()) / 2,
                    bounds.height() - ((bounds.height() - textBounds.height()) / 2), textPaint);
            canvas.restoreToCount(restoreCount);
        }
    }

    /**
     * Sets the fastscroller section text.
     */
    public void setText(String sectionText) {
        // Re-measures only when the label changes. sectionText must be non-null because equals is
        // called on it.
        if (!sectionText.equals(text)) {
            text = sectionText;
            textPaint.getTextBounds(sectionText, 0, sectionText.length(), textBounds);
            // Width becomes the advance width from measureText, so computeDirtyRect and the
            // x-centring in draw use the full text advance.
            textBounds.right = (int) (textBounds.left + textPaint.measureText(sectionText));
        }
    }

    /**
     * Sets whether the bubble should show.
     */
    public void setShown(boolean show) {
        if (shown != show) {
            shown = show;

            // ObjectAnimator needs API 11. Older devices jump straight to the final alpha.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (alphaAnimator != null) {
                    // Cancels a running fade so that two animators do not drive alpha at the same
                    // time.
                    alphaAnimator.cancel();
                }
                // Only an end value is given, so the animator starts from getAlpha and a reversed
                // fade continues from the current opacity.
                alphaAnimator = ObjectAnimator.ofFloat(this,
                        "alpha", !show ? 0f : 1f);
                alphaAnimator.setDuration(show ? 200 : 150);
                alphaAnimator.start();
            } else {
                setAlpha(!show ? 0f : 1f);
            }
        }
    }

    /**
     * @return Whether the bubble will show based on the current text to be shown and the current
     *         animation state.
     */
    public boolean shouldShow() {
        // During a fade-out this stays true until alpha reaches 0, so the bubble keeps drawing
        // while it fades.
        return (alpha > 0f) && (!TextUtils.isEmpty(text));
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        listView.invalidate(bounds);
    }
}
