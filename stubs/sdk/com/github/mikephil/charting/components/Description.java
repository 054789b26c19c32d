/*
 * Stand-in for MPAndroidChart's Description (the library is not served by Maven Central): a text the
 * chart draws in its bottom-right corner. Own code.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    private String text = "";

    public Description() {
        mTextSize = 8f;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
