/*
 * Base for media requests. It holds the application context, the request handler and the
 * listeners, gives each request an id, and tracks an interrupted flag. It supplies do-nothing
 * defaults for the handler callbacks, so each subclass overrides only those its transfer uses.
 * Subclasses start work by calling a handler method with themselves as the receiver, and end
 * through CompletionListener.onSuccess or onError. Listener adds progress callbacks to the
 * completion pair.
 */
package com.mivelia.infrastructure.medias.requests;

import android.content.Context;

import com.mivelia.infrastructure.generated.request.FileEntry;
import com.mivelia.infrastructure.generated.transport.FilePacket;

import java.util.List;
import java.util.Objects;

public abstract class MediaRequest implements RequestReceiver {
    /**
     * Shared by every request: ids start at 0 and rise by one per constructed request, in
     * construction order.
     */
    private static int sNextRequestId;
    final CompletionListener mCompletionListener;
    final Context mContext;
    private final int mId;
    /**
     * May be null, as only context, handler and completion listener are checked, so subclasses
     * test it before each use.
     */
    final Listener mListener;
    private boolean mInterrupted;
    final RequestHandler mRequestHandler;

    MediaRequest(final Context context, final RequestHandler requestHandler, final CompletionListener completionListener, final Listener listener) {
        Objects.requireNonNull(context);
        Objects.requireNonNull(requestHandler);
        Objects.requireNonNull(completionListener);
        this.mId = MediaRequest.sNextRequestId++;
        this.mListener = listener;
        // The application context is kept instead of the one passed in, so the request holds no
        // reference to a shorter-lived context such as an Activity.
        this.mContext = context.getApplicationContext();
        this.mRequestHandler = requestHandler;
        this.mCompletionListener = completionListener;
    }

    public int id() {
        return this.mId;
    }

    public Listener getListener() {
        return this.mListener;
    }

    public boolean isInterrupted() {
        return this.mInterrupted;
    }

    /**
     * Only sets the flag. Subclasses that run a handler transfer cancel it before calling this.
     */
    public void interrupt() {
        this.mInterrupted = true;
    }

    /**
     * Returns false by default. DownloadMetadataRequest returns true when it has already reported
     * a cached result.
     */
    public boolean before() {
        return false;
    }

    public void request() {
    }

    @Override
    public void onFileOpenSuccess(final int handle, final long fileLength) {
    }

    @Override
    public void onFileOpenError() {
    }

    public void onFileReceive(final byte[] bytes, final int count) {
    }

    /**
     * Returns false by default. DownloadFileRequest overrides it to return true.
     */
    public boolean onFilePacketReceive(final FilePacket filePacket) {
        return false;
    }

    @Override
    public void onFileGetError() {
    }

    public void onFileGetComplete() {
    }

    @Override
    public void onFileCloseSuccess() {
    }

    @Override
    public void onFileCloseError() {
    }

    @Override
    public void onScanSuccess(final String folder, final List<FileEntry> entries) {
    }

    @Override
    public void onScanError() {
    }

    @Override
    public void onScanLastSuccess(final FileEntry fileEntry) {
    }

    @Override
    public void onScanLastError() {
    }

    @Override
    public void onRemoveComplete() {
    }

    public interface CompletionListener {
        void onSuccess(final MediaRequest request);

        void onError(final MediaRequest request);
    }

    public interface Listener extends CompletionListener {
        void onFileOpen(final MediaRequest request, final int handle, final long fileLength);

        void onFileReceive(final MediaRequest request, final byte[] bytes, final int count);

        void onFilePacketReceive(final MediaRequest request, final FilePacket packet);

        void onCancel(final MediaRequest request);
    }
}
