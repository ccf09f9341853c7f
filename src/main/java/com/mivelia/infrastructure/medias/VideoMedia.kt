/*
 * A Media subtype for video whose companion recognises movie and movie-thumbnail files by
 * extension, in all-upper or all-lower case only.
 */
package com.mivelia.infrastructure.medias

class VideoMedia internal constructor(key: Media.Key) : Media(key) {
    companion object {
        internal fun isMovie(filename: String): Boolean {
            return filename.endsWith(".MOV") || filename.endsWith(".mov")
        }

        internal fun isMovieThumbnail(filename: String): Boolean {
            return filename.endsWith(".THM") || filename.endsWith(".thm")
        }
    }
}
