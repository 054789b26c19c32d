/*
 * Stand-in for MPAndroidChart's Legend (the library is not served by Maven Central): the legend's
 * entries (custom ones, or one per data set) and where the chart draws them. Own code written from
 * the app's calls.
 */
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

public class Legend extends ComponentBase {

    public enum LegendVerticalAlignment {TOP, CENTER, BOTTOM}

    private LegendVerticalAlignment mVerticalAlignment = LegendVerticalAlignment.BOTTOM;
    private List<LegendEntry> mCustomEntries;
    private List<LegendEntry> mComputedEntries = new ArrayList<>();
    private float mFormSize = 8f;
    private float mFormToTextSpace = 3f;
    private float mXEntrySpace = 6f;

    public Legend() {
        mTextSize = 10f;
        mXOffset = 5f;
        mYOffset = 3f;
    }

    public LegendVerticalAlignment getVerticalAlignment() {
        return mVerticalAlignment;
    }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
        mVerticalAlignment = alignment;
    }

    /** Space between the coloured square and its label, in dp. */
    public void setFormToTextSpace(float space) {
        mFormToTextSpace = space;
    }

    public float getFormToTextSpace() {
        return mFormToTextSpace;
    }

    /** Space between two entries on a row, in dp. */
    public void setXEntrySpace(float space) {
        mXEntrySpace = space;
    }

    public float getXEntrySpace() {
        return mXEntrySpace;
    }

    public float getFormSize() {
        return mFormSize;
    }

    /** Replaces the entries made from the data sets by these. */
    public void setCustom(List<LegendEntry> entries) {
        mCustomEntries = new ArrayList<>(entries);
    }

    public boolean isLegendCustom() {
        return mCustomEntries != null;
    }

    /** Called by the chart with one entry per data set. */
    public void setComputedEntries(List<LegendEntry> entries) {
        mComputedEntries = new ArrayList<>(entries);
    }

    /** The entries the chart draws: the custom ones if set, else the ones made from the data. */
    public List<LegendEntry> getEntries() {
        return mCustomEntries != null ? mCustomEntries : mComputedEntries;
    }
}
