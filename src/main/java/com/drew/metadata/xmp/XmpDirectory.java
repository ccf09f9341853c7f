package com.drew.metadata.xmp;

import com.adobe.xmp.XMPException;
import com.adobe.xmp.XMPMeta;
import com.adobe.xmp.impl.XMPMetaImpl;
import com.adobe.xmp.properties.XMPPropertyInfo;
import com.drew.metadata.Directory;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Contains raw parsed XMP data.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class XmpDirectory extends Directory
{
    /**
     * XMP Metadata
     */
    private XMPMeta xmpMeta;

    /**
     * The tag identifiers and their corresponding names.
     */
    protected static final HashMap<Integer, String> TAG_NAME_MAP = new HashMap<>();

    static
    {
        // Tag 0xFFFF holds the property count written by setXmpMeta.
        TAG_NAME_MAP.put(0xFFFF, "XMP Value Count");
    }

    public XmpDirectory()
    {
        setDescriptor(new XmpDescriptor(this));
    }

    @Override
    public String getName()
    {
        return "XMP";
    }

    @Override
    protected HashMap<Integer, String> getTagNameMap()
    {
        return TAG_NAME_MAP;
    }

    // The argument is stored and then dereferenced, so it must be non-null.
    public void setXmpMeta(XMPMeta xmpMeta)
    {
        // Stored before counting, so the object is kept even if iteration throws.
        this.xmpMeta = xmpMeta;

        // Count the XMP properties with a non-null entry
        int count = 0;
        try
        {
            Iterator<?> iterator = this.xmpMeta.iterator();
            while (iterator.hasNext())
            {
                XMPPropertyInfo property = (XMPPropertyInfo) iterator.next();
                // Only properties whose path is non-null add to the count.
                if (property.getPath() != null)
                    count++;
            }
            // Not reached on XMPException, so the count tag keeps any earlier value or stays
            // unset.
            setInt(0xFFFF, count);
        } catch (XMPException ex)
        {
            // No need to set tag if property iteration goes wrong
        }
    }

    /**
     * The {@link XMPMeta} object held by this directory, created empty if none was set.
     *
     * @return the {@link XMPMeta} object
     */
    public XMPMeta getXmpMeta()
    {
        // Lazily creates an empty instance and keeps it, so later calls return the same object.
        if (xmpMeta == null)
        {
            xmpMeta = new XMPMetaImpl();
        }
        return xmpMeta;
    }
}
