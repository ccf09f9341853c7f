/*
 * Reads EXIF and multi-picture data from a JPEG held in a byte array, looking only at the given
 * offset and size. extractOrientation maps the orientation tag to degrees. extractThumbnail
 * decodes the embedded EXIF thumbnail, or downsamples the whole image to a small bitmap.
 * extractScreennailData locates a second embedded image through the APP2 segment, which
 * JpegApp2SegmentReader finds by walking the JPEG markers by hand. The parse exceptions each
 * method catches are logged and become 0 or null.
 */
package com.mivelia.infrastructure.medias.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.logging.AppLog;

import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.imaging.jpeg.JpegProcessingException;
import com.drew.lang.StreamReader;
import com.drew.metadata.MetadataException;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.drew.metadata.exif.ExifReader;
import com.drew.metadata.exif.ExifThumbnailDirectory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;

public class JpegUtils {
    /**
     * Returns 0, 90, 180 or 270. Any other tag value, a missing tag or a caught parse error leaves
     * 0.
     */
    public static int extractOrientation(byte[] data, int offset, int size) {
        int rotation = 0;
        try {
            ExifIFD0Directory directory = JpegMetadataReader.readMetadata(new ByteArrayInputStream(data, offset, size),
                    Collections.singletonList(new ExifReader())).getFirstDirectoryOfType(ExifIFD0Directory.class);
            if (directory != null && directory.containsTag(ExifIFD0Directory.TAG_ORIENTATION)) {
                switch (directory.getInt(ExifIFD0Directory.TAG_ORIENTATION)) {
                    case 3: // Rotated 180 degrees
                        rotation = 180;
                        break;

                    case 6: // Rotated 90 degrees CW
                        rotation = 90;
                        break;

                    case 8: // Rotated 270 degrees CW
                        rotation = 270;
                        break;
                }

                AppLog.debug("Media orientation: " + rotation);
            }
        } catch (IOException | MetadataException | JpegProcessingException e) {
            AppLog.debug(e);
        }

        return rotation;
    }

    /**
     * The caller's options object is changed by the fallback path: inSampleSize and
     * inJustDecodeBounds are overwritten, and outWidth and outHeight end up halved.
     */
    public static Bitmap extractThumbnail(byte[] data, int offset, int size, BitmapFactory.Options options) {
        try {
            ExifThumbnailDirectory directory = JpegMetadataReader.readMetadata(new ByteArrayInputStream(data, offset, size),
                    Collections.singletonList(new ExifReader())).getFirstDirectoryOfType(ExifThumbnailDirectory.class);
            if (directory != null && directory.containsTag(ExifThumbnailDirectory.TAG_THUMBNAIL_OFFSET) && directory.containsTag(ExifThumbnailDirectory.TAG_THUMBNAIL_LENGTH)) {
                Integer thumbnailOffset = directory.getInteger(ExifThumbnailDirectory.TAG_THUMBNAIL_OFFSET);
                Integer thumbnailSize = directory.getInteger(ExifThumbnailDirectory.TAG_THUMBNAIL_LENGTH);
                final int THUMBNAIL_FILE_OFFSET = 6;
                final int THUMBNAIL_DATA_OFFSET = 6;
                // Decoding starts 12 bytes past offset plus the tag's thumbnail offset. With
                // offset 0 and a tag value of 100, it reads thumbnailSize bytes from index 112.
                Bitmap thumbnailBitmap = BitmapFactory.decodeByteArray(
                        data, offset + THUMBNAIL_FILE_OFFSET + thumbnailOffset + THUMBNAIL_DATA_OFFSET,
                        thumbnailSize, options);
                if (thumbnailBitmap == null) {
                    return null;
                }

                // Crop 4 pixels from the top and 4 pixels from the bottom
                final int CENTER_OFFSET_Y = 4;
                thumbnailBitmap = Bitmap.createBitmap(thumbnailBitmap,
                        0, CENTER_OFFSET_Y, thumbnailBitmap.getWidth(),
                        thumbnailBitmap.getHeight() - CENTER_OFFSET_Y * 2);

                final int TARGET_WIDTH = 160;
                final int TARGET_HEIGHT = 106;
                // Scaled to exactly 160 by 106 whatever the source aspect ratio.
                thumbnailBitmap = Bitmap.createScaledBitmap(
                        thumbnailBitmap, TARGET_WIDTH, TARGET_HEIGHT, false);
                return thumbnailBitmap;
            }

            // Fallback in case there isn't an existing thumbnail
            options.inSampleSize = 1;
            // This first pass only measures the image; an outWidth or outHeight of 0 or less means
            // the bytes did not decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, offset, size, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }

            final int TARGET_WIDTH = 160;
            final int TARGET_HEIGHT = 106;
            // Each round halves the width, then the height, and doubles the sample size only if
            // both are still above target. For 4000 by 3000 the sample size goes 2, 4, 8, 16, and
            // the loop stops when the width halves to 125, so the decode runs at one sixteenth of
            // each side.
            while (true) {
                options.outWidth /= 2;
                if (options.outWidth <= TARGET_WIDTH) {
                    break;
                }

                options.outHeight /= 2;
                if (options.outHeight <= TARGET_HEIGHT) {
                    break;
                }

                options.inSampleSize *= 2;
            }

            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset, size, options);
            if (bitmap == null) {
                return null;
            }

            // The width is fixed at 160 and the height follows the decoded aspect ratio, so a 4:3
            // image comes out close to 160 by 120.
            return Bitmap.createScaledBitmap(bitmap, TARGET_WIDTH,
                    (int) (TARGET_WIDTH * ((float) bitmap.getHeight() / (float) bitmap.getWidth())),
                    false);
        } catch (JpegProcessingException | IOException e) {
            AppLog.debug(e);
            return null;
        }
    }

    /**
     * @param data   byte[] containing raw JPEG data
     * @param offset Offset of first raw JPEG data byte
     * @param size   Number of raw JPEG data bytes
     * @return       ScreennailData or null if there is no screennail
     */
    public static ScreennailData extractScreennailData(byte[] data, int offset, int size) {
        try {
            // Stream positions start at zero at data[offset], so the segment offset found here is
            // counted from the start of the JPEG, not of the array.
            JpegApp2SegmentReader app2Segment = JpegApp2SegmentReader.extractApp2Segment(
                    new ByteArrayInputStream(data, offset, size));
            // There must be at least one byte past the four-byte signature checked below.
            if (app2Segment != null && app2Segment.mData.length > 4) {
                final byte[] JPEG_MPF_SIGNATURE = {'M', 'P', 'F', 0x00};
                boolean isMpf =
                        app2Segment.mData[0] == JPEG_MPF_SIGNATURE[0]
                                && app2Segment.mData[1] == JPEG_MPF_SIGNATURE[1]
                                && app2Segment.mData[2] == JPEG_MPF_SIGNATURE[2]
                                && app2Segment.mData[3] == JPEG_MPF_SIGNATURE[3];
                if (isMpf) {
                    ExifIFD0Directory directory = ImageMetadataReader.readMetadata(
                            new ByteArrayInputStream(
                                    app2Segment.mData, 4, app2Segment.mData.length - 4))
                            .getFirstDirectoryOfType(ExifIFD0Directory.class);
                    if (directory != null
                            && directory.containsTag(0xB001)
                            && directory.containsTag(0xB002)
                            && directory.getInt(0xB001) == 2) {
                        // Reads the second 16-byte record of tag 0xB002 (bytes 16 to 31) as
                        // little-endian: a skipped 4-byte attribute, then size, then offset.
                        ByteBuffer mpEntry =
                                ByteBuffer.wrap(directory.getByteArray(0xB002), 16, 16)
                                        .order(ByteOrder.LITTLE_ENDIAN);
                        mpEntry.getInt(); // attribute
                        int screennailSize = mpEntry.getInt();
                        int screennailOffset = mpEntry.getInt();
                        // Shifted by the APP2 payload start plus the 4 signature bytes. A payload
                        // starting at 40 with an entry offset of 1000 gives 1044, counted from
                        // data[offset].
                        screennailOffset += app2Segment.mOffset + JPEG_MPF_SIGNATURE.length;

                        return new ScreennailData(screennailOffset, screennailSize);
                    }
                }
            }
        } catch (ImageProcessingException | IOException | MetadataException e) {
            AppLog.debug(e);
        }

        return null;
    }

    /**
     * Position and byte length of the embedded screennail, counted from the offset passed to
     * extractScreennailData.
     */
    public static class ScreennailData {
        public int offset;
        public int size;

        private ScreennailData(int offset, int size) {
            this.offset = offset;
            this.size = size;
        }
    }

    /**
     * Holds an APP2 payload and mOffset, the count of bytes from the JPEG start to the first
     * payload byte after the length field.
     */
    private static class JpegApp2SegmentReader {
        private byte[] mData;
        private int mOffset;

        private JpegApp2SegmentReader(byte[] data, int offset) {
            mData = data;
            mOffset = offset;
        }

        private static JpegApp2SegmentReader extractApp2Segment(InputStream stream)
                throws IOException {
            StreamReader reader = new StreamReader(stream);
            // Tracks every byte consumed, so the payload position is known when APP2 is reached.
            int offset = 0;

            // Check for the JPEG marker
            if (reader.getUInt16() != 0xFFD8) return null;
            offset += 2;

            /// Skip to APP2 (0xFFE2)
            while (true) {
                // Bytes are signed here: -1 is 0xFF, and the marker checks below use -30 for 0xE2,
                // -38 for 0xDA and -39 for 0xD9.
                byte prefix = reader.getInt8();
                byte marker = reader.getInt8();
                offset += 2;

                // Skip bytes until a 0xFF prefix is followed by a marker code
                while (prefix != -1
                        || marker == -1
                        || marker == 0x00) {
                    // Slides the two-byte window forward one byte. A 0xFF followed by 0xFF or 0x00
                    // is not a marker, so fill and stuffed bytes are passed over.
                    prefix = marker;
                    marker = reader.getInt8();
                    offset++;
                }

                if (marker == -38) {
                    // Start of Scan marker. We're done.
                    return null;
                }

                if (marker == -39) {
                    // End of Image marker. We're done.
                    return null;
                }

                // Get the size
                int markerSize = reader.getUInt16() - 2;
                offset += 2;
                if (markerSize < 0) {
                    // Invalid segment length (markerSize + 2 is the segment size).
                    return null;
                }

                if (marker == -30) {
                    // APP2
                    byte[] payload = reader.getBytes(markerSize);
                    // A short read yields null rather than a truncated payload.
                    return payload.length == markerSize
                            ? new JpegApp2SegmentReader(payload, offset)
                            : null;
                }

                // Other segments are skipped whole; a skip that cannot complete ends the search
                // with null.
                if (!reader.trySkip(markerSize)) {
                    return null;
                }

                offset += markerSize;
            }
        }
    }

}
