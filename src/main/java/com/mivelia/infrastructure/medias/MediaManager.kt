/*
 * Keeps one shared, sorted registry of Media objects indexed by Media.Key, plus a thumbnail cache
 * bounded by bitmap bytes. addFile splits a path and sends it to a camera or device parser. Each
 * parser pulls a folder number and a file number from the name, builds a key, creates the Media
 * the first time that key appears, and attaches the file to it. Removing a key or clearing the
 * registry also drops the matching cached thumbnails.
 */
package com.mivelia.infrastructure.medias

import android.graphics.Bitmap
import android.util.LruCache
import java.util.Collections
import java.util.Date
import java.util.SortedMap
import java.util.TreeMap

internal object MediaManager {

    /**
     * Empties the registry and the thumbnail cache together, so no thumbnail outlives its media.
     */
    fun clearCameraMedias() {
        medias.clear()
        thumbnailCache.evictAll()
    }

    fun getKeys(): Array<Media.Key> {
        return medias.keys.toTypedArray()
    }

    fun getLast(): Media? {
        // lastKey() throws on an empty map, which is why emptiness is checked first; "last" means
        // the greatest key in Media.Key's ordering.
        return if (medias.isEmpty()) null else medias[medias.lastKey()]
    }

    fun get(key: Media.Key?): Media? {
        return if (key == null) null else medias[key]
    }

    fun remove(key: Media.Key?) {
        if (key != null) {
            medias.remove(key)
            thumbnailCache.remove(key)
        }
    }

    val isEmpty: Boolean get() = medias.isEmpty()

    fun addFile(storageType: Media.StorageType, filename: String, date: Date): Media.Key? {
        // Trailing empty pieces are dropped, so "100MEDIA/DXO_0001.JPG" and a path ending in "/"
        // both split into non-empty components.
        val components = filename.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // A bare filename with no parent directory cannot be parsed, so it yields null.
        if (components.size < 2) return null
        return when (storageType) {
            // The camera parser gets only the parent directory, with its slash restored, and the
            // last path component.
            Media.StorageType.CAMERA -> addCameraFile("${components[components.size - 2]}/", components[components.size - 1], date)
            // The device parser keeps the full path, which it stores as the file's location.
            Media.StorageType.DEVICE -> addDeviceFile(filename, components[components.size - 1], date)
        }
    }

    fun getCachedThumbnail(key: Media.Key): Bitmap? {
        synchronized(thumbnailCache) {
            return thumbnailCache[key]
        }
    }

    fun putCachedThumbnail(key: Media.Key, cachedThumbnail: Bitmap) {
        synchronized(thumbnailCache) {
            thumbnailCache.put(key, cachedThumbnail)
        }
    }

    private fun addCameraFile(directory: String, filename: String, date: Date): Media.Key? {

        // These fixed lengths guarantee that the substring indices below stay in range; for
        // example "100MEDIA/" is 9 characters and "DXO_0001.JPG" is 12.
        if (filename.length != 12 || directory.length != 9) return null
        if (!directory.endsWith("MEDIA/") || !filename.startsWith("DXO_")) return null

        val folderId: Int
        val fileId: Int
        try {
            // For "100MEDIA/" and "DXO_0001.JPG" this gives folderId 100 and fileId 1; non-digits
            // return null.
            folderId = directory.substring(0, 3).toInt()
            fileId = filename.substring(4, 8).toInt()
        } catch (e: NumberFormatException) {
            return null
        }

        if (!Media.checkFilename(filename)) return null
        val key = Media.Key(Media.getMediaType(filename), folderId, fileId)
        var media = medias[key]
        if (media == null) {
            media = Media.createMedia(key)
            medias[key] = media
        }

        // The stored path comes from the Media itself, not from the raw camera filename.
        media.addFile(Media.StorageType.CAMERA, Media.getFileType(filename), media.getPath(filename), date)
        return key
    }

    private fun addDeviceFile(filePath: String, filename: String, date: Date): Media.Key? {

        // Splits on both "." and "_", and requires exactly six pieces; for example
        // "a_b_c_100_1.jpg" gives folder 100 and file 1.
        val components: Array<String> = filename.split("[._]".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        if (components.size != 6) return null

        val folderId: Int
        val fileId: Int
        try {
            folderId = components[3].toInt()
            fileId = components[4].toInt()
        } catch (e: NumberFormatException) {
            return null
        }

        if (!Media.checkFilename(filename)) return null
        val key = Media.Key(Media.getMediaType(filename), folderId, fileId)
        var media = medias[key]
        if (media == null) {
            media = Media.createMedia(key)
            medias[key] = media
        }

        media.addFile(Media.StorageType.DEVICE, Media.getFileType(filename), filePath, date)
        return key
    }

    /**
     * TreeMap ordering comes from Media.Key's comparison, and the synchronized wrapper serialises
     * single map calls.
     */
    private val medias: SortedMap<Media.Key, Media> = Collections.synchronizedSortedMap(TreeMap())
    /**
     * sizeOf returns byteCount, so the limit is 2 MiB of pixel data; a 256x256 ARGB_8888 bitmap
     * takes 262144 bytes, so eight fit.
     */
    private val thumbnailCache: LruCache<Media.Key, Bitmap> = object : LruCache<Media.Key, Bitmap>(2*1024*1024) {
        override fun sizeOf(key: Media.Key, value: Bitmap): Int =
                value.byteCount
    }
}
