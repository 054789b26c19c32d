/*
 * Stand-in for MPAndroidChart's XAxisRenderer (the library is not served by Maven Central): draws the
 * x-axis labels of a bar chart below its content. Subclasses change how one label is drawn by
 * overriding drawLabel. Own code written from the app's calls.
 */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class XAxisRenderer {
    protected ViewPortHandler mViewPortHandler;
    protected XAxis mXAxis;
    protected Transformer mTrans;
    protected Paint mAxisLabelPaint;

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        mViewPortHandler = viewPortHandler;
        mXAxis = xAxis;
        mTrans = trans;
        mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAxisLabelPaint.setColor(Color.BLACK);
    }

    public Paint getPaintAxisLabels() {
        return mAxisLabelPaint;
    }

    /** Draws one label per entry the chart put on the x axis, below the content rectangle. */
    public void renderAxisLabels(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) {
            return;
        }
        mAxisLabelPaint.setTextSize(Utils.convertDpToPixel(mXAxis.getTextSize()));
        mAxisLabelPaint.setColor(mXAxis.getTextColor());
        float angle = mXAxis.getLabelRotationAngle();
        MPPointF anchor;
        if (angle == 0f) {
            anchor = new MPPointF(0.5f, 0f);
        } else if (angle < 0f) {
            anchor = new MPPointF(1f, 0.5f);
        } else {
            anchor = new MPPointF(0f, 0.5f);
        }
        boolean top = mXAxis.getPosition() == XAxis.XAxisPosition.TOP;
        float y = top ? mViewPortHandler.contentTop() - Utils.convertDpToPixel(mXAxis.getYOffset()) - Utils.getLineHeight(mAxisLabelPaint)
                : mViewPortHandler.contentBottom() + Utils.convertDpToPixel(mXAxis.getYOffset());
        for (int i = 0; i < mXAxis.mEntries.length; i++) {
            float position = mXAxis.mCenteredEntries.length > i ? mXAxis.mCenteredEntries[i] : mXAxis.mEntries[i];
            float x = mTrans.getPixelX(position);
            if (x < mViewPortHandler.contentLeft() - 1f || x > mViewPortHandler.contentRight() + 1f) {
                continue;
            }
            String label = mXAxis.getFormattedLabel(mXAxis.mEntries[i]);
            if (label == null || label.isEmpty()) {
                continue;
            }
            drawLabel(c, label, x, y, anchor, angle);
        }
    }

    /**
     * Draws one label at (x, y); a label with line breaks is drawn one line under the other (below
     * in the label's own, possibly rotated, direction).
     */
    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
        String[] lines = formattedLabel.split("\n");
        float lineHeight = Utils.getLineHeight(mAxisLabelPaint);
        double angle = Math.toRadians(angleDegrees);
        float stepX = (float) (-Math.sin(angle) * lineHeight);
        float stepY = (float) (Math.cos(angle) * lineHeight);
        for (int i = 0; i < lines.length; i++) {
            Utils.drawXAxisValue(c, lines[i], x + i * stepX, y + i * stepY, mAxisLabelPaint, anchor, angleDegrees);
        }
    }
}
