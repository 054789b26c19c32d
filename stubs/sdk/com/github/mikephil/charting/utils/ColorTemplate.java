/*
 * Stand-in for MPAndroidChart's ColorTemplate (the library is not served by Maven Central): colour
 * helpers. Own code written from the app's calls.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    /** Turns a hex colour such as "3e63e7" (a leading '#' is allowed) into an opaque colour int. */
    public static int rgb(String hex) {
        String value = hex.startsWith("#") ? hex.substring(1) : hex;
        int color = (int) Long.parseLong(value, 16);
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        return Color.rgb(r, g, b);
    }
}
