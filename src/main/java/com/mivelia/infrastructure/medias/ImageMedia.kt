/*
 * Image subtype of Media that can also hold image bytes and screennail data, both null until
 * assigned. Its companion supplies the JPEG, RAW and super RAW filename checks that Media uses to
 * classify files.
 */
package com.mivelia.infrastructure.medias

import com.mivelia.infrastructure.medias.utils.JpegUtils

class ImageMedia internal constructor(key: Media.Key) : Media(key) {

    var imageBytes: ByteArray? = null

    var screennailData: JpegUtils.ScreennailData? = null

    companion object {

        /**
         * Only all-upper or all-lower suffixes match, so "a.Jpg" returns false; the same holds for
         * the other two checks.
         */
        internal fun isJpeg(filename: String): Boolean {
            return filename.endsWith(".JPG") || filename.endsWith(".jpg")
        }

        internal fun isRaw(filename: String): Boolean {
            return filename.endsWith(".DNG") || filename.endsWith(".dng")
        }

        internal fun isSuperRaw(filename: String): Boolean {
            return filename.endsWith(".DXO") || filename.endsWith(".dxo")
        }
    }
}
