package utility;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose text is drawn with an outline (TextOutline).
 */
public class TextViewOutline extends TextView {

    private final TextOutline outline;

    public TextViewOutline(Context context) {
        this(context, null);
    }

    public TextViewOutline(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TextViewOutline(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        outline = new TextOutline(context);
    }

    public void setOutlineColor(int color) {
        outline.color = color;
        invalidate();
    }

    @Override
    public void invalidate() {
        // outline is null while the TextView constructor runs.
        if (outline == null || !outline.drawing) {
            super.invalidate();
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        outline.draw(this, new Runnable() {
            @Override
            public void run() {
                TextViewOutline.super.onDraw(canvas);
            }
        });
    }
}
