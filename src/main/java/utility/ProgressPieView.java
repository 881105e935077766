package utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import app.callback.ProgressListener;

/**
 * Radial turn timer: a pie that fills over one turn's time and reports the percent to its
 * listener; finished when the time is up.
 */
public class ProgressPieView extends View {

    public static final long TURN_MS = 30000;
    private static final long TICK_MS = 100;

    private ProgressListener listener;
    private int userIndex;
    private int progress;
    private boolean running;
    private long startTime;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            int percent = (int) Math.min(100, (SystemClock.uptimeMillis() - startTime) * 100 / TURN_MS);
            if (percent != progress) {
                progress = percent;
                invalidate();
                if (listener != null) {
                    listener.onProgress(progress);
                }
            }
            if (progress >= 100) {
                running = false;
            } else {
                postDelayed(this, TICK_MS);
            }
        }
    };

    public ProgressPieView(Context context) {
        this(context, null);
    }

    public ProgressPieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    public void setUserIndex(int userIndex) {
        this.userIndex = userIndex;
    }

    public void start() {
        removeCallbacks(tick);
        progress = 0;
        running = true;
        startTime = SystemClock.uptimeMillis();
        setVisibility(VISIBLE);
        invalidate();
        postDelayed(tick, TICK_MS);
    }

    public void stop() {
        running = false;
        removeCallbacks(tick);
        progress = 0;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public boolean isFinished() {
        return progress >= 100;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress <= 0) {
            return;
        }
        oval.set(0, 0, getWidth(), getHeight());
        // Green while there is time, red in the last quarter.
        paint.setColor(progress < 75 ? Color.argb(160, 40, 200, 60) : Color.argb(160, 220, 40, 40));
        canvas.drawArc(oval, -90, 360f * progress / 100, true, paint);
    }
}
