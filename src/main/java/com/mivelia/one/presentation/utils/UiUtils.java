package com.mivelia.one.presentation.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.TypedValue;

/**
 * Screen-unit conversion and bitmap helpers for views.
 */
public final class UiUtils {

    private UiUtils() {
    }

    /**
     * Converts density-independent pixels into pixels of the context's display.
     */
    public static float convertDpToPixel(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Crops the centered square of the bitmap and turns it clockwise by rotationAngle degrees.
     */
    public static Bitmap cropAndRotateBitmap(Bitmap bitmap, int rotationAngle) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.postRotate(rotationAngle);
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size, matrix, true);
    }
}
