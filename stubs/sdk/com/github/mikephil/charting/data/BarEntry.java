/*
 * Stand-in for MPAndroidChart's BarEntry (the library is not served by Maven Central): one bar, at x
 * with height y. Own code written from the app's calls.
 */
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float x, float y) {
        super(x, y);
    }
}
