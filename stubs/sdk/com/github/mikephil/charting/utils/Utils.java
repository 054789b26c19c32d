/*
 * Stand-in for MPAndroidChart's Utils (the library is not served by Maven Central): unit conversion
 * and drawing of (rotated, anchored) axis label text. Own code written from the app's calls.
 */
package com.github.mikephil.charting.utils;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;

public class Utils {

    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /** Width of the text in pixels with the paint's settings. */
    public static int calcTextWidth(Paint paint, String text) {
        return (int) paint.measureText(text);
    }

    /** Height of one line of text in pixels with the paint's settings. */
    public static float getLineHeight(Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return metrics.descent - metrics.ascent;
    }

    /**
     * Draws one line of text at (x, y), rotated by angleDegrees around that point. The anchor gives
     * which point of the text sits at (x, y), as fractions of its width and height: (0.5, 0) puts
     * the middle of the text's top edge there.
     */
    public static void drawXAxisValue(Canvas c, String text, float x, float y, Paint paint, MPPointF anchor, float angleDegrees) {
        Paint.Align originalAlign = paint.getTextAlign();
        paint.setTextAlign(Paint.Align.LEFT);
        float width = paint.measureText(text);
        float lineHeight = getLineHeight(paint);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float anchorX = anchor != null ? anchor.x : 0f;
        float anchorY = anchor != null ? anchor.y : 0f;
        float drawX = -anchorX * width;
        float drawY = -anchorY * lineHeight - metrics.ascent;
        c.save();
        c.translate(x, y);
        if (angleDegrees != 0f) {
            c.rotate(angleDegrees);
        }
        c.drawText(text, drawX, drawY, paint);
        c.restore();
        paint.setTextAlign(originalAlign);
    }
}
