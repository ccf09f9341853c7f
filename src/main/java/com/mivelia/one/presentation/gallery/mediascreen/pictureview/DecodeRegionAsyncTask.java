/*
 * Decodes, on a background thread, a fixed-size window of a large picture centered on the visible
 * region, then passes the bitmap and its geometry to a callback on the main thread. The
 * constructor copies the visible and canvas rectangles. doInBackground then picks a power-of-two
 * sample size, and fitDecodeRegion places the decode window using that sample size. The window is
 * decoded into the reusable task bitmap. The callback gets the copied visible region, the
 * untransformed decoded region and the sample size, so the caller can place the tile in picture
 * coordinates.
 */
package com.mivelia.one.presentation.gallery.mediascreen.pictureview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.os.AsyncTask;

class DecodeRegionAsyncTask extends AsyncTask<Void, Void, Bitmap> {
    private final OnRegionDecodedCallback mCallback;
    private final PictureRegion mPictureRegion;
    private final Rect mRegion = new Rect();
    private final Rect mCanvasRegion = new Rect();
    private final Rect mDecodedRegion = new Rect();
    private final BitmapRegionDecoder mDecoder;
    private final Bitmap mTaskBitmap;
    private final PictureTransform mPictureTransform;
    /**
     * Set in doInBackground and then read by fitDecodeRegion and onPostExecute, so it must be
     * assigned before either of them runs.
     */
    private int mSampleSize;

    DecodeRegionAsyncTask(BitmapRegionDecoder decoder, Bitmap taskBitmap, PictureRegion pictureRegion, PictureTransform pictureTransform, OnRegionDecodedCallback callback) {
        mDecoder = decoder;
        mTaskBitmap = taskBitmap;
        mPictureRegion = pictureRegion;
        mCallback = callback;
        mPictureTransform = pictureTransform;

        // The task reads these on a background thread, so it keeps its own copies of them.
        mRegion.set(pictureRegion.getRegion());
        mCanvasRegion.set(pictureRegion.getCanvasRegion());
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        // Must come first, because fitDecodeRegion divides by mSampleSize and scales the window by
        // it.
        mSampleSize = computeSampleSize();
        fitDecodeRegion();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        options.inSampleSize = mSampleSize;
        // Reuses the bitmap already allocated for this task.
        options.inBitmap = mTaskBitmap;

        // mDecodedRegion stays in the displayed orientation for the callback; only the rectangle
        // given to the decoder goes through the transform's inverse mapping.
        Rect rect = mPictureTransform.mapRectInverse(mDecodedRegion, mPictureRegion.getPictureWidth(), mPictureRegion.getPictureHeight());
        return mDecoder.decodeRegion(rect, options);
    }

    @Override
    protected void onPostExecute(Bitmap decodedBitmap) {
        mCallback.onRegionDecoded(decodedBitmap, mRegion, mDecodedRegion, mSampleSize);
    }

    private int computeSampleSize() {
        int viewWidth = mCanvasRegion.width();
        int viewHeight = mCanvasRegion.height();
        int decodeWidth = mRegion.width();
        int decodeHeight = mRegion.height();
        int sampleSize = 1;
        // Halving stops once the width or the height fits the canvas, and also needs both sides to
        // be at most half the fixed mapped size. Example, ignoring the size limit: a region of
        // 4000x3000 and a canvas of 1000x750 give 2000x1500 at 2, then 1000x750 at 4, and the loop
        // stops with 4.
        while ((decodeWidth > viewWidth && decodeHeight > viewHeight)
                || decodeWidth > mPictureTransform.mapWidth(2736, 1824) / 2
                || decodeHeight > mPictureTransform.mapHeight(2736, 1824) / 2) {
            sampleSize *= 2;
            decodeWidth /= 2;
            decodeHeight /= 2;
        }
        return sampleSize;
    }

    private void fitDecodeRegion() {
        // count for subsampling
        int decodeWidth = mRegion.width() / mSampleSize;
        int decodeHeight = mRegion.height() / mSampleSize;
        int shrinkWidth = mPictureTransform.mapWidth(2736, 1824);
        int shrinkHeight = mPictureTransform.mapHeight(2736, 1824);

        // center the fixed-size decode area on the visible region
        mDecodedRegion.left = mRegion.left - mSampleSize * (shrinkWidth - decodeWidth) / 2;
        mDecodedRegion.right = mDecodedRegion.left + mSampleSize * shrinkWidth;
        mDecodedRegion.top = mRegion.top - mSampleSize * (shrinkHeight - decodeHeight) / 2;
        mDecodedRegion.bottom = mDecodedRegion.top + mSampleSize * shrinkHeight;

        // Clamping to the picture keeps the window inside it, so near an edge the window is
        // smaller and no longer centered.
        mDecodedRegion.left = Math.max(0, mDecodedRegion.left);
        mDecodedRegion.right = Math.min(mDecodedRegion.right, mPictureRegion.getPictureWidth());
        mDecodedRegion.top = Math.max(0, mDecodedRegion.top);
        mDecodedRegion.bottom = Math.min(mDecodedRegion.bottom, mPictureRegion.getPictureHeight());
    }

    interface OnRegionDecodedCallback {
        void onRegionDecoded(Bitmap decodedBitmap, Rect region, Rect decodedRegion, int sampleSize);
    }
}
