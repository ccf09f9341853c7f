/*
 * Checks that MediaManager maps camera file paths back to the Media.Key that Media.createMedia
 * built them from. Files of the same key join one media, and paths that do not fit the camera's
 * form are refused with null. MediaManager keeps its state process-wide, so it is cleared after
 * each test.
 */
package com.mivelia.infrastructure.medias

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class MediaManagerTest {

    private val date = Date(0)

    @After
    fun clear() = MediaManager.clearCameraMedias()

    @Test
    fun cameraPathGivesTheKeyItWasMadeFrom() {
        val key = Media.Key(Media.MediaType.IMAGE, 101, 42)
        val path = Media.createMedia(key).getPath("x.jpg")

        // addFile returns the key it parsed from the path, and that key must equal the one the
        // path was built from.
        assertEquals(key, MediaManager.addFile(Media.StorageType.CAMERA, path, date))
        // A raw sibling of the same number joins the same media.
        val raw = Media.createMedia(key).getPath("x.dng")
        assertEquals(key, MediaManager.addFile(Media.StorageType.CAMERA, raw, date))
        // Both files share one key, so only one media is listed.
        assertEquals(1, MediaManager.getKeys().size)
        assertNotNull(MediaManager.get(key))
    }

    @Test
    fun pathsOutsideTheCameraFormAreRefused() {
        val path = Media.createMedia(Media.Key(Media.MediaType.IMAGE, 101, 42)).getPath("x.jpg")
        val name = path.substringAfterLast('/')

        // A bare file name has no folder to take the number from, so it is refused.
        assertNull(MediaManager.addFile(Media.StorageType.CAMERA, name, date))
        assertNull(MediaManager.addFile(Media.StorageType.CAMERA, "/DCIM/101OTHER/$name", date))
        // The test expects the number 42 to appear in the path as 0042; putting a letter into it
        // must make the path unparseable.
        assertNull(MediaManager.addFile(Media.StorageType.CAMERA, path.replace("0042", "00x2"), date))
        // None of the refused paths added a media, so no last media exists.
        assertNull(MediaManager.getLast())
    }
}
