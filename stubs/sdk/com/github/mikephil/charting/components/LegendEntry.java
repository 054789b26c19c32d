/*
 * Stand-in for MPAndroidChart's LegendEntry (the library is not served by Maven Central): one legend
 * row, a coloured square with its label. Own code written from the app's calls.
 */
package com.github.mikephil.charting.components;

public class LegendEntry {
    public String label;
    public int formColor;

    public LegendEntry() {
    }

    public LegendEntry(String label, int formColor) {
        this.label = label;
        this.formColor = formColor;
    }
}
