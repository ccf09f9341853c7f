/*
 * Turns every sdcard reply from the camera into an EventBus event, passing the callback's
 * arguments to the event unchanged. It holds no CameraService and keeps no state, so file
 * listings, transfer progress and results reach the rest of the program only through subscribers.
 * Get-file replies report start (estimated duration and size) and end (success), and put-file
 * replies report packet acknowledgements and the final result.
 */
package com.mivelia.infrastructure.camera.handlers

import com.mivelia.infrastructure.camera.FilesListEvent
import com.mivelia.infrastructure.camera.GetFileEndedEvent
import com.mivelia.infrastructure.camera.GetFileStartedEvent
import com.mivelia.infrastructure.camera.LastFileEvent
import com.mivelia.infrastructure.camera.OpenFileEvent
import com.mivelia.infrastructure.camera.PutFileEndedEvent
import com.mivelia.infrastructure.camera.PutFilePacketAckEvent
import com.mivelia.infrastructure.generated.request.FileEntry
import com.mivelia.infrastructure.generated.request.SdcardRequestReceptionHandler

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus

/**
 * Class to handle reception responses from camera for sdcard request
 */
class SdcardReceptionHandler : SdcardRequestReceptionHandler() {
    override fun onFileGetStarted(estimatedDuration: Long, fileSize: Long) {
        EventBus.getDefault().post(GetFileStartedEvent(estimatedDuration, fileSize))
    }

    override fun onFileGetEnded(succeeded: Boolean) {
        EventBus.getDefault().post(GetFileEndedEvent(succeeded))
    }

    /**
     * Forwards the handle and size given for the opened file; nothing here validates them.
     */
    override fun onFileOpen(handle: Int, size: Long) {
        EventBus.getDefault().post(OpenFileEvent(handle, size))
    }

    /**
     * Carries no data, so a subscriber can only count acknowledgements, not tell which packet was
     * acknowledged.
     */
    override fun onFilePutPacketAck() {
        EventBus.getDefault().post(PutFilePacketAckEvent())
    }

    override fun onFilePutEnded(succeeded: Boolean) {
        EventBus.getDefault().post(PutFileEndedEvent(succeeded))
    }

    override fun onFilesList(value: ArrayList<FileEntry>) {
        EventBus.getDefault().post(FilesListEvent(value))
    }

    /**
     * The entry is nullable and is forwarded as is, so a LastFileEvent may carry null and
     * subscribers must handle that case.
     */
    override fun onLastFile(entry: FileEntry?) {
        EventBus.getDefault().post(LastFileEvent(entry))
    }
}
