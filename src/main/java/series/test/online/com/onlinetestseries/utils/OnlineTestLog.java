/*
 * Static wrappers over android.util.Log with one fixed tag; String.valueOf logs a null message as
 * "null" instead of passing null on.
 */
package series.test.online.com.onlinetestseries.utils;

import android.util.Log;

/**
 * The app's log, under one tag.
 */
public class OnlineTestLog {

    private static final String TAG = "OnlineTestSeries";

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
