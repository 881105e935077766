/*
 * Draws a pill-shaped horizontal scroll indicator: onDraw paints the full track, then a thumb
 * placed from the RecyclerView's horizontal scroll range, extent and offset. setRecyclerView
 * registers a listener that only invalidates, so each scroll triggers an onDraw that recomputes
 * the thumb.
 */
package custom_scrollbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Thin horizontal scroll indicator for a horizontal RecyclerView: a rounded track with a thumb whose length and
 * position follow the list's visible part.
 */
public class FastScroller extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private RecyclerView recyclerView;

    public FastScroller(Context context) {
        this(context, null);
    }

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.argb(90, 0, 0, 0));
        thumbPaint.setColor(Color.rgb(255, 204, 0));
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        if (recyclerView == null) {
            return;
        }
        int range = recyclerView.computeHorizontalScrollRange();
        int extent = recyclerView.computeHorizontalScrollExtent();
        int offset = recyclerView.computeHorizontalScrollOffset();
        // With no scrollable content the thumb fills the whole track; this also keeps range -
        // extent below from being zero.
        if (range <= 0 || extent >= range) {
            rect.set(0, 0, getWidth(), getHeight());
        } else {
            // Example: width 300, height 10, range 1000, extent 250 gives thumb max(10, 75) = 75;
            // the height floor keeps the thumb round on very long lists.
            float thumb = Math.max(getHeight(), getWidth() * extent / (float) range);
            // Continuing, offset 375 of the 750 scrollable gives left (300 - 75) * 0.5 = 112.5,
            // and offset 750 puts the thumb flush right.
            float left = (getWidth() - thumb) * offset / (float) (range - extent);
            rect.set(left, 0, left + thumb, getHeight());
        }
        canvas.drawRoundRect(rect, radius, radius, thumbPaint);
    }
}
