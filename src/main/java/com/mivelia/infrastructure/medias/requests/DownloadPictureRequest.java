/*
 * Downloads a full picture file of an image item, as JPEG, raw or super raw. The bytes reach
 * receivers through a synchronous local broadcast and are then dropped unless a receiver keeps
 * them. request checks that the file exists and picks the read length. onFileReceive stores the
 * bytes on the media, chooses the event by file type and broadcasts. Completion and errors go
 * straight to the completion listener, and interrupt cancels the handler's transfer before marking
 * the request interrupted.
 */
package com.mivelia.infrastructure.medias.requests;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.mivelia.infrastructure.medias.ImageMedia;
import com.mivelia.infrastructure.medias.Media;

import java.util.Objects;

public class DownloadPictureRequest extends MediaRequest {

    private final ImageMedia mMedia;
    private final Media.StorageType mStorageType;
    private final Media.FileType mFileType;

    @Override
    public void interrupt() {
        // Cancels the transfer on the handler before setting the base class's interrupted flag.
        this.mRequestHandler.handleCancelGetFile();
        super.interrupt();
    }

    public DownloadPictureRequest(Context context,
                           RequestHandler requestHandler,
                           final CompletionListener completionListener,
                           ImageMedia media,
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
        // A missing file fails at once, with no call to the handler.
        if (!this.mMedia.hasFile(this.mStorageType, this.mFileType)) {
            this.mCompletionListener.onError(this);
            return;
        }
        int length = 0;
        // For JPEGs with known screennail data, only the bytes before the screennail are read;
        // otherwise the length stays 0, the whole file.
        if (this.mFileType == Media.FileType.IMAGE_JPEG && this.mMedia.getScreennailData() != null) {
            // For example, a screennail offset of 200000 requests bytes 0 through 199999, so the
            // read ends just before the screennail.
            length = this.mMedia.getScreennailData().offset;
        }
        this.mRequestHandler.handleGetFile(this, this.mMedia.getFilePath(this.mStorageType, this.mFileType), 0L, length);
    }

    @Override
    public void onFileReceive(byte[] bytes, int count) {
        // The bytes are stored on the media before the broadcast, so receivers can reach them
        // through the media key in the intent.
        this.mMedia.setImageBytes(bytes);
        Intent intent = null;
        switch (this.mFileType) {
            case IMAGE_JPEG: {
                intent = new Intent("EVENT_JPEG_AVAILABLE");
                break;
            }
            case IMAGE_RAW: {
                intent = new Intent("EVENT_RAW_AVAILABLE");
                break;
            }
            case IMAGE_SUPER_RAW: {
                intent = new Intent("EVENT_SUPERRAW_AVAILABLE");
                break;
            }
            // Any other file type falls back to the JPEG event.
            default: {
                intent = new Intent("EVENT_JPEG_AVAILABLE");
                break;
            }
        }
        intent.putExtra("EXTRA_MEDIA_KEY", this.mMedia.getKey());
        intent.putExtra("EXTRA_RELEASE_DATA", true);
        LocalBroadcastManager.getInstance(this.mContext).sendBroadcastSync(intent);
        // The extra defaults to true. Since delivery is synchronous, a receiver that set it to
        // false keeps the bytes on the media.
        if (intent.getBooleanExtra("EXTRA_RELEASE_DATA", true)) {
            this.mMedia.setImageBytes(null);
        }
    }

    @Override
    public void onFileGetComplete() {
        this.mCompletionListener.onSuccess(this);
    }

    @Override
    public void onFileGetError() {
        this.mCompletionListener.onError(this);
    }
}
