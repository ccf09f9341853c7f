package com.mivelia.one.presentation.gallery

import com.mivelia.infrastructure.medias.Media
import com.mivelia.infrastructure.medias.MediaManager

/** GalleryMediaFilter object filter some type of media  */
object GalleryMediaFilter {

    /** Keeps the keys of images with a camera JPEG file and videos with a camera movie file. */
    fun filterKeys(keys: Array<Media.Key>): Array<Media.Key> {
        val filteredMediaKeys = ArrayList<Media.Key>()

        keys.forEach {
            // Keys unknown to MediaManager are dropped.
            val media = MediaManager.get(it)

            // && binds tighter than ||, so each media type is paired with its own file check.
            // Other media types are always dropped.
            if (media != null && (it.mediaType == Media.MediaType.IMAGE && media.hasFile(
                    Media.StorageType.CAMERA,
                    Media.FileType.IMAGE_JPEG
                ) || it.mediaType == Media.MediaType.VIDEO && media.hasFile(
                    Media.StorageType.CAMERA,
                    Media.FileType.MOVIE
                ))
            ) {
                filteredMediaKeys.add(it)
            }
        }

        // Input order is kept. Empty input gives an empty array.
        return filteredMediaKeys.toTypedArray()
    }
}
