/*
 * Maps wheel item i to the number minValue + i and draws it with one shared Paint. WheelView asks
 * it for the count, the starting item, the item size used when measuring, and the drawing of each
 * visible item. All values are fixed at construction, so a new starting value needs a new adapter.
 */
package net.teldalix.did.otp_auth.wheel_gui.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Draws the numbers minValue..maxValue (item 0 is minValue) centred, in the given text size (px)
 * and colour. The colour may come with or without '#', e.g. "ff000000".
 */
public class TokenWheelAdapter {

    private final int minValue;
    private final int maxValue;
    private final int currentValue;
    private final Paint paint;

    /**
     * currentValue is the value a wheel shows when it gets this adapter.
     */
    public TokenWheelAdapter(Context context, int minValue, int maxValue, int currentValue, int textSize, String textColor) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.currentValue = currentValue;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);
        // Color.parseColor requires the leading '#', so one is added when it is missing, and an
        // unknown colour string makes it throw IllegalArgumentException.
        paint.setColor(Color.parseColor(textColor.startsWith("#") ? textColor : "#" + textColor));
    }

    public int getItemsCount() {
        // Inclusive range, e.g. 0..9 gives 10 items.
        return maxValue - minValue + 1;
    }

    public int getCurrentItem() {
        // E.g. values 1..9 with current value 4 give item 3.
        return currentValue - minValue;
    }

    /**
     * Width and height of the widest item, in px.
     */
    public int getItemWidth() {
        // Rounded up so the item is never narrower than the text of maxValue.
        return (int) Math.ceil(paint.measureText(String.valueOf(maxValue)));
    }

    public int getItemHeight() {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Ascent is negative, so descent minus ascent is the full font height, e.g. ascent -28 and
        // descent 7 give 35.
        return (int) Math.ceil(metrics.descent - metrics.ascent);
    }

    /**
     * Draws item index with its vertical centre at centerY.
     */
    public void drawItem(Canvas canvas, int index, float centerX, float centerY) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Text is drawn from its baseline, and shifting by half of ascent plus descent centres the
        // glyphs on centerY, e.g. ascent -28 and descent 7 put the baseline 10.5 below centerY.
        float baseline = centerY - (metrics.ascent + metrics.descent) / 2;
        canvas.drawText(String.valueOf(minValue + index), centerX, baseline, paint);
    }
}
