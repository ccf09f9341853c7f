package com.drew.metadata.webp;

import com.drew.metadata.Directory;

import java.util.HashMap;

/**
 * Describes tags specific to WebP images.
 */
@SuppressWarnings("WeakerAccess")
public class WebpDirectory extends Directory
{
    /**
     * Maps tag ids 1 to 4 to display names; an id without an entry here has no name.
     */
    protected static final HashMap<Integer, String> TAG_NAME_MAP = new HashMap<>();

    static
    {
        TAG_NAME_MAP.put(1, "Image Height");
        TAG_NAME_MAP.put(2, "Image Width");
        TAG_NAME_MAP.put(3, "Has Alpha");
        TAG_NAME_MAP.put(4, "Is Animation");
    }

    /**
     * The descriptor is set here so descriptions work as soon as the directory exists.
     */
    public WebpDirectory()
    {
        setDescriptor(new WebpDescriptor(this));
    }

    @Override
    public String getName()
    {
        return "WebP";
    }

    @Override
    protected HashMap<Integer, String> getTagNameMap()
    {
        return TAG_NAME_MAP;
    }
}
