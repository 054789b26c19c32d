/*
 * Stand-in for MPAndroidChart's Chart (the library is not served by Maven Central): the common part
 * of the chart views - the data, description, legend, offsets and settings, and the drawing of the
 * legend, description and "no data" text. The stand-in draws the final picture at once (animate*
 * calls are recorded, not played). Own code written from the app's calls.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

public abstract class Chart<T extends ChartData<?>> extends View {
    protected T mData;
    protected final Description mDescription = new Description();
    protected final Legend mLegend = new Legend();
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected boolean mTouchEnabled = true;
    protected boolean mHighlightPerTapEnabled = true;
    protected float mDragDecelerationFrictionCoef = 0.9f;
    protected float mExtraLeftOffset, mExtraTopOffset, mExtraRightOffset, mExtraBottomOffset;
    protected int mAnimationDurationY;
    protected Easing.EasingFunction mAnimationEasingY;
    protected String mNoDataText = "No chart data available.";
    protected int[] mHighlighted;
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mFormPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(T data) {
        mData = data;
        mHighlighted = null;
        onDataChanged();
        invalidate();
    }

    public T getData() {
        return mData;
    }

    /** Called when the data is set; subclasses work out what depends on it. */
    protected void onDataChanged() {
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public boolean isTouchEnabled() {
        return mTouchEnabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighlightPerTapEnabled = enabled;
    }

    public boolean isHighlightPerTapEnabled() {
        return mHighlightPerTapEnabled;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        mDragDecelerationFrictionCoef = Math.max(0f, Math.min(coef, 0.999f));
    }

    public float getDragDecelerationFrictionCoef() {
        return mDragDecelerationFrictionCoef;
    }

    /** Extra space (dp) around the chart content. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mExtraLeftOffset = left;
        mExtraTopOffset = top;
        mExtraRightOffset = right;
        mExtraBottomOffset = bottom;
        invalidate();
    }

    /** Extra space (dp) below the chart content. */
    public void setExtraBottomOffset(float offset) {
        mExtraBottomOffset = offset;
        invalidate();
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    /** Records a vertical build-up animation; the stand-in draws the final state. */
    public void animateY(int durationMillis) {
        animateY(durationMillis, Easing.Linear);
    }

    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        mAnimationDurationY = durationMillis;
        mAnimationEasingY = easing;
        invalidate();
    }

    public int getAnimationDurationY() {
        return mAnimationDurationY;
    }

    /** Marks the entries at these indices as highlighted; null clears the highlight. */
    public void highlightValues(int[] entryIndices) {
        mHighlighted = entryIndices;
        invalidate();
    }

    protected boolean isHighlighted(int index) {
        if (mHighlighted == null) return false;
        for (int i : mHighlighted) {
            if (i == index) return true;
        }
        return false;
    }

    protected boolean hasData() {
        return mData != null && mData.getEntryCount() > 0;
    }

    /** One legend entry per data set that has a label, in the set's first colour. */
    protected List<LegendEntry> computeLegendEntries() {
        List<LegendEntry> entries = new ArrayList<>();
        if (mData != null) {
            for (Object o : mData.getDataSets()) {
                com.github.mikephil.charting.data.DataSet<?> set = (com.github.mikephil.charting.data.DataSet<?>) o;
                if (set.getLabel() != null && !set.getLabel().isEmpty()) {
                    entries.add(new LegendEntry(set.getLabel(), set.getColor()));
                }
            }
        }
        return entries;
    }

    /** Height in pixels the legend takes (0 when it is off or empty). */
    protected float getLegendHeight() {
        mLegend.setComputedEntries(computeLegendEntries());
        if (!mLegend.isEnabled() || mLegend.getEntries().isEmpty()) {
            return 0f;
        }
        mTextPaint.setTextSize(Utils.convertDpToPixel(mLegend.getTextSize()));
        return Utils.getLineHeight(mTextPaint) + Utils.convertDpToPixel(mLegend.getYOffset()) * 2;
    }

    /** Draws the legend in one row at the top or bottom of the view. */
    protected void drawLegend(Canvas canvas) {
        mLegend.setComputedEntries(computeLegendEntries());
        if (!mLegend.isEnabled() || mLegend.getEntries().isEmpty()) {
            return;
        }
        mTextPaint.setTextSize(Utils.convertDpToPixel(mLegend.getTextSize()));
        mTextPaint.setColor(mLegend.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        float lineHeight = Utils.getLineHeight(mTextPaint);
        float formSize = Utils.convertDpToPixel(mLegend.getFormSize());
        float y;
        if (mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) {
            y = getPaddingTop() + Utils.convertDpToPixel(mLegend.getYOffset());
        } else if (mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.CENTER) {
            y = (getHeight() - lineHeight) / 2f;
        } else {
            y = getHeight() - getPaddingBottom() - Utils.convertDpToPixel(mLegend.getYOffset()) - lineHeight;
        }
        float x = getPaddingLeft() + Utils.convertDpToPixel(mLegend.getXOffset());
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        for (LegendEntry entry : mLegend.getEntries()) {
            mFormPaint.setStyle(Paint.Style.FILL);
            mFormPaint.setColor(entry.formColor);
            float formTop = y + (lineHeight - formSize) / 2f;
            canvas.drawRect(x, formTop, x + formSize, formTop + formSize, mFormPaint);
            x += formSize + Utils.convertDpToPixel(mLegend.getFormToTextSpace());
            String label = entry.label != null ? entry.label : "";
            canvas.drawText(label, x, y - fm.ascent, mTextPaint);
            x += mTextPaint.measureText(label) + Utils.convertDpToPixel(mLegend.getXEntrySpace());
        }
    }

    /** Draws the description text in the bottom-right corner when it is on and not empty. */
    protected void drawDescription(Canvas canvas) {
        if (!mDescription.isEnabled() || mDescription.getText() == null || mDescription.getText().isEmpty()) {
            return;
        }
        mTextPaint.setTextSize(Utils.convertDpToPixel(mDescription.getTextSize()));
        mTextPaint.setColor(mDescription.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(mDescription.getText(),
                getWidth() - getPaddingRight() - Utils.convertDpToPixel(mDescription.getXOffset()),
                getHeight() - getPaddingBottom() - Utils.convertDpToPixel(mDescription.getYOffset()), mTextPaint);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
    }

    /** Draws the "no data" text in the middle of the view. */
    protected void drawNoData(Canvas canvas) {
        mTextPaint.setTextSize(Utils.convertDpToPixel(12f));
        mTextPaint.setColor(Color.rgb(247, 189, 51));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mTextPaint);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewPortHandler.setChartDimens(w, h);
    }
}
