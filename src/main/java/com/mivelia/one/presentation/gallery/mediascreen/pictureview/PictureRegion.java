/*
 * Holds the viewer's pan, zoom and the sizes of the view, the full picture and its preview, and
 * derives from them every rectangle needed to draw. Pan is stored as fractions from 0 to 1 of the
 * scrollable range, and zoom is kept between 1 and a size-dependent maximum. Every setter ends in
 * updateAllRegions, which rebuilds, in this order, the zoom limit, the clamped pan and zoom, the
 * visible windows in picture and preview pixels, the window inside the last decoded tile, and the
 * letterboxed area of the view. The preview sizes stand in wherever the picture size is still
 * zero.
 */
package com.mivelia.one.presentation.gallery.mediascreen.pictureview;

import android.graphics.Rect;

class PictureRegion {

    private final Rect mRegion = new Rect();
    private final Rect mDecodedRegion = new Rect();
    private final Rect mDecodedBitmapRegion = new Rect();
    private final Rect mPreviewBitmapRegion = new Rect();
    private final Rect mCanvasRegion = new Rect();
    /**
     * After checkBounds these lie in 0..1: 0 shows the left or top edge and 1 the right or bottom
     * edge.
     */
    private float mPosX;
    private float mPosY;
    private float mZoom;
    private float mMaxZoom = 3.0f;
    private int mViewWidth;
    private int mViewHeight;
    private int mPictureWidth;
    private int mPictureHeight;
    private int mPreviewWidth;
    private int mPreviewHeight;
    private float mViewDensity;
    /**
     * Divisor between mDecodedRegion in picture pixels and the pixels of its bitmap.
     */
    private int mSampleSize = 1;

    PictureRegion() {
        resetZoom();
    }

    void resetZoom() {
        mPosX = 0;
        mPosY = 0;
        mZoom = 1;

        updateAllRegions();
    }

    int getSampleSize() {
        return mSampleSize;
    }

    int getPictureWidth() {
        return mPictureWidth;
    }

    int getPictureHeight() {
        return mPictureHeight;
    }

    int getPreviewWidth() {
        return mPreviewWidth;
    }

    int getPreviewHeight() {
        return mPreviewHeight;
    }

    void setPreviewDimension(int previewWidth, int previewHeight) {
        mPreviewWidth = previewWidth;
        mPreviewHeight = previewHeight;

        updateAllRegions();
    }

    void setPictureDimension(int pictureWidth, int pictureHeight) {
        mPictureWidth = pictureWidth;
        mPictureHeight = pictureHeight;

        // A new picture counts as fully decoded at sample 1 until setDecodedRegion reports a real
        // tile.
        mSampleSize = 1;
        if (mPictureWidth > 0 && mPictureHeight > 0) {
            mDecodedRegion.set(0, 0, mPictureWidth, mPictureHeight);
        } else {
            mDecodedRegion.set(0, 0, 0, 0);
        }

        updateAllRegions();
    }

    void setViewDimension(int viewWidth, int viewHeight, float viewDensity) {
        mViewWidth = viewWidth;
        mViewHeight = viewHeight;
        mViewDensity = viewDensity;

        updateAllRegions();
    }

    float getPosX() {
        return mPosX;
    }

    void setPosX(float posX) {
        mPosX = posX;

        updateAllRegions();
    }

    float getPosY() {
        return mPosY;
    }

    void setPosY(float posY) {
        mPosY = posY;

        updateAllRegions();
    }

    float getZoom() {
        return mZoom;
    }

    void setZoom(float zoom) {
        mZoom = zoom;

        updateAllRegions();
    }

    float getMaxZoom() {
        return mMaxZoom;
    }

    /**
     * Zooms about a view point: it finds the picture point under viewX before and after the zoom
     * and moves the pan by the drift. The drift is divided by the scrollable range to turn it into
     * a fraction. Example: picture width 4000, region width 2000 after zooming, drift 100 px gives
     * posX += 100/2000 = 0.05.
     */
    void setZoom(float zoom, float viewX, float viewY) {
        float prePosX = projectCanvasToPictureX(viewX);
        float prePosY = projectCanvasToPictureY(viewY);

        mZoom = zoom;
        updateAllRegions();

        float postPosX = projectCanvasToPictureX(viewX);
        float postPosY = projectCanvasToPictureY(viewY);

        // Skipped when the range is zero, since the region then spans the whole width and the
        // division would be by zero.
        if (mPictureWidth > 0 && mPictureWidth != mRegion.width()) {
            mPosX += (prePosX - postPosX) / (mPictureWidth - mRegion.width());
        } else if (mPreviewWidth > 0 && mPreviewWidth != mPreviewBitmapRegion.width()) {
            mPosX += (prePosX - postPosX) / (mPreviewWidth - mPreviewBitmapRegion.width());
        }
        if (mPictureHeight > 0 && mPictureHeight != mRegion.height()) {
            mPosY += (prePosY - postPosY) / (mPictureHeight - mRegion.height());
        } else if (mPreviewHeight > 0 && mPreviewHeight != mPreviewBitmapRegion.height()) {
            mPosY += (prePosY - postPosY) / (mPreviewHeight - mPreviewBitmapRegion.height());
        }

        updateAllRegions();
    }

    /**
     * Turns a horizontal drag in view pixels into a change of posX. The region keeps the full
     * picture width until zoom passes fitAspect. Example: fitAspect 1, zoom 2, view width 1000
     * gives 1/1000, so a 1000 px drag crosses the whole range. The result is 0 when the picture
     * cannot scroll sideways.
     */
    float getViewPixelToPosXMultiplier() {
        float result = 0;
        if ((mPictureHeight != 0 || mPreviewHeight != 0)
                && mViewWidth != 0 && mViewHeight != 0) {
            float pictureAspect;
            if (mPictureHeight > 0) {
                pictureAspect = (float) mPictureWidth / mPictureHeight;
            } else {
                pictureAspect = (float) mPreviewWidth / mPreviewHeight;
            }
            float viewAspect = (float) mViewWidth / mViewHeight;
            float fitAspect = Math.max(1.0f, viewAspect / pictureAspect);
            if (mZoom > fitAspect) {
                result = fitAspect / (mViewWidth * (mZoom - fitAspect));
            }
        }
        return result;
    }

    float getViewPixelToPosYMultiplier() {
        float result = 0;
        if ((mPictureHeight != 0 || mPreviewHeight != 0)
                && mViewWidth != 0 && mViewHeight != 0) {

            final float pictureAspect;
            if (mPictureHeight > 0) {
                pictureAspect = (float) mPictureWidth / mPictureHeight;
            } else {
                pictureAspect = (float) mPreviewWidth / mPreviewHeight;
            }

            float viewAspect = (float) mViewWidth / mViewHeight;
            // Mirrors the X case with the aspect ratio inverted, so only pictures taller than the
            // view's aspect raise fitAspect.
            float fitAspect = Math.max(1.0f, pictureAspect / viewAspect);
            if (mZoom > fitAspect) {
                result = fitAspect / (mViewHeight * (mZoom - fitAspect));
            }
        }
        return result;
    }

    Rect getRegion() {
        return mRegion;
    }

    Rect getDecodedRegion() {
        return mDecodedRegion;
    }

    /**
     * Records the tile actually decoded, so the window inside that tile's bitmap is recomputed
     * against it.
     */
    void setDecodedRegion(Rect region, int sampleSize) {
        mDecodedRegion.set(region);
        mSampleSize = sampleSize;

        updateAllRegions();
    }

    /**
     * False when panning or zooming has moved the visible window beyond the pixels the current
     * tile bitmap holds.
     */
    boolean isDecodedBitmapRegionValid() {
        return mDecodedBitmapRegion.left >= 0 && mDecodedBitmapRegion.top >= 0
                && mDecodedBitmapRegion.right <= mDecodedRegion.width() / mSampleSize
                && mDecodedBitmapRegion.bottom <= mDecodedRegion.height() / mSampleSize;
    }

    Rect getDecodedBitmapRegion() {
        return mDecodedBitmapRegion;
    }

    Rect getPreviewBitmapRegion() {
        return mPreviewBitmapRegion;
    }

    Rect getCanvasRegion() {
        return mCanvasRegion;
    }

    /**
     * The zoom limit must be updated before the clamp. The windows must be computed before the
     * tile-relative and canvas rectangles, which both read them.
     */
    private void updateAllRegions() {
        updateMaxZoom();
        checkBounds();
        updateRegion(mRegion, mPictureWidth, mPictureHeight);
        updateRegion(mPreviewBitmapRegion, mPreviewWidth, mPreviewHeight);
        updateDecodedBitmapRegion();
        updateCanvasRegion();
    }

    /**
     * Allows at least 3x, or more for large pictures. Example: picture height 6000, view height
     * 2000, density 2 gives 6.
     */
    private void updateMaxZoom() {
        if (mViewWidth == 0 || mViewHeight == 0 || mPictureWidth == 0 || mPictureHeight == 0) {
            mMaxZoom = 3.0f;
        } else {
            float viewAspect = (float) mViewWidth / mViewHeight;
            float pictureAspect = (float) mPictureWidth / mPictureHeight;
            if (viewAspect >= pictureAspect) {
                float scaled = (float) mPictureHeight * mViewDensity / mViewHeight;
                mMaxZoom = Math.max(3.0f, scaled);
            } else {
                float scaled = (float) mPictureWidth * mViewDensity / mViewWidth;
                mMaxZoom = Math.max(3.0f, scaled);
            }
        }
    }

    private void checkBounds() {
        mZoom = Math.max(1.0F, Math.min(mZoom, mMaxZoom));
        if (mZoom == 1.0f) {
            mPosX = 0f;
            mPosY = 0f;
        } else {
            mPosX = Math.max(0f, Math.min(mPosX, 1f));
            mPosY = Math.max(0f, Math.min(mPosY, 1f));
        }
    }

    /**
     * Builds a box in picture pixels with the view's aspect ratio, shrinks it by zoom, caps it to
     * the picture and places it by pan. Example: view 1000x2000, picture 4000x3000, zoom 2: fit
     * box 4000x8000, region 2000x3000, left = posX*2000.
     */
    private void updateRegion(Rect region, int width, int height) {
        if (width == 0 || height == 0 || mViewWidth == 0 || mViewHeight == 0) {
            region.set(0, 0, 0, 0);
        } else {
            int fitWidth;
            int fitHeight;
            float viewAspect = (float) mViewWidth / mViewHeight;
            float pictureAspect = (float) width / height;
            if (viewAspect >= pictureAspect) {
                fitHeight = height;
                fitWidth = (int) (fitHeight * viewAspect);
            } else {
                fitWidth = width;
                fitHeight = (int) (fitWidth / viewAspect);
            }
            int regionWidth = (int) (fitWidth / mZoom);
            if (regionWidth < 1) {
                regionWidth = 1;
            }
            if (regionWidth > width) {
                regionWidth = width;
            }
            int regionHeight = (int) (fitHeight / mZoom);
            if (regionHeight < 1) {
                regionHeight = 1;
            }
            if (regionHeight > height) {
                regionHeight = height;
            }
            int regionX = (int) (mPosX * (width - regionWidth));
            int regionY = (int) (mPosY * (height - regionHeight));
            region.left = regionX;
            region.top = regionY;
            region.right = regionX + regionWidth;
            region.bottom = regionY + regionHeight;
        }
    }

    /**
     * Moves the window to the tile's origin and divides by the sample size. Example: region left
     * 1200, tile left 600, sample 2 gives 300.
     */
    private void updateDecodedBitmapRegion() {
        mDecodedBitmapRegion.left = (mRegion.left - mDecodedRegion.left) / mSampleSize;
        mDecodedBitmapRegion.top = (mRegion.top - mDecodedRegion.top) / mSampleSize;
        mDecodedBitmapRegion.right = (mRegion.right - mDecodedRegion.left) / mSampleSize;
        mDecodedBitmapRegion.bottom = (mRegion.bottom - mDecodedRegion.top) / mSampleSize;
    }

    /**
     * Fits the window's aspect ratio into the view, centered. Example: view 1080x1920, window
     * aspect 4:3: height 810, top 555.
     */
    private void updateCanvasRegion() {
        if ((mRegion.height() != 0 || mPreviewBitmapRegion.height() != 0)
                && mViewWidth != 0 && mViewHeight != 0) {
            float pictureAspect;
            if (mRegion.height() > 0) {
                pictureAspect = (float) mRegion.width() / mRegion.height();
            } else {
                pictureAspect = (float) mPreviewBitmapRegion.width() / mPreviewBitmapRegion.height();
            }
            float canvasAspect = (float) mViewWidth / mViewHeight;
            int left;
            int right;
            int top;
            int bottom;
            if (canvasAspect >= pictureAspect) {
                int width = (int) (mViewHeight * pictureAspect);
                left = (mViewWidth - width) / 2;
                top = 0;
                right = left + width;
                bottom = mViewHeight;
            } else {
                int height = (int) (mViewWidth / pictureAspect);
                left = 0;
                top = (mViewHeight - height) / 2;
                right = mViewWidth;
                bottom = top + height;
            }
            mCanvasRegion.set(left, top, right, bottom);
        } else {
            mCanvasRegion.set(0, 0, 0, 0);
        }
    }

    /**
     * Maps a view x inside the canvas area linearly onto the window. The preview window is used
     * while the picture width is unknown, and the result is 0 while the canvas is empty.
     */
    private float projectCanvasToPictureX(float viewX) {
        float result = 0;
        if (mCanvasRegion.width() != 0) {
            Rect region;
            if (mPictureWidth > 0) {
                region = mRegion;
            } else {
                region = mPreviewBitmapRegion;
            }
            result = region.left + (viewX - mCanvasRegion.left) * region.width() / mCanvasRegion.width();
        }
        return result;
    }

    private float projectCanvasToPictureY(float viewY) {
        float result = 0;
        if (mCanvasRegion.height() != 0) {
            Rect region;
            if (mPictureHeight > 0) {
                region = mRegion;
            } else {
                region = mPreviewBitmapRegion;
            }

            result = region.top + (viewY - mCanvasRegion.top) * region.height() / mCanvasRegion.height();
        }
        return result;
    }
}
