package com.drew.metadata.xmp;

import com.drew.metadata.TagDescriptor;

/**
 * Provides human-readable string representations of tag values stored in a {@link XmpDirectory}.
 * <p>
 * Currently, this implementation is empty
 */
@SuppressWarnings("WeakerAccess")
public class XmpDescriptor extends TagDescriptor<XmpDirectory>
{
    /**
     * Binds the descriptor to its directory; no tag gets custom formatting.
     */
    public XmpDescriptor(XmpDirectory directory)
    {
        super(directory);
    }
}
