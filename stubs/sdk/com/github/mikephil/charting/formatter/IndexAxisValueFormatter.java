/*
 * Stand-in for MPAndroidChart's IndexAxisValueFormatter (the library is not served by Maven Central):
 * axis value i gets the i-th of the given texts. Own code written from the app's calls.
 */
package com.github.mikephil.charting.formatter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class IndexAxisValueFormatter extends ValueFormatter {
    private final List<String> mValues;

    public IndexAxisValueFormatter(Collection<String> values) {
        mValues = values != null ? new ArrayList<>(values) : new ArrayList<String>();
    }

    public IndexAxisValueFormatter(String[] values) {
        mValues = new ArrayList<>();
        if (values != null) {
            java.util.Collections.addAll(mValues, values);
        }
    }

    @Override
    public String getFormattedValue(float value) {
        int index = Math.round(value);
        if (index < 0 || index >= mValues.size() || index != (int) value) {
            return "";
        }
        return mValues.get(index);
    }

    public String[] getValues() {
        return mValues.toArray(new String[0]);
    }
}
