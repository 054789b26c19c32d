/*
 * Stand-in for MPAndroidChart's BarDataSet (the library is not served by Maven Central): the bars of
 * one series. Own code written from the app's calls.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }
}
