package com.mivelia.infrastructure.camera

import timber.log.Timber

import android.content.Intent
import android.os.Binder
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Process
import android.support.v4.content.LocalBroadcastManager

import com.mivelia.infrastructure.communication.DeviceConnectionStateEvent
import com.mivelia.infrastructure.communication.FilePacketEvent
import com.mivelia.infrastructure.generated.request.FileEntry
import com.mivelia.infrastructure.generated.request.RequestCompletionHandler
import com.mivelia.infrastructure.generated.transport.FilePacketFlags
import com.mivelia.infrastructure.medias.ImageMedia
import com.mivelia.infrastructure.medias.Media
import com.mivelia.infrastructure.medias.Media.Key
import com.mivelia.infrastructure.medias.Media.StorageType
import com.mivelia.infrastructure.medias.MediaManager
import com.mivelia.infrastructure.medias.MediaService
import com.mivelia.infrastructure.medias.requests.CloseFileRequest
import com.mivelia.infrastructure.medias.requests.DownloadFileRequest
import com.mivelia.infrastructure.medias.requests.DownloadMetadataRequest
import com.mivelia.infrastructure.medias.requests.DownloadPictureRequest
import com.mivelia.infrastructure.medias.requests.DownloadScreennailRequest
import com.mivelia.infrastructure.medias.requests.MediaRequest.Listener
import com.mivelia.infrastructure.medias.requests.OpenFileRequest
import com.mivelia.infrastructure.medias.requests.ReadFileChunkRequest
import com.mivelia.infrastructure.medias.requests.RecursiveScanRequest
import com.mivelia.infrastructure.medias.requests.RemoveRequest
import com.mivelia.infrastructure.medias.requests.RequestHandler
import com.mivelia.infrastructure.medias.requests.RequestReceiver
import com.mivelia.infrastructure.medias.requests.ScanLastRequest
import com.mivelia.infrastructure.utils.ServiceConnector

import java.io.ByteArrayOutputStream

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Implementation of the media service that manages regular camera media storage.
 *
 * This class combines the generic implementation of a [MediaService] with specificities
 * of camera media storage, and acts as a binder between the media storage and
 * the [CameraService] (any type of requests ultimately resolve to call methods
 * from the [CameraService] to perform tasks on the camera side of things).
 */
class CameraMediaService : MediaService() {

    /**
     * Internal implementation of the binder interface, used by the generic [ServiceConnector].
     */
    private val binder: IBinder = object : Binder(), ServiceConnector.Binder<CameraMediaService> {
        override fun getService(): CameraMediaService {
            return this@CameraMediaService
        }
    }

    /**
     * Service connector on the [CameraService], allows acting as a central point to perform
     * requests on the camera.
     */
    private val cameraServiceConnector: ServiceConnector<CameraService> =
            ServiceConnector(CameraService::class.java)

    /** Convenience accessor to the bound camera service, if any */
    private fun getCameraService(): CameraService? { return cameraServiceConnector.service }

    /**
     * Dedicated handler thread to run the requests on.
     * @see Process.setThreadPriority
     */
    private var processingThread: HandlerThread? = null

    /** Internal handler to the [processingThread] */
    private var processingThreadHandler: Handler? = null

    /** Internal request handler relaying requests to the [CameraService]. */
    private val requestHandler: CameraRequestHandler = CameraRequestHandler()

    /** Convenience stream for constructing file chunks */
    private val fileStream: ByteArrayOutputStream = ByteArrayOutputStream()

    override fun onCreate() {
        Timber.d("Creating %s", CameraMediaService::class.java.simpleName)
        super.onCreate()

        // Create the dedicated processing thread
        processingThread = HandlerThread("CameraMediaServiceProcessingThread")
        processingThread!!.start()
        processingThreadHandler = Handler(processingThread!!.looper)
        // Setting the priority needs the thread to be started, because threadId is only valid once
        // the thread runs. The looper is likewise only available after start().
        Process.setThreadPriority(processingThread!!.threadId, Process.THREAD_PRIORITY_BACKGROUND)

        // Start listening to events
        EventBus.getDefault().register(this)

        // Bind to the camera service and process pending requests once connected
        cameraServiceConnector.bind(this, onConnected = {
            processRequestQueue()
        })
    }

    override fun onDestroy() {
        Timber.d("Destroying %s", CameraMediaService::class.java.simpleName)
        cameraServiceConnector.unbind()
        EventBus.getDefault().unregister(this)
        // quit() discards messages still pending on the processing thread. The !! throws if
        // onCreate has not run.
        processingThread!!.quit()
        processingThread = null
        processingThreadHandler = null
        super.onDestroy()
    }

    override fun onBind(intent: Intent): IBinder? {
        return binder
    }

    override fun processRequestQueue() {
        // Without a bound camera service, requests stay queued; only the queue state is refreshed.
        if (getCameraService() == null) {
            updateQueueState()
        }
        else {
            super.processRequestQueue()
        }
    }

    fun closeFile(handle: Int, listener: Listener?): Int {
        val request: CloseFileRequest = CloseFileRequest(this, requestHandler, this, handle, listener)
        // The request is only queued here. The returned id identifies it before it has run, and
        // the listener, if any, reports the outcome later.
        enqueueRequest(request)
        return request.id()
    }

    fun downloadFile(media: Media, fileType: Media.FileType, listener: Listener?): Int {
        val request: DownloadFileRequest = DownloadFileRequest(this, requestHandler, this, media, StorageType.CAMERA, fileType, listener)
        enqueueRequest(request)
        return request.id()
    }

    @JvmOverloads
    fun downloadMetadata(media: Media, listener: Listener? = null): Int {
        val request: DownloadMetadataRequest = DownloadMetadataRequest(this, requestHandler, this, media, StorageType.CAMERA, listener)
        enqueueRequest(request)
        return request.id()
    }

    @JvmOverloads
    fun downloadPicture(media: ImageMedia, fileType: Media.FileType = Media.FileType.IMAGE_JPEG, listener: Listener? = null): Int {
        val request: DownloadPictureRequest = DownloadPictureRequest(this, requestHandler, this, media, StorageType.CAMERA, fileType, listener)
        enqueueRequest(request)
        return request.id()
    }

    @JvmOverloads
    fun downloadScreennail(media: Media, listener: Listener? = null): Int {
        val request: DownloadScreennailRequest = DownloadScreennailRequest(this, requestHandler, this, media, StorageType.CAMERA, listener)
        enqueueRequest(request)
        return request.id()
    }

    fun openFile(media: Media, fileType: Media.FileType, listener: Listener?): Int {
        val request = OpenFileRequest(this, requestHandler, this, media, StorageType.CAMERA, fileType, listener)
        enqueueRequest(request)
        return request.id()
    }

    fun readFileChunk(handle: Int, offset: Long, length: Int, listener: Listener?): Int {
        val request: ReadFileChunkRequest = ReadFileChunkRequest(this, requestHandler, this, handle, offset, length, listener)
        enqueueRequest(request)
        return request.id()
    }

    @JvmOverloads
    fun remove(media: Media, listener: Listener? = null): Int {
        val request: RemoveRequest = RemoveRequest(this, requestHandler, this, media, StorageType.CAMERA , listener)
        enqueueRequest(request)
        return request.id()
    }

    @JvmOverloads
    fun scan(listener: Listener? = null): Int {
        // The scan always starts from the "/DCIM/" folder on the camera.
        val request: RecursiveScanRequest = RecursiveScanRequest(this, requestHandler, this, "/DCIM/", listener)
        enqueueRequest(request)
        return request.id()
    }

    @JvmOverloads
    fun scanLast(listener: Listener? = null): Int {
        val request: ScanLastRequest = ScanLastRequest(this, requestHandler, this, listener)
        enqueueRequest(request)
        return request.id()
    }

    /**
     * Handle connection state of the connected device.
     * @param event The announced event.
     */
    @Subscribe(sticky = true)
    fun onEvent(event: DeviceConnectionStateEvent) {
        // Upon any connection status change, reinitialize the service
        if (!event.isConnected) {
            // If we get disconnected, empty the current queue
            flushRequestQueue()

            // We also clean the media list at this point because it is irrelevant anymore
            MediaManager.clearCameraMedias()
        }
        processRequestQueue()
    }

    /**
     * Handle a new file chunk received from the device.
     * We first transmit it to the pending task to notify it, then accumulate all chunks
     * for the request to exploit them.
     * @param event The announced event.
     */
    @Subscribe
    fun onEvent(event: FilePacketEvent) {
        // Only the request at the head of the queue sees packets. With nothing pending, the packet
        // is dropped and the file stream is left as it was.
        val pending = pendingRequest
        val packet = event.packet

        // Forward packet to the pending request
        if (pending != null) {
            // Forward packet to the pending request in order to let it be consumed if needed
            if (!pending.onFilePacketReceive(packet)) {
                // Fire the "file received" event for the packet if ready to consume
                if (packet.flags.contains(FilePacketFlags.START_OF_FILE) &&
                        packet.flags.contains(FilePacketFlags.END_OF_FILE)) {
                    // A single packet flagged both START_OF_FILE and END_OF_FILE is handed over
                    // directly, without going through the file stream. The payload buffer is
                    // passed together with payloadSize, so the consumer must read only payloadSize
                    // bytes of it.
                    pending.onFileReceive(packet.payload, packet.payloadSize)
                }
                else {
                    // On every START_OF_FILE, recycle the file stream
                    if (packet.flags.contains(FilePacketFlags.START_OF_FILE)) {
                        // The stream is only cleared on START_OF_FILE. A continuation packet that
                        // arrives without a preceding start is appended to whatever bytes are left
                        // from the previous file.
                        fileStream.reset()
                    }
                    // Construct the stream and fire events if we've just finished the transfer
                    fileStream.write(packet.payload, 0, packet.payloadSize)
                    // On END_OF_FILE the whole file is copied out of the stream. The stream keeps
                    // its content until the next START_OF_FILE resets it.
                    if (packet.flags.contains(FilePacketFlags.END_OF_FILE)) {
                        val file = fileStream.toByteArray()
                        pending.onFileReceive(file, file.size)
                    }
                }
            }
        }
    }

    /**
     * Handle the completion of a file chunk request.
     * @param event The announced event.
     */
    @Subscribe
    fun onEvent(event: GetFileEndedEvent) {
        if (event.succeeded) {
            // The end of a transfer is attributed to whichever request is pending at that moment.
            // If no request is pending, the event is ignored.
            pendingRequest?.onFileGetComplete()
        }
        else {
            pendingRequest?.onFileGetError()
        }
    }

    /**
     * Locally cache the latest file opening information (if it succeeded).
     * @param event The announced event.
     */
    @Subscribe
    fun onEvent(event: OpenFileEvent) {
        // Overwritten on every open, so only the most recently opened file is remembered.
        requestHandler.openFileHandle = event.handle
        requestHandler.openFileSize = event.fileSize
    }

    /**
     * Locally cache the latest file list (if retrieving it succeeded).
     * @param event The announced event.
     */
    @Subscribe
    fun onEvent(event: FilesListEvent) {
        requestHandler.filesList = event.filesList
    }

    /**
     * Locally cache the latest last file information (if retrieving it succeeded).
     * @param event The announced event.
     */
    @Subscribe
    fun onEvent(event: LastFileEvent) {
        requestHandler.lastFile = event.lastFile
    }

    /**
     * Handle a new JPEG photo taken.
     * @param event The announced event.
     */
    @Subscribe
    fun onEvent(event: PhotoTakenEvent) {
        // Create a media key out of the file information
        val key = MediaManager.addFile(StorageType.CAMERA, event.value.name, event.value.date)

        // Only broadcast if media list was actually modified (i.e. the media was new)
        if (key != null) {
            val broadcast = Intent("EVENT_MEDIA_LIST_CHANGE")
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast)

            // Forward to a more global event scheme
            EventBus.getDefault().post(JpgTakenEvent(key))
        }
    }

    /**
     * Handle a new RAW photo taken.
     * @param event The announced event.
     */
    @Subscribe
    fun onEvent(event: PhotoTakenRawEvent) {
        // Create a media key out of the file information
        val key = MediaManager.addFile(StorageType.CAMERA, event.value.name, event.value.date)

        // Only broadcast if media list was actually modified (i.e. the media was new)
        if (key != null) {
            val broadcast = Intent("EVENT_MEDIA_LIST_CHANGE")
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast)

            // Forward to a more global event scheme
            EventBus.getDefault().post(RawTakenEvent(key))
        }
    }

    /**
     * Triggered when a new JPEG is taken with a value incorporating its media key.
     * @param key The key of the new media.
     */
    class JpgTakenEvent(val key: Key)

    /**
     * Triggered when a new RAW is taken with a value incorporating its media key.
     * @param key The key of the new media.
     */
    class RawTakenEvent(val key: Key)

    /**
     * Request handler that relays requests to the [CameraService].
     */
    private inner class CameraRequestHandler : RequestHandler {
        // Handle for currently open file information
        internal var openFileHandle: Int = 0
        internal var openFileSize: Long = 0

        // File list information
        internal var filesList: java.util.ArrayList<FileEntry>? = null

        // Last file information
        internal var lastFile: FileEntry? = null

        // Relayed directly to the camera service without going through the request queue
        override fun handleCancelGetFile() {
            // The cancel call bypasses the queue so that it can reach a transfer that is already
            // running.
            getCameraService()?.cancelFileRequest()
        }

        override fun handleCloseFile(receiver: RequestReceiver, handle: Int) {
            getCameraService()?.closeFile(handle, object : RequestCompletionHandler() {
                override fun onSuccess() { receiver.onFileCloseSuccess() }
                override fun onError(code: Int) { receiver.onFileCloseError() }
            })
        }

        override fun handleGetFile(receiver: RequestReceiver, filename: String, offset: Long, length: Long) {
            // If the camera service is not bound, none of these relayed calls run and the receiver
            // is never notified.
            getCameraService()?.requestFile(filename, offset, length, object : RequestCompletionHandler() {
                // The listener for this request must only be activated in case of error
                // because success is handled through the "GetFileEnded", "FilePacket" events
                override fun onSuccess() { }
                override fun onError(code: Int) { receiver.onFileGetError() }
            })
        }

        override fun handleOpenFile(receiver: RequestReceiver, filename: String) {
            getCameraService()?.openFile(filename, object : RequestCompletionHandler() {
                // The handle and size come from the last OpenFileEvent, not from this callback. If
                // that event has not been received yet, the previous values are reported, or 0 if
                // no file was ever opened.
                override fun onSuccess() { receiver.onFileOpenSuccess(openFileHandle, openFileSize) }
                override fun onError(code: Int) { receiver.onFileOpenError() }
            })
        }

        override fun handlePostProcessing(runnable: Runnable) {
            // After onDestroy the handler is null, and the runnable is silently dropped.
            if (processingThreadHandler != null) {
                processingThreadHandler!!.post(runnable)
            }
        }

        override fun handleReadFileChunk(receiver: RequestReceiver, handle: Int, offset: Long, length: Int) {
            // No completion handler is passed here, so this handler never calls the receiver, on
            // success or on error.
            getCameraService()?.readFileChunk(handle, offset, length)
        }

        override fun handleRemoveFile(receiver: RequestReceiver, filename: String) {
            getCameraService()?.removeFile(filename, object : RequestCompletionHandler() {
                override fun onSuccess() { receiver.onRemoveComplete() }
                // Report completion on error as well
                override fun onError(code: Int) { receiver.onRemoveComplete() }
            })
        }

        override fun handleScanFolder(receiver: RequestReceiver, folder: String) {
            getCameraService()?.listFiles(folder, object : RequestCompletionHandler() {
                // filesList is whatever the last FilesListEvent cached. It can be null, or left
                // over from an earlier folder if no new list arrived before this callback.
                override fun onSuccess() { receiver.onScanSuccess(folder, filesList) }
                override fun onError(code: Int) { receiver.onScanError() }
            })
        }

        override fun handleScanLast(receiver: RequestReceiver) {
            getCameraService()?.listLastFile(object : RequestCompletionHandler() {
                override fun onSuccess() { receiver.onScanLastSuccess(lastFile) }
                override fun onError(code: Int) { receiver.onScanLastError() }
            })
        }
    }
}
