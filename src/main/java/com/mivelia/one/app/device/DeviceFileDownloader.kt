/*
 * Streams file packets from a DownloadFileRequest into a temporary file in the service's cache
 * directory. A START_OF_FILE packet records the request's media and file type, then opens the
 * stream through startDownloading. Each packet's payload is then appended, and END_OF_FILE closes
 * the stream through finishDownloading, which subclasses can override. The first packet must carry
 * START_OF_FILE, or the write fails on a null stream. Any IOException interrupts the request, and
 * onError deletes the temporary file before telling the listener.
 */
package com.mivelia.one.app.device

import app.logging.AppLog
import com.mivelia.infrastructure.generated.transport.FilePacket
import com.mivelia.infrastructure.generated.transport.FilePacketFlags
import com.mivelia.infrastructure.medias.Media
import com.mivelia.infrastructure.medias.Media.FileType
import com.mivelia.infrastructure.medias.requests.DownloadFileRequest
import com.mivelia.infrastructure.medias.requests.MediaRequest
import com.mivelia.infrastructure.medias.requests.SimpleMediaRequestListener
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale

/**
 * A class allowing to download a file from the camera to the local storage
 * Instantiate an object and give it downloadFile requests. The received packets are written
 * to a temporary file in the cache directory.
 */
open class DeviceFileDownloader(protected val deviceMediaService: DeviceMediaService,
                                private val listener: MediaRequest.Listener?) : SimpleMediaRequestListener() {

    protected var media: Media? = null
        private set
    protected var fileType: FileType? = null
        private set
    protected var dxoDirectory: File? = null
        private set
    var tempFile: File? = null
        private set
    private var fileOutputStream: FileOutputStream? = null

    override fun onFilePacketReceive(request: MediaRequest, packet: FilePacket) {
        if (request !is DownloadFileRequest) {
            throw IllegalArgumentException("FileDownloader needs a DownloadFileRequest request")
        }
        try {
            if (packet.flags.contains(FilePacketFlags.START_OF_FILE)) {
                media = request.media
                fileType = request.fileType
                startDownloading()
            }
            // This runs after the stream is opened, so the start packet's own payload is written
            // too.
            fileOutputStream!!.write(packet.payload, 0, packet.payloadSize)
            if (packet.flags.contains(FilePacketFlags.END_OF_FILE)) {
                finishDownloading()
            }
        } catch (e: IOException) {
            // Interrupting the request rather than rethrowing lets the request report the failure,
            // which reaches onError.
            request.interrupt() // Abort the transfer
        }
    }

    override fun onSuccess(request: MediaRequest) {
        listener?.onSuccess(request)
    }

    override fun onError(request: MediaRequest) {
        // A partial download is removed so later code does not find a truncated file.
        tempFile?.delete()
        try {
            fileOutputStream?.close()
        } catch (e: IOException) {
            // ignore
        }

        listener?.onError(request)
    }

    protected open fun startDownloading() {
        AppLog.log("Downloading $media")
        dxoDirectory = DeviceMediaService.dxoMediaDirectory
        // The directory is checked here and kept for subclasses, so a download fails early when it
        // is missing, even though the temporary file goes to the cache.
        if (dxoDirectory == null) {
            throw IOException()
        }
        val cacheDir = deviceMediaService.cacheDirectory ?: throw IOException()
        // For example, a mediaKey of 7 gives "DXO_0007" followed by the file type's extension.
        val fileName = String.format(Locale.US, "DXO_%04d" + Media.getExtension(fileType!!), media!!.key.mediaKey)
        tempFile = File(cacheDir, fileName)
        fileOutputStream = FileOutputStream(tempFile!!)
    }

    protected open fun finishDownloading() {
        AppLog.log("Finished downloading $media")
        fileOutputStream!!.close()
    }

}
