/*
 * Models one camera media item, identified by a Key, and records a path and date for each pair of
 * storage location and file kind. The companion helpers classify a filename by its extension into
 * a FileType and a MediaType. createMedia builds the ImageMedia or VideoMedia subclass for a key,
 * and addFile then registers only files whose type fits that key's media type. Key supplies value
 * equality, hashing, ordering and Parcel round-tripping, so it can serve as a map key or be passed
 * through a Parcel.
 */
package com.mivelia.infrastructure.medias

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import android.support.v4.util.Pair
import java.util.Date
import java.util.Locale

abstract class Media internal constructor(val key: Key) {

    enum class MediaType {
        IMAGE, VIDEO
    }

    enum class StorageType {
        CAMERA, DEVICE
    }

    enum class FileType {
        IMAGE_JPEG, IMAGE_RAW, IMAGE_SUPER_RAW, MOVIE, MOVIE_THUMBNAIL
    }

    /**
     * Keyed by the pair of storage and file type, so each pair holds at most one FileSource and a
     * repeated add replaces the earlier entry.
     */
    private val files = HashMap<Pair<StorageType, FileType>, FileSource>()

    var thumbnailBitmap: Bitmap? = null

    var screennailBitmap: Bitmap? = null

    var rotationAngle: Int = 0

    var isDownloading: Boolean = false

    fun hasFile(storageType: StorageType, fileType: FileType): Boolean {
        return files.containsKey(Pair.create(storageType, fileType))
    }

    fun getFilePath(storageType: StorageType, fileType: FileType): String? {
        val source = files[Pair.create(storageType, fileType)] ?: return null
        return source.path
    }

    fun getFileDate(storageType: StorageType, fileType: FileType): Date? {
        val source = files[Pair.create(storageType, fileType)] ?: return null
        return source.date
    }

    /**
     * Throws for a file type that does not fit the key's media type; for example, MOVIE on an
     * IMAGE key fails. Otherwise it stores the filename and date under the pair.
     */
    internal fun addFile(storageType: StorageType, fileType: FileType, filename: String, date: Date) {
        if (!checkFile(fileType)) {
            throw IllegalArgumentException("Invalid file: $fileType for type: ${key.mediaType}")
        }

        val source = FileSource(filename, date)
        files[Pair.create(storageType, fileType)] = source
    }

    /**
     * The result is built from the key alone, and the filename only selects the extension. For
     * example, folderKey 100, mediaKey 7 and "a.jpg" give /DCIM/100MEDIA/DXO_0007.JPG. Checks run
     * in the order shown and the first match wins.
     */
    internal fun getPath(filename: String): String {
        return when {
            ImageMedia.isJpeg(filename) -> getCameraPath("jpg")
            ImageMedia.isRaw(filename) -> getCameraPath("dng")
            ImageMedia.isSuperRaw(filename) -> getCameraPath("dxo")
            VideoMedia.isMovie(filename) -> getCameraPath("mov")
            VideoMedia.isMovieThumbnail(filename) -> getCameraPath("thm")
            else -> throw IllegalArgumentException("Invalid filename: $filename")
        }
    }

    /**
     * IMAGE keys accept the three image file types, and VIDEO keys accept only MOVIE and
     * MOVIE_THUMBNAIL.
     */
    private fun checkFile(type: FileType): Boolean {
        return  (key.mediaType == MediaType.IMAGE && (type == FileType.IMAGE_JPEG || type == FileType.IMAGE_RAW || type == FileType.IMAGE_SUPER_RAW)) ||
                (key.mediaType == MediaType.VIDEO && (type == FileType.MOVIE || type == FileType.MOVIE_THUMBNAIL))
    }

    /**
     * %04d pads mediaKey to at least four digits without truncating it, so 12345 stays five
     * digits. Locale.US keeps the digits ASCII, and the extension is upper-cased.
     */
    private fun getCameraPath(extension: String): String {
        return "/DCIM/${key.folderKey}MEDIA/DXO_${String.format(Locale.US, "%04d", key.mediaKey)}.${extension.uppercase()}"
    }

    class Key(val mediaType: MediaType, val folderKey: Int, val mediaKey: Int) : Parcelable, Comparable<Key> {

        /**
         * Orders by folderKey, then mediaKey, then type ordinal, so IMAGE sorts before VIDEO when
         * the numbers are equal.
         */
        override fun compareTo(other: Key): Int {
            if (folderKey != other.folderKey) {
                return folderKey - other.folderKey
            }
            if (mediaKey != other.mediaKey) {
                return mediaKey - other.mediaKey
            }
            return mediaType.ordinal - other.mediaType.ordinal
        }

        /**
         * All three fields feed the hash, so equal keys hash alike. For example, folder 100, media
         * 7 and VIDEO give (1000000 + 7) * 2 + 1 = 2000015.
         */
        override fun hashCode(): Int {
            return (folderKey * 10000 + mediaKey) * 2 + mediaType.ordinal
        }

        override fun toString(): String {
            return "Key{type=$mediaType, folderKey=$folderKey, mediaKey=$mediaKey}"
        }

        override fun equals(other: Any?): Boolean {
            if (other !is Key) {
                return false
            }

            return other.mediaType == mediaType && other.folderKey == folderKey && other.mediaKey == mediaKey
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Writes the type name, then folderKey, then mediaKey; createFromParcel must read them
         * back in this same order.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(mediaType.name)
            parcel.writeInt(folderKey)
            parcel.writeInt(mediaKey)
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<Key> = object : Parcelable.Creator<Key> {
                override fun createFromParcel(parcel: Parcel): Key {
                    // Arguments evaluate left to right, so the first readInt becomes folderKey and
                    // the second becomes mediaKey. An unknown type name makes valueOf throw.
                    return Key(MediaType.valueOf(parcel.readString()!!), parcel.readInt(), parcel.readInt())
                }

                override fun newArray(size: Int): Array<Key?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    private class FileSource(val path: String, val date: Date)

    companion object {

        /**
         * Returns lower-case extensions with a leading dot, unlike the upper-case extensions
         * without a dot that getCameraPath builds.
         */
        fun getExtension(fileType: FileType): String {
            return when (fileType) {
                FileType.IMAGE_JPEG -> ".jpg"
                FileType.IMAGE_RAW -> ".dng"
                FileType.IMAGE_SUPER_RAW -> ".dxo"
                FileType.MOVIE -> ".mov"
                FileType.MOVIE_THUMBNAIL -> ".thm"
            }
        }

        /**
         * Both raw image kinds map to image/tiff, and the movie thumbnail maps to image/jpeg.
         */
        fun getMime(fileType: FileType): String {
            return when (fileType) {
                FileType.IMAGE_JPEG -> "image/jpeg"
                FileType.IMAGE_RAW -> "image/tiff"
                FileType.IMAGE_SUPER_RAW -> "image/tiff"
                FileType.MOVIE -> "video/quicktime"
                FileType.MOVIE_THUMBNAIL -> "image/jpeg"
            }
        }

        /**
         * True when any of the five extension checks matches; use it before getFileType or
         * getMediaType to avoid their exceptions.
         */
        internal fun checkFilename(filename: String): Boolean {
            return ImageMedia.isJpeg(filename) || ImageMedia.isRaw(filename) || ImageMedia.isSuperRaw(filename) || VideoMedia.isMovie(filename) || VideoMedia.isMovieThumbnail(filename)
        }

        /**
         * The first matching check in this order decides the result, and a filename that matches
         * none throws IllegalArgumentException.
         */
        internal fun getFileType(filename: String): FileType {
            return when {
                ImageMedia.isJpeg(filename) -> FileType.IMAGE_JPEG
                ImageMedia.isRaw(filename) -> FileType.IMAGE_RAW
                ImageMedia.isSuperRaw(filename) -> FileType.IMAGE_SUPER_RAW
                VideoMedia.isMovie(filename) -> FileType.MOVIE
                VideoMedia.isMovieThumbnail(filename) -> FileType.MOVIE_THUMBNAIL
                else -> throw IllegalArgumentException("Invalid filename: $filename")
            }
        }

        /**
         * The three image extensions map to IMAGE and the two movie ones to VIDEO; any other
         * filename throws.
         */
        internal fun getMediaType(filename: String): MediaType {
            return when {
                ImageMedia.isJpeg(filename) || ImageMedia.isRaw(filename) || ImageMedia.isSuperRaw(filename) -> MediaType.IMAGE
                VideoMedia.isMovie(filename) || VideoMedia.isMovieThumbnail(filename) -> MediaType.VIDEO
                else -> throw IllegalArgumentException("Invalid filename: $filename")
            }
        }

        /**
         * The when covers every MediaType, so adding a media type means adding a branch here and
         * in checkFile.
         */
        internal fun createMedia(key: Key): Media {
            return when (key.mediaType) {
                MediaType.IMAGE -> ImageMedia(key)
                MediaType.VIDEO -> VideoMedia(key)
            }
        }
    }
}
