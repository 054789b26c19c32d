/*
 * Stand-in for MPAndroidChart's MPPointF (the library is not served by Maven Central): a point, also
 * used as a text anchor (fractions of the text's width and height). Own code written from the app's calls.
 */
package com.github.mikephil.charting.utils;

public class MPPointF {
    public float x;
    public float y;

    public MPPointF() {
    }

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
