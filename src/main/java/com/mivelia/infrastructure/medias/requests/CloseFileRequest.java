/*
 * Closes a file on the request handler by the integer handle it was opened with. The close-success
 * and close-error callbacks map directly onto the completion listener's onSuccess and onError.
 */
package com.mivelia.infrastructure.medias.requests;

import android.content.Context;

public class CloseFileRequest extends MediaRequest {
    private final int mHandle;

    public CloseFileRequest(Context context, RequestHandler requestHandler, final CompletionListener completionListener, int handle, Listener listener) {
        super(context, requestHandler, completionListener, listener);
        this.mHandle = handle;
    }

    @Override
    public void request() {
        this.mRequestHandler.handleCloseFile(this, this.mHandle);
    }

    @Override
    public void onFileCloseSuccess() {
        this.mCompletionListener.onSuccess(this);
    }

    @Override
    public void onFileCloseError() {
        this.mCompletionListener.onError(this);
    }
}
