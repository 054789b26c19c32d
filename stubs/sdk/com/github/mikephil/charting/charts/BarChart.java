/*
 * Stand-in for MPAndroidChart's BarChart (the library is not served by Maven Central): a view that
 * keeps its bar data, axes, legend and settings and draws them plainly - bars in their colours over
 * a y axis with labels, grid and zero line, x-axis labels (rotated if asked), legend and description.
 * No zooming or touch. Own code written from the app's calls.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps bar data, axes, legend and settings, and each onDraw works out the x and y ranges, the
 * label positions and the margins, then draws grid, bars, axis lines, labels, legend and
 * description in that order. Unlike MPAndroidChart, it has no touch handling or zoom, and the
 * right axis is kept but never drawn.
 */
public class BarChart extends Chart<BarData> {
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Transformer mTransformer = new Transformer(mViewPortHandler);
    private final XAxisRenderer mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mTransformer);
    private boolean mFitBars = false;
    private boolean mDrawBorders = false;
    private boolean mPinchZoom = false;
    private boolean mDoubleTapToZoomEnabled = true;
    private boolean mScaleXEnabled = true;
    private boolean mScaleYEnabled = true;
    private float mVisibleXRangeMinimum = 0f;
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BarData getBarData() {
        return mData;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    /** Makes the x range start and end half a bar beyond the outer bars, so no bar is cut. */
    public void setFitBars(boolean enabled) {
        mFitBars = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    /**
     * Only stored; pinch zoom is never acted on here, unlike the library, where it changes how
     * gestures scale the chart.
     */
    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return mPinchZoom;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public boolean isDoubleTapToZoomEnabled() {
        return mDoubleTapToZoomEnabled;
    }

    /**
     * The flags only change what the getters return, while in the library they turn gesture
     * scaling on and off.
     */
    public void setScaleEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
        mScaleYEnabled = enabled;
    }

    public boolean isScaleXEnabled() {
        return mScaleXEnabled;
    }

    public boolean isScaleYEnabled() {
        return mScaleYEnabled;
    }

    /** The x range shown is never narrower than this many x units. */
    public void setVisibleXRangeMinimum(float minXRange) {
        mVisibleXRangeMinimum = minXRange;
        invalidate();
    }

    /** Places the i-th bars of the data sets side by side, group after group from fromX. */
    public void groupBars(float fromX, float barSpace, float groupSpace) {
        if (mData == null) {
            throw new RuntimeException("You need to set data for the chart before grouping bars.");
        }
        mData.groupBars(fromX, barSpace, groupSpace);
        invalidate();
    }

    /**
     * Without fit bars the library's x range is the plain data range, so the outer bars are half
     * cut; this stub always pads by half a unit.
     */
    private float xMin() {
        if (mXAxis.isAxisMinCustom()) return mXAxis.getAxisMinimum();
        float min = mData.getXMin();
        return mFitBars ? min - mData.getBarWidth() / 2f : min - 0.5f;
    }

    private float xMax() {
        if (mXAxis.isAxisMaxCustom()) return mXAxis.getAxisMaximum();
        float max = mData.getXMax();
        return mFitBars ? max + mData.getBarWidth() / 2f : max + 0.5f;
    }

    /** Works out the label positions on the x axis from its range and granularity. */
    private void computeXAxisEntries(float min, float max) {
        float step = mXAxis.isGranularityEnabled() && mXAxis.getGranularity() > 0 ? mXAxis.getGranularity() : 1f;
        while ((max - min) / step > 60) {
            step *= 2;
        }
        List<Float> values = new ArrayList<>();
        float first = (float) Math.ceil(min / step) * step;
        for (float v = first; v <= max + 0.0001f; v += step) {
            if (mXAxis.isCenterAxisLabelsEnabled() && v + step / 2f > max) {
                break;
            }
            values.add(v);
        }
        mXAxis.mEntries = new float[values.size()];
        mXAxis.mCenteredEntries = new float[values.size()];
        for (int i = 0; i < values.size(); i++) {
            mXAxis.mEntries[i] = values.get(i);
            mXAxis.mCenteredEntries[i] = mXAxis.isCenterAxisLabelsEnabled() ? values.get(i) + step / 2f : values.get(i);
        }
    }

    /** Height in pixels the x labels need below the content (rotated labels need more). */
    private float xLabelsHeight() {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) return 0f;
        Paint paint = mXAxisRenderer.getPaintAxisLabels();
        paint.setTextSize(Utils.convertDpToPixel(mXAxis.getTextSize()));
        float lineHeight = Utils.getLineHeight(paint);
        float maxWidth = 0f;
        int maxLines = 1;
        for (float v : mXAxis.mEntries) {
            String label = mXAxis.getFormattedLabel(v);
            String[] lines = label.split("\n");
            maxLines = Math.max(maxLines, lines.length);
            for (String line : lines) {
                maxWidth = Math.max(maxWidth, paint.measureText(line));
            }
        }
        double angle = Math.toRadians(Math.abs(mXAxis.getLabelRotationAngle()));
        float rotated = (float) (maxWidth * Math.sin(angle) + lineHeight * Math.cos(angle));
        return Math.max(rotated, lineHeight) + (maxLines - 1) * lineHeight + Utils.convertDpToPixel(mXAxis.getYOffset());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mViewPortHandler.setChartDimens(getWidth(), getHeight());
        if (!hasData()) {
            drawNoData(canvas);
            return;
        }
        float xMin = xMin();
        float xMax = xMax();
        if (xMax - xMin < mVisibleXRangeMinimum && !mXAxis.isAxisMaxCustom()) {
            xMax = xMin + mVisibleXRangeMinimum;
        }
        if (xMax <= xMin) xMax = xMin + 1f;
        mXAxis.setComputedRange(xMin, xMax);

        float dataYMin = mData.getYMin();
        float dataYMax = mData.getYMax();
        float range = Math.abs(dataYMax - dataYMin);
        if (range == 0f) {
            dataYMax += 1f;
            dataYMin -= 1f;
            range = 2f;
        }
        float yMin = mAxisLeft.isAxisMinCustom() ? mAxisLeft.getAxisMinimum() : dataYMin - range / 100f * mAxisLeft.getSpaceBottom();
        float yMax = mAxisLeft.isAxisMaxCustom() ? mAxisLeft.getAxisMaximum() : dataYMax + range / 100f * mAxisLeft.getSpaceTop();
        mAxisLeft.setComputedRange(yMin, yMax);

        computeXAxisEntries(xMin, xMax);

        mTextPaint.setTextSize(Utils.convertDpToPixel(mAxisLeft.getTextSize()));
        float[] yLabels = yAxisLabelValues(yMin, yMax);
        float yLabelWidth = 0f;
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawLabelsEnabled()) {
            for (float v : yLabels) {
                yLabelWidth = Math.max(yLabelWidth, mTextPaint.measureText(mAxisLeft.getFormattedLabel(v)));
            }
            yLabelWidth += Utils.convertDpToPixel(mAxisLeft.getXOffset()) * 2;
        }
        float offsetLeft = getPaddingLeft() + Utils.convertDpToPixel(mExtraLeftOffset) + Math.max(yLabelWidth, Utils.convertDpToPixel(10f));
        float offsetRight = getPaddingRight() + Utils.convertDpToPixel(mExtraRightOffset) + Utils.convertDpToPixel(10f);
        float legendHeight = getLegendHeight();
        boolean legendTop = mLegend.getVerticalAlignment() == com.github.mikephil.charting.components.Legend.LegendVerticalAlignment.TOP;
        float offsetTop = getPaddingTop() + Utils.convertDpToPixel(mExtraTopOffset) + Utils.convertDpToPixel(10f) + (legendTop ? legendHeight : 0f);
        float offsetBottom = getPaddingBottom() + Utils.convertDpToPixel(mExtraBottomOffset) + xLabelsHeight()
                + (legendTop ? 0f : legendHeight) + Utils.convertDpToPixel(5f);
        mViewPortHandler.restrainViewPort(offsetLeft, offsetTop, offsetRight, offsetBottom);
        if (mViewPortHandler.contentWidth() <= 0 || mViewPortHandler.contentHeight() <= 0) {
            return;
        }
        mTransformer.prepareMatrixValuePx(xMin, xMax - xMin, yMax - yMin, yMin);

        drawYAxis(canvas, yLabels);
        drawXGrid(canvas);
        drawBars(canvas);
        drawAxisLines(canvas, yMin, yMax);
        mXAxisRenderer.renderAxisLabels(canvas);
        drawLegend(canvas);
        drawDescription(canvas);
    }

    /** About labelCount round values between min and max. */
    private float[] yAxisLabelValues(float min, float max) {
        int count = mAxisLeft.getLabelCount();
        double rawInterval = (max - min) / (count - 1);
        if (rawInterval <= 0) return new float[]{min};
        double magnitude = Math.pow(10, Math.floor(Math.log10(rawInterval)));
        // One significant digit, e.g. 2.4 -> 2, 0.37 -> 0.4; above 5 goes to the next power of ten.
        long digit = Math.max(1, Math.round(rawInterval / magnitude));
        double interval = digit > 5 ? 10 * magnitude : digit * magnitude;
        List<Float> values = new ArrayList<>();
        for (double v = Math.ceil(min / interval) * interval; v <= max + interval * 0.001; v += interval) {
            values.add((float) (Math.abs(v) < interval * 0.001 ? 0 : v));
        }
        float[] result = new float[values.size()];
        for (int i = 0; i < result.length; i++) result[i] = values.get(i);
        return result;
    }

    private void drawYAxis(Canvas canvas, float[] labels) {
        if (!mAxisLeft.isEnabled()) return;
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(Utils.convertDpToPixel(0.75f));
        mTextPaint.setTextSize(Utils.convertDpToPixel(mAxisLeft.getTextSize()));
        mTextPaint.setColor(mAxisLeft.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        for (float v : labels) {
            float y = mTransformer.getPixelY(v);
            if (mAxisLeft.isDrawGridLinesEnabled()) {
                // Grid lines are always light grey here, while the library draws them in the
                // axis's own grid colour.
                mLinePaint.setColor(Color.LTGRAY);
                mLinePaint.setPathEffect(mAxisLeft.getGridDashPathEffect());
                Path path = new Path();
                path.moveTo(mViewPortHandler.contentLeft(), y);
                path.lineTo(mViewPortHandler.contentRight(), y);
                canvas.drawPath(path, mLinePaint);
                mLinePaint.setPathEffect(null);
            }
            if (mAxisLeft.isDrawLabelsEnabled()) {
                canvas.drawText(mAxisLeft.getFormattedLabel(v),
                        mViewPortHandler.contentLeft() - Utils.convertDpToPixel(mAxisLeft.getXOffset()),
                        y - (fm.ascent + fm.descent) / 2f, mTextPaint);
            }
        }
        mTextPaint.setTextAlign(Paint.Align.LEFT);
    }

    private void drawXGrid(Canvas canvas) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawGridLinesEnabled()) return;
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(Utils.convertDpToPixel(0.75f));
        mLinePaint.setColor(Color.LTGRAY);
        mLinePaint.setPathEffect(mXAxis.getGridDashPathEffect());
        for (float v : mXAxis.mEntries) {
            float x = mTransformer.getPixelX(v);
            Path path = new Path();
            path.moveTo(x, mViewPortHandler.contentTop());
            path.lineTo(x, mViewPortHandler.contentBottom());
            canvas.drawPath(path, mLinePaint);
        }
        mLinePaint.setPathEffect(null);
    }

    /**
     * No value text is drawn above the bars, unlike the library, which draws each entry's value by
     * default.
     */
    private void drawBars(Canvas canvas) {
        float halfWidth = mData.getBarWidth() / 2f;
        mBarPaint.setStyle(Paint.Style.FILL);
        canvas.save();
        canvas.clipRect(mViewPortHandler.getContentRect());
        for (BarDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float left = mTransformer.getPixelX(e.getX() - halfWidth);
                float right = mTransformer.getPixelX(e.getX() + halfWidth);
                float top = mTransformer.getPixelY(Math.max(e.getY(), 0f));
                float bottom = mTransformer.getPixelY(Math.min(e.getY(), 0f));
                mBarPaint.setColor(set.getColor(i));
                canvas.drawRect(left, top, right, bottom, mBarPaint);
            }
        }
        canvas.restore();
    }

    private void drawAxisLines(Canvas canvas, float yMin, float yMax) {
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(Utils.convertDpToPixel(1f));
        mLinePaint.setPathEffect(null);
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawZeroLineEnabled() && yMin <= 0f && yMax >= 0f) {
            mLinePaint.setColor(mAxisLeft.getZeroLineColor());
            float y = mTransformer.getPixelY(0f);
            canvas.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mLinePaint);
        }
        // The x and y axis lines and the border are always grey here, while the library uses each
        // axis's line colour and its own border paint.
        mLinePaint.setColor(Color.GRAY);
        if (mXAxis.isEnabled() && mXAxis.isDrawAxisLineEnabled()) {
            float y = mXAxis.getPosition() == XAxis.XAxisPosition.TOP ? mViewPortHandler.contentTop() : mViewPortHandler.contentBottom();
            canvas.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mLinePaint);
        }
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawAxisLineEnabled()) {
            canvas.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentTop(),
                    mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom(), mLinePaint);
        }
        if (mDrawBorders) {
            canvas.drawRect(mViewPortHandler.getContentRect(), mLinePaint);
        }
    }
}
