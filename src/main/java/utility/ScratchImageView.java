package utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.dorlario.canasta.ScratchCardScreen;

/**
 * Scratch-off card. The image set on the view lies under a silver overlay that the user's finger
 * clears. The scratched share is kept on a coarse grid of cells, so the progress (0..1) handed to
 * the RevealListener does not depend on reading pixels back. reveal() clears the whole overlay and
 * reset() lays it again.
 */
public class ScratchImageView extends ImageView {

    public interface RevealListener {
        void onScratchStart(ScratchImageView view);

        void onRevealProgress(ScratchImageView view, float percent);
    }

    private static final int GRID = 10;

    private RevealListener revealListener;
    private Bitmap overlay;
    private Canvas overlayCanvas;
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final boolean[] scratched = new boolean[GRID * GRID];
    private int cardWidth, cardHeight;
    private boolean revealed;
    private float lastX, lastY;

    public ScratchImageView(Context context) {
        super(context);
        init();
    }

    public ScratchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScratchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setRevealListener(RevealListener listener) {
        this.revealListener = listener;
    }

    /** Sizes the overlay to the card before the view is laid out. */
    public void setCardSize(int width, int height) {
        if (width <= 0 || height <= 0 || (width == cardWidth && height == cardHeight && overlay != null)) {
            return;
        }
        cardWidth = width;
        cardHeight = height;
        layOverlay();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (cardWidth == 0 && w > 0 && h > 0) {
            cardWidth = w;
            cardHeight = h;
            layOverlay();
        }
    }

    private void layOverlay() {
        overlay = Bitmap.createBitmap(cardWidth, cardHeight, Bitmap.Config.ARGB_8888);
        overlayCanvas = new Canvas(overlay);
        overlayCanvas.drawColor(Color.rgb(176, 176, 184));
        erasePaint.setStrokeWidth(Math.min(cardWidth, cardHeight) / 5f);
        invalidate();
    }

    /** Clears the whole overlay and reports the card as fully scratched, once. */
    public void reveal() {
        if (revealed) {
            return;
        }
        revealed = true;
        for (int i = 0; i < scratched.length; i++) {
            scratched[i] = true;
        }
        invalidate();
        if (revealListener != null) {
            revealListener.onRevealProgress(this, 1f);
        }
    }

    /** Lays the overlay again for a new round. */
    public void reset() {
        revealed = false;
        for (int i = 0; i < scratched.length; i++) {
            scratched[i] = false;
        }
        if (cardWidth > 0 && cardHeight > 0) {
            layOverlay();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!revealed && overlay != null) {
            canvas.drawBitmap(overlay, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (revealed || !isEnabled() || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The payout only goes to the card the user is scratching.
                ScratchCardScreen.TAG = String.valueOf(getTag());
                if (revealListener != null) {
                    revealListener.onScratchStart(this);
                }
                lastX = x;
                lastY = y;
                scratch(x, y, x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                scratch(lastX, lastY, x, y);
                lastX = x;
                lastY = y;
                if (revealListener != null && !revealed) {
                    revealListener.onRevealProgress(this, getRevealProgress());
                }
                return true;
            default:
                return true;
        }
    }

    /** Erases the stroke from (x0,y0) to (x1,y1), in view coordinates, and marks the cells it covers. */
    private void scratch(float x0, float y0, float x1, float y1) {
        float sx = cardWidth > 0 ? (float) cardWidth / getWidth() : 1f;
        float sy = cardHeight > 0 ? (float) cardHeight / getHeight() : 1f;
        if (overlayCanvas != null) {
            overlayCanvas.drawLine(x0 * sx, y0 * sy, x1 * sx, y1 * sy, erasePaint);
        }
        float radius = Math.min(getWidth(), getHeight()) / 10f;
        float length = (float) Math.hypot(x1 - x0, y1 - y0);
        int steps = Math.max(1, (int) (length / radius));
        float cellW = (float) getWidth() / GRID, cellH = (float) getHeight() / GRID;
        for (int s = 0; s <= steps; s++) {
            float px = x0 + (x1 - x0) * s / steps, py = y0 + (y1 - y0) * s / steps;
            for (int r = 0; r < GRID; r++) {
                for (int c = 0; c < GRID; c++) {
                    float cx = (c + 0.5f) * cellW, cy = (r + 0.5f) * cellH;
                    if (Math.abs(cx - px) <= radius + cellW / 2 && Math.abs(cy - py) <= radius + cellH / 2) {
                        scratched[r * GRID + c] = true;
                    }
                }
            }
        }
        invalidate();
    }

    /** Share of the card scratched so far, 0..1. */
    private float getRevealProgress() {
        int count = 0;
        for (boolean b : scratched) {
            if (b) {
                count++;
            }
        }
        return (float) count / scratched.length;
    }
}
