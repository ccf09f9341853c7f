/*
 * Holds a region as four floats; JsonRequestAdaptor fills x and y with the region's centre and all
 * four values with fractions of the camera picture's size. Equality and the hash both use the four
 * values exactly.
 */
package com.mivelia.infrastructure.generated.request;

/**
 * Immutable region of interest in the frame, in coordinates relative to its width and height.
 */
public final class Roi {
    /**
     * A region of all zeros, the same value that roi_set without a region produces.
     */
    public static final Roi ZERO = new Roi(0.0f, 0.0f, 0.0f, 0.0f);

    final float x;

    final float y;

    final float width;

    final float height;

    public Roi(
            float x,
            float y,
            float width,
            float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Roi)) {
            return false;
        }
        Roi other = (Roi) obj;
        return this.x == other.x &&
            this.y == other.y &&
            this.width == other.width &&
            this.height == other.height;
    }

    @Override
    public int hashCode() {
        // Each component is hashed by its exact float bits.
        int h = 17;
        h = h * 31 + Float.floatToIntBits(x);
        h = h * 31 + Float.floatToIntBits(y);
        h = h * 31 + Float.floatToIntBits(width);
        h = h * 31 + Float.floatToIntBits(height);
        return h;
    }

    @Override
    public String toString() {
        return "Roi{" +
            "x=" + x + "," +
            "y=" + y + "," +
            "width=" + width + "," +
            "height=" + height +
        "}";
    }
}
