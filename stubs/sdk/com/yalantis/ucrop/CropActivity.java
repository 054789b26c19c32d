/*
 * Part of the uCrop replacement (see UCrop.java): the activity UCrop.start opens. It has no
 * screen of its own: it crops the image given in its intent and finishes at once with the
 * result, RESULT_OK with the output URI, or UCrop.RESULT_ERROR with the exception.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropActivity extends Activity {

    private static final int JPEG_QUALITY = 90;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Uri source = request.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri destination = request.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            if (source == null || destination == null) {
                throw new IllegalArgumentException("Both input and output URIs are required");
            }
            crop(source, destination,
                    request.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f),
                    request.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f),
                    request.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0),
                    request.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0));
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination));
        } catch (Exception e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }

    /**
     * Decodes the source (subsampled by a power of two while it stays at least as large as the
     * output needs), takes the largest centred rectangle of ratio aspectX:aspectY, scales it down
     * to fit maxWidth x maxHeight keeping its ratio, and writes it as JPEG to the destination.
     * A ratio or size of 0 means "not set": the whole image, or no scaling.
     */
    void crop(Uri source, Uri destination, float aspectX, float aspectY, int maxWidth, int maxHeight)
            throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = openInput(source)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Cannot read an image from " + source);
        }

        int[] fullCrop = cropSize(bounds.outWidth, bounds.outHeight, aspectX, aspectY);
        int[] fullOutput = outputSize(fullCrop[0], fullCrop[1], maxWidth, maxHeight);
        int sampleSize = 1;
        while (fullCrop[0] / (sampleSize * 2) >= fullOutput[0]
                && fullCrop[1] / (sampleSize * 2) >= fullOutput[1]) {
            sampleSize *= 2;
        }

        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = sampleSize;
        Bitmap decoded;
        try (InputStream in = openInput(source)) {
            decoded = BitmapFactory.decodeStream(in, null, decode);
        }
        if (decoded == null) {
            throw new IOException("Cannot decode the image " + source);
        }

        int[] crop = cropSize(decoded.getWidth(), decoded.getHeight(), aspectX, aspectY);
        int left = (decoded.getWidth() - crop[0]) / 2;
        int top = (decoded.getHeight() - crop[1]) / 2;
        Bitmap cropped = Bitmap.createBitmap(decoded, left, top, crop[0], crop[1]);
        int[] output = outputSize(crop[0], crop[1], maxWidth, maxHeight);
        Bitmap result = (output[0] == crop[0] && output[1] == crop[1])
                ? cropped
                : Bitmap.createScaledBitmap(cropped, output[0], output[1], true);

        try (OutputStream out = openOutput(destination)) {
            if (!result.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                throw new IOException("Cannot write the image to " + destination);
            }
        }
    }

    /**
     * Width and height of the largest centred rectangle of the given ratio inside width x height.
     * Example: 1000 x 1000 at 5:2 gives 1000 x 400.
     */
    static int[] cropSize(int width, int height, float aspectX, float aspectY) {
        if (aspectX <= 0 || aspectY <= 0) {
            return new int[]{width, height};
        }
        float ratio = aspectX / aspectY;
        if ((float) width / height > ratio) {
            return new int[]{Math.max(1, Math.min(width, Math.round(height * ratio))), height};
        }
        return new int[]{width, Math.max(1, Math.min(height, Math.round(width / ratio)))};
    }

    /**
     * The crop size scaled down (never up) to fit maxWidth x maxHeight, keeping its ratio.
     * Example: 1000 x 400 within 200 x 80 gives 200 x 80.
     */
    static int[] outputSize(int width, int height, int maxWidth, int maxHeight) {
        float scale = 1f;
        if (maxWidth > 0) {
            scale = Math.min(scale, (float) maxWidth / width);
        }
        if (maxHeight > 0) {
            scale = Math.min(scale, (float) maxHeight / height);
        }
        return new int[]{Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale))};
    }

    private InputStream openInput(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        return in;
    }

    private OutputStream openOutput(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return new FileOutputStream(uri.getPath());
        }
        OutputStream out = getContentResolver().openOutputStream(uri);
        if (out == null) {
            throw new IOException("Cannot open " + uri);
        }
        return out;
    }
}
