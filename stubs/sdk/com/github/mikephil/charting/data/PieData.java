/*
 * Stand-in for MPAndroidChart's PieData (the library is not served by Maven Central): the one data
 * set of a pie chart. Own code written from the app's calls.
 */
package com.github.mikephil.charting.data;

public class PieData extends ChartData<PieDataSet> {

    public PieData(PieDataSet dataSet) {
        super(dataSet);
    }

    public PieDataSet getDataSet() {
        return mDataSets.isEmpty() ? null : mDataSets.get(0);
    }
}
