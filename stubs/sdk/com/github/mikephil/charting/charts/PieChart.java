/*
 * Stand-in for MPAndroidChart's PieChart (the library is not served by Maven Central): a view that
 * keeps its pie data and settings and draws them plainly - the slices in their colours over
 * maxAngle degrees from rotationAngle, the transparent circle, the hole and the centre text (with
 * its spans), entry labels/values when asked, legend and description. No touch or rotation
 * gestures. Own code written from the app's calls.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.Utils;

import java.util.Locale;

/**
 * Draws the pie in one pass of onDraw: it fits a square inside padding, extra offsets, legend
 * height and selection shift, then draws in order the slices, the transparent ring and hole, the
 * entry labels and values, the centre text, the legend and the description. The slices and the
 * labels each restart from mRotationAngle and advance by the same sweep of mMaxAngle times |value|
 * over the sum, so the labels land on the middle of their slices.
 */
public class PieChart extends Chart<PieData> {
    private boolean mUsePercentValues = false;
    private CharSequence mCenterText = "";
    private boolean mDrawCenterText = true;
    private float mCenterTextSize = 12f;
    private int mCenterTextColor = Color.BLACK;
    private Typeface mCenterTextTypeface;
    private boolean mDrawHole = true;
    private int mHoleColor = Color.WHITE;
    private float mHoleRadiusPercent = 50f;
    private int mTransparentCircleColor = Color.WHITE;
    private int mTransparentCircleAlpha = 100;
    private float mTransparentCircleRadiusPercent = 55f;
    private float mRotationAngle = 270f;
    private float mMaxAngle = 360f;
    private boolean mRotationEnabled = true;
    private boolean mDrawSlicesUnderHole = false;
    private boolean mDrawEntryLabels = true;
    private int mEntryLabelColor = Color.WHITE;
    private float mEntryLabelTextSize = 13f;
    private final Paint mSlicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mCenterTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Values are shown as percentages of the total instead of as they are. */
    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public boolean isUsePercentValuesEnabled() {
        return mUsePercentValues;
    }

    public void setCenterText(CharSequence text) {
        mCenterText = text == null ? "" : text;
        invalidate();
    }

    public CharSequence getCenterText() {
        return mCenterText;
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    /** Size (dp) of centre text without its own size span. */
    public void setCenterTextSize(float sizeDp) {
        mCenterTextSize = sizeDp;
    }

    public float getCenterTextSize() {
        return mCenterTextSize;
    }

    public void setCenterTextColor(int color) {
        mCenterTextColor = color;
    }

    public void setCenterTextTypeface(Typeface typeface) {
        mCenterTextTypeface = typeface;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
    }

    /** Hole radius in percent of the pie radius. */
    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
    }

    public float getHoleRadius() {
        return mHoleRadiusPercent;
    }

    public void setTransparentCircleColor(int color) {
        mTransparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        mTransparentCircleAlpha = alpha;
    }

    /** Radius of the half-transparent ring around the hole, in percent of the pie radius. */
    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadiusPercent = percent;
    }

    public float getTransparentCircleRadius() {
        return mTransparentCircleRadiusPercent;
    }

    /** Angle (degrees, clockwise from 3 o'clock) where the first slice starts. */
    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
    }

    public float getRotationAngle() {
        return mRotationAngle;
    }

    /** Degrees the whole pie covers (360 = full circle). */
    public void setMaxAngle(float maxAngle) {
        mMaxAngle = Math.max(90f, Math.min(maxAngle, 360f));
    }

    public float getMaxAngle() {
        return mMaxAngle;
    }

    public void setRotationEnabled(boolean enabled) {
        // Only stored here; this stub handles no touch, whereas in the library an enabled chart
        // lets the user spin the pie by dragging.
        mRotationEnabled = enabled;
    }

    public boolean isRotationEnabled() {
        return mRotationEnabled;
    }

    public void setDrawSlicesUnderHole(boolean enabled) {
        // Only stored; onDraw never reads it, unlike the library, where this setting changes how
        // the slices are drawn under the hole.
        mDrawSlicesUnderHole = enabled;
    }

    public void setEntryLabelColor(int color) {
        mEntryLabelColor = color;
    }

    /** Entry label size in dp. */
    public void setEntryLabelTextSize(float sizeDp) {
        mEntryLabelTextSize = sizeDp;
    }

    public void setDrawEntryLabels(boolean enabled) {
        mDrawEntryLabels = enabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mViewPortHandler.setChartDimens(getWidth(), getHeight());
        if (mData == null) {
            drawNoData(canvas);
            return;
        }
        float legendHeight = getLegendHeight();
        float left = getPaddingLeft() + Utils.convertDpToPixel(mExtraLeftOffset);
        float top = getPaddingTop() + Utils.convertDpToPixel(mExtraTopOffset);
        float right = getWidth() - getPaddingRight() - Utils.convertDpToPixel(mExtraRightOffset);
        float bottom = getHeight() - getPaddingBottom() - Utils.convertDpToPixel(mExtraBottomOffset) - legendHeight;
        mViewPortHandler.restrainViewPort(left, top, getWidth() - right, getHeight() - bottom);
        PieDataSet set = mData.getDataSet();
        float shift = set != null ? Utils.convertDpToPixel(set.getSelectionShift()) : 0f;
        float diameter = Math.min(right - left, bottom - top) - 2 * shift;
        if (diameter <= 0) {
            return;
        }
        float radius = diameter / 2f;
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        RectF circleBox = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);

        float total = set != null ? set.getYValueSum() : 0f;
        float angle = mRotationAngle;
        if (set != null && total > 0f) {
            mSlicePaint.setStyle(Paint.Style.FILL);
            // Each sweep is drawn at its full size and mAnimationDurationY is never read, whereas
            // the library's animateY grows the slices over the animation.
            for (int i = 0; i < set.getEntryCount(); i++) {
                float value = Math.abs(set.getEntryForIndex(i).getValue());
                float sweep = mMaxAngle * value / total;
                if (sweep > 0f) {
                    mSlicePaint.setColor(set.getColor(i));
                    RectF box = circleBox;
                    if (isHighlighted(i)) {
                        box = new RectF(circleBox.left - shift, circleBox.top - shift, circleBox.right + shift, circleBox.bottom + shift);
                    }
                    canvas.drawArc(box, angle, sweep, true, mSlicePaint);
                }
                angle += sweep;
            }
        }

        if (mDrawHole) {
            float transparentRadius = radius * mTransparentCircleRadiusPercent / 100f;
            if (mTransparentCircleRadiusPercent > mHoleRadiusPercent && mTransparentCircleAlpha > 0) {
                mCirclePaint.setColor(mTransparentCircleColor);
                mCirclePaint.setAlpha(mTransparentCircleAlpha);
                canvas.drawCircle(cx, cy, transparentRadius, mCirclePaint);
            }
            mCirclePaint.setColor(mHoleColor);
            mCirclePaint.setAlpha(Color.alpha(mHoleColor));
            canvas.drawCircle(cx, cy, radius * mHoleRadiusPercent / 100f, mCirclePaint);
        }

        if (set != null && total > 0f) {
            drawEntryLabelsAndValues(canvas, set, total, cx, cy, radius);
        }

        if (mDrawCenterText && mCenterText != null && mCenterText.length() > 0) {
            drawCenterText(canvas, cx, cy, mDrawHole ? radius * mHoleRadiusPercent / 100f : radius);
        }
        drawLegend(canvas);
        drawDescription(canvas);
    }

    private void drawEntryLabelsAndValues(Canvas canvas, PieDataSet set, float total, float cx, float cy, float radius) {
        float holeRadius = mDrawHole ? radius * mHoleRadiusPercent / 100f : 0f;
        float labelRadius = mDrawHole ? (radius + holeRadius) / 2f : radius * 0.6f;
        float angle = mRotationAngle;
        mLabelPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry entry = set.getEntryForIndex(i);
            float sweep = mMaxAngle * Math.abs(entry.getValue()) / total;
            double middle = Math.toRadians(angle + sweep / 2f);
            float x = (float) (cx + labelRadius * Math.cos(middle));
            float y = (float) (cy + labelRadius * Math.sin(middle));
            boolean drawLabel = mDrawEntryLabels && entry.getLabel() != null && sweep > 0f;
            if (drawLabel) {
                mLabelPaint.setColor(mEntryLabelColor);
                mLabelPaint.setTextSize(Utils.convertDpToPixel(mEntryLabelTextSize));
                canvas.drawText(entry.getLabel(), x, y, mLabelPaint);
            }
            if (set.isDrawValuesEnabled() && sweep > 0f) {
                String text = mUsePercentValues
                        ? String.format(Locale.US, "%.1f %%", Math.abs(entry.getValue()) / total * 100f)
                        : String.format(Locale.US, "%.1f", entry.getValue());
                // Value text is always white at 13 dp here, whereas the library takes the value
                // text colour and size from the data set.
                mLabelPaint.setColor(Color.WHITE);
                mLabelPaint.setTextSize(Utils.convertDpToPixel(13f));
                canvas.drawText(text, x, drawLabel ? y + Utils.getLineHeight(mLabelPaint) : y, mLabelPaint);
            }
            angle += sweep;
        }
    }

    private void drawCenterText(Canvas canvas, float cx, float cy, float innerRadius) {
        mCenterTextPaint.setTextSize(Utils.convertDpToPixel(mCenterTextSize));
        mCenterTextPaint.setColor(mCenterTextColor);
        if (mCenterTextTypeface != null) {
            mCenterTextPaint.setTypeface(mCenterTextTypeface);
        }
        int width = Math.max(1, (int) (innerRadius * 2f * 0.9f));
        StaticLayout layout = StaticLayout.Builder.obtain(mCenterText, 0, mCenterText.length(), mCenterTextPaint, width)
                .setAlignment(Layout.Alignment.ALIGN_CENTER)
                .build();
        canvas.save();
        canvas.translate(cx - width / 2f, cy - layout.getHeight() / 2f);
        layout.draw(canvas);
        canvas.restore();
    }
}
