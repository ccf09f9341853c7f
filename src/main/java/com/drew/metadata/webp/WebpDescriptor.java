package com.drew.metadata.webp;

import com.drew.metadata.TagDescriptor;

/**
 * Provides human-readable string representations of tag values stored in a {@link WebpDirectory}.
 * <p>
 * Currently, this implementation is empty
 */
@SuppressWarnings("WeakerAccess")
public class WebpDescriptor extends TagDescriptor<WebpDirectory>
{
    /**
     * Binds the descriptor to the directory whose tag values it formats.
     */
    public WebpDescriptor(WebpDirectory directory)
    {
        super(directory);
    }

    /**
     * Adds no tag-specific formatting; every tag gets the default description.
     */
    @Override
    public String getDescription(int tagType)
    {
        return super.getDescription(tagType);
    }
}
