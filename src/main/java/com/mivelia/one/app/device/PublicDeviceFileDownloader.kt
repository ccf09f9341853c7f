package com.mivelia.one.app.device

import app.logging.AppLog
import android.content.ContentValues
import android.net.Uri
import android.provider.MediaStore
import com.mivelia.infrastructure.medias.Media
import com.mivelia.infrastructure.medias.Media.FileType
import com.mivelia.infrastructure.medias.Media.StorageType
import com.mivelia.infrastructure.medias.MediaManager
import com.mivelia.infrastructure.medias.requests.MediaRequest
import java.io.File
import java.io.IOException
import java.util.Date
import java.util.Locale

/**
 * This class extends the DeviceFileDownloader class. In addition to downloading the files, it stores them
 * in the "DxO ONE" folder of the external storage. It automatically adds this files to the
 * android media store, so they can be seen in image viewers / galleries. Downloaded files are also
 * added to the MediaManager as device files.
 */
open class PublicDeviceFileDownloader(deviceMediaService: DeviceMediaService,
                                      listener: MediaRequest.Listener?)
    : DeviceFileDownloader(deviceMediaService, listener) {

    override fun finishDownloading() {
        super.finishDownloading()

        // super closes the stream first, so every byte is written before the rename; a failed
        // rename throws IOException.
        val finalFile = saveFileToDxoDirectory() ?: throw IOException()

        // The date comes from the renamed file's modification time, not from the camera date used
        // in its name.
        MediaManager.addFile(StorageType.DEVICE, finalFile.absolutePath, Date(finalFile.lastModified()))
        addFileToMediaStore(finalFile)
    }

    private fun saveFileToDxoDirectory(): File? {
        // With folderKey 100 and mediaKey 42, the name is "DXO_", then the camera date, then
        // "_100_0042" and the extension.
        val finalFileName = "DXO_" + DeviceMediaService.DATE_FORMAT.format(media!!.getFileDate(
                StorageType.CAMERA, fileType!!)) + String.format(Locale.US, "_%03d_%04d" + Media.getExtension(fileType!!),
                media!!.key.folderKey, media!!.key.mediaKey)
        val finalFile = File(dxoDirectory, finalFileName)
        AppLog.log("Storage path: " + finalFile.absolutePath)

        return if (!tempFile!!.renameTo(finalFile)) null else finalFile
    }

    /**
     * Adds a file to the android MediaStore.
     * @param file The file to add.
     */
    private fun addFileToMediaStore(file: File) {
        val mediaUri: Uri
        when (fileType) {
            FileType.IMAGE_RAW, FileType.IMAGE_JPEG -> mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            FileType.MOVIE -> mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            // Super raw files are kept in the directory and added to MediaManager but never added
            // to the MediaStore.
            FileType.IMAGE_SUPER_RAW -> return
            else -> throw IllegalArgumentException("Invalid file: $fileType")
        }

        // Add the file to the android media storage
        val values = ContentValues()
        // The DATA column holds the absolute path that galleries use to open the file.
        values.put(MediaStore.MediaColumns.DATA, file.absolutePath)
        values.put(MediaStore.MediaColumns.MIME_TYPE, Media.getMime(fileType!!))
        deviceMediaService.contentResolver.insert(mediaUri, values)
    }

}
