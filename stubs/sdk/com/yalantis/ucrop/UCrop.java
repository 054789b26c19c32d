/*
 * Replacement for the uCrop library (com.yalantis:ucrop, not served by Maven Central), written
 * for this app from the way orders/UploadDocumentsFragment uses it. UCrop.of(source, destination)
 * builds the request; start(...) opens CropActivity, which decodes the source image, crops it
 * centred to the asked aspect ratio, scales it down to fit the asked maximum size, writes a JPEG
 * to the destination URI and returns that URI as its result (read with getOutput). On failure the
 * result code is RESULT_ERROR and getError gives the cause. There is no interactive crop frame.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

public class UCrop {

    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;

    static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
    static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    static final String EXTRA_ERROR = "com.yalantis.ucrop.Error";
    static final String EXTRA_ASPECT_RATIO_X = "com.yalantis.ucrop.AspectRatioX";
    static final String EXTRA_ASPECT_RATIO_Y = "com.yalantis.ucrop.AspectRatioY";
    static final String EXTRA_MAX_SIZE_X = "com.yalantis.ucrop.MaxSizeX";
    static final String EXTRA_MAX_SIZE_Y = "com.yalantis.ucrop.MaxSizeY";

    private final Uri mSource;
    private final Uri mDestination;
    private float mAspectX;
    private float mAspectY;
    private int mMaxWidth;
    private int mMaxHeight;

    private UCrop(Uri source, Uri destination) {
        mSource = source;
        mDestination = destination;
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    /**
     * Ratio of the crop, width to height (for example 5, 2). Without it the whole image is kept.
     */
    public UCrop withAspectRatio(float x, float y) {
        mAspectX = x;
        mAspectY = y;
        return this;
    }

    /**
     * Largest width and height of the written image; a larger crop is scaled down to fit.
     */
    public UCrop withMaxResultSize(int width, int height) {
        mMaxWidth = width;
        mMaxHeight = height;
        return this;
    }

    public Intent getIntent(Context context) {
        Intent intent = new Intent(context, CropActivity.class);
        intent.putExtra(EXTRA_INPUT_URI, mSource);
        intent.putExtra(EXTRA_OUTPUT_URI, mDestination);
        intent.putExtra(EXTRA_ASPECT_RATIO_X, mAspectX);
        intent.putExtra(EXTRA_ASPECT_RATIO_Y, mAspectY);
        intent.putExtra(EXTRA_MAX_SIZE_X, mMaxWidth);
        intent.putExtra(EXTRA_MAX_SIZE_Y, mMaxHeight);
        return intent;
    }

    public void start(Activity activity) {
        start(activity, REQUEST_CROP);
    }

    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(getIntent(activity), requestCode);
    }

    public void start(Context context, Fragment fragment) {
        start(context, fragment, REQUEST_CROP);
    }

    public void start(Context context, Fragment fragment, int requestCode) {
        fragment.startActivityForResult(getIntent(context), requestCode);
    }

    /**
     * The URI the cropped JPEG was written to, from a RESULT_OK result; null if absent.
     */
    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    /**
     * The cause of a RESULT_ERROR result; null if absent.
     */
    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }
}
