/*
 * Reads a chunk of a previously opened file, identified by its handle, at a position and up to a
 * size. The data goes to the optional listener, and a positive byte count decides success.
 */
package com.mivelia.infrastructure.medias.requests;

import android.content.Context;

public class ReadFileChunkRequest extends MediaRequest {
    private final int mHandle;
    private final long mPosition;
    private final int mSize;

    public ReadFileChunkRequest(final Context context, final RequestHandler requestHandler, final CompletionListener completionListener, final int handle, final long position, final int size, final Listener listener) {
        super(context, requestHandler, completionListener, listener);
        this.mHandle = handle;
        this.mPosition = position;
        this.mSize = size;
    }

    @Override
    public void request() {
        this.mRequestHandler.handleReadFileChunk(this, this.mHandle, this.mPosition, this.mSize);
    }

    @Override
    public void onFileReceive(final byte[] bytes, final int count) {
        // A count of zero or less is treated as failure: count 0 reports onError and the listener
        // gets nothing. Otherwise the data is forwarded before success is reported.
        if (count > 0) {
            if (this.mListener != null) {
                this.mListener.onFileReceive(this, bytes, count);
            }
            this.mCompletionListener.onSuccess(this);
        }
        else {
            this.mCompletionListener.onError(this);
        }
    }
}
