/*
 * Downloads one file of a media item, chosen by storage and file type, through the request
 * handler. It keeps the media's downloading flag and local broadcasts in step with the transfer.
 * request checks that the file exists, marks the media as downloading, broadcasts a start event
 * and asks for the file with offset and length 0. Each packet goes to the optional listener, and a
 * packet flagged end-of-file clears the flag and broadcasts completion. A transfer error clears
 * the flag, broadcasts an error and reports failure.
 */
package com.mivelia.infrastructure.medias.requests;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.mivelia.infrastructure.generated.transport.FilePacket;
import com.mivelia.infrastructure.generated.transport.FilePacketFlags;
import com.mivelia.infrastructure.medias.Media;

import java.util.Objects;

public class DownloadFileRequest extends MediaRequest {

    private final Media mMedia;
    private final Media.StorageType mStorageType;
    private final Media.FileType mFileType;

    @Override
    public void interrupt() {
        // The handler's transfer is cancelled first, and only then is the interrupted flag set
        // that onFilePacketReceive checks before forwarding packets.
        this.mRequestHandler.handleCancelGetFile();
        super.interrupt();
    }

    public DownloadFileRequest(Context context,
                               RequestHandler requestHandler,
                               final CompletionListener completionListener,
                               Media media,
                               Media.StorageType storageType,
                               Media.FileType fileType,
                               MediaRequest.Listener listener) {
        super(context, requestHandler, completionListener, listener);
        Objects.requireNonNull(media);
        this.mMedia = media;
        this.mStorageType = storageType;
        this.mFileType = fileType;
    }

    @Override
    public void request() {
        // A missing file fails at once through the completion listener, with no start broadcast
        // and the downloading flag left untouched.
        if (!this.mMedia.hasFile(this.mStorageType, this.mFileType)) {
            this.mCompletionListener.onError(this);
            return;
        }
        this.mMedia.setDownloading(true);
        this.broadcastIntent("EVENT_FILE_DOWNLOAD_START");
        this.mRequestHandler.handleGetFile(this, this.mMedia.getFilePath(this.mStorageType, this.mFileType), 0L, 0L);
    }

    @Override
    public boolean onFilePacketReceive(FilePacket packet) {
        // Packets are forwarded only while a listener exists and the request is not interrupted.
        // The end-of-file check below runs even after an interrupt, so the downloading flag is
        // still cleared.
        if (this.mListener != null && !this.isInterrupted()) {
            this.mListener.onFilePacketReceive(this, packet);
        }
        if (packet.getFlags().contains(FilePacketFlags.END_OF_FILE)) {
            this.mMedia.setDownloading(false);
            this.broadcastIntent("EVENT_FILE_DOWNLOAD_COMPLETE");
        }
        // Returns true for every packet, where the base class returns false.
        return true;
    }

    @Override
    public void onFileGetComplete() {
        this.mCompletionListener.onSuccess(this);
    }

    @Override
    public void onFileGetError() {
        this.mMedia.setDownloading(false);
        this.broadcastIntent("EVENT_FILE_DOWNLOAD_ERROR");
        this.mCompletionListener.onError(this);
    }

    public Media getMedia() {
        return this.mMedia;
    }

    public Media.FileType getFileType() {
        return this.mFileType;
    }

    private void broadcastIntent(final String intentName) {
        final Intent intent = new Intent(intentName);
        intent.putExtra("EXTRA_MEDIA_KEY", this.mMedia.getKey());
        intent.putExtra("EXTRA_MEDIA_FILE", this.mFileType);
        // sendBroadcastSync runs every receiver before returning, so receivers see each event
        // right after the flag change that precedes it.
        LocalBroadcastManager.getInstance(this.mContext).sendBroadcastSync(intent);
    }
}
