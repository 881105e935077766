package utility;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.TextView;

/**
 * The outline TextViewOutline and RadioButtonOutline draw: the text is drawn once stroked in the
 * outline colour, then filled in its own colour on top.
 */
final class TextOutline {

    int color = Color.BLACK;
    private final float width;
    /** Set while drawing: setTextColor() in onDraw() would otherwise ask for another draw, endlessly. */
    boolean drawing;

    TextOutline(Context context) {
        width = 3 * context.getResources().getDisplayMetrics().density;
    }

    /** superDraw runs the view's own onDraw(canvas), once per pass. */
    void draw(TextView view, Runnable superDraw) {
        ColorStateList textColors = view.getTextColors();
        Paint paint = view.getPaint();
        drawing = true;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(width);
        view.setTextColor(color);
        superDraw.run();
        paint.setStyle(Paint.Style.FILL);
        view.setTextColor(textColors);
        drawing = false;
        superDraw.run();
    }
}
