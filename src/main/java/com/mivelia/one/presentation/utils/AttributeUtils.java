package com.mivelia.one.presentation.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

/**
 * Reads values of theme attributes.
 */
public final class AttributeUtils {

    private AttributeUtils() {
    }

    /**
     * Returns the colour that the context's theme gives to the attribute attr.
     */
    public static int getColor(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.resourceId != 0 ? ContextCompat.getColor(context, typedValue.resourceId) : typedValue.data;
    }
}
