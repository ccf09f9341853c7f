/*
 * Opens one file of a media item on the request handler. The resulting handle and file length go
 * to the optional listener before success is reported. That handle is what CloseFileRequest and
 * ReadFileChunkRequest take.
 */
package com.mivelia.infrastructure.medias.requests;

import android.content.Context;

import com.mivelia.infrastructure.medias.Media;

import java.util.Objects;

public class OpenFileRequest extends MediaRequest {

    private final Media mMedia;
    private final Media.StorageType mStorageType;
    private final Media.FileType mFileType;
    
    public OpenFileRequest(Context context,
                           RequestHandler requestHandler,
                           final CompletionListener completionListener,
                           Media media,
                           Media.StorageType storageType,
                           Media.FileType fileType,
                           Listener listener) {
        super(context, requestHandler, completionListener, listener);
        Objects.requireNonNull(media);
        this.mMedia = media;
        this.mStorageType = storageType;
        this.mFileType = fileType;
    }

    @Override
    public void request() {
        // A missing file fails at once through the completion listener, without contacting the
        // handler.
        if (!this.mMedia.hasFile(this.mStorageType, this.mFileType)) {
            this.mCompletionListener.onError(this);
            return;
        }
        this.mRequestHandler.handleOpenFile(this, this.mMedia.getFilePath(this.mStorageType, this.mFileType));
    }

    @Override
    public void onFileOpenSuccess(int handle, long fileLength) {
        // The listener gets the handle before onSuccess fires, so code reacting to success can
        // already use it.
        if (this.mListener != null) {
            this.mListener.onFileOpen(this, handle, fileLength);
        }
        this.mCompletionListener.onSuccess(this);
    }

    @Override
    public void onFileOpenError() {
        this.mCompletionListener.onError(this);
    }
}
