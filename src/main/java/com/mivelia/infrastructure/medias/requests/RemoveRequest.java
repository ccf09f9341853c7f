/*
 * Deletes every stored file of one media item in one storage type and, once all deletions report
 * back, drops the item from MediaManager and notifies listeners. request() sends one
 * handleRemoveFile per file type that has a path and counts each one. Each onRemoveComplete
 * callback raises a second counter, and checkCompletion finishes the request when the two counters
 * match.
 */
package com.mivelia.infrastructure.medias.requests;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.mivelia.infrastructure.medias.Media;
import com.mivelia.infrastructure.medias.MediaManager;

import java.util.Objects;

public class RemoveRequest extends MediaRequest {

    private final Media mMedia;
    private final Media.StorageType mStorageType;
    /**
     * Number of removals handed to the request handler; only request() raises it.
     */
    private int mNumRemove;
    /**
     * Number of onRemoveComplete callbacks received so far; completion fires when it equals
     * mNumRemove.
     */
    private int mCompletedRemove;

    public RemoveRequest(Context context, RequestHandler requestHandler, CompletionListener completionListener,
                         Media media, Media.StorageType storageType, Listener listener) {
        super(context, requestHandler, completionListener, listener);

        Objects.requireNonNull(media);
        mMedia = media;
        mStorageType = storageType;
    }

    @Override
    public void request() {
        String path;
        // Each of the five file types is tried in turn. A null path means that variant does not
        // exist for this media in this storage, so it is neither removed nor counted.
        path = mMedia.getFilePath(mStorageType, Media.FileType.IMAGE_SUPER_RAW);
        if (path != null) {
            mRequestHandler.handleRemoveFile(this, path);
            mNumRemove++;
        }
        path = mMedia.getFilePath(mStorageType, Media.FileType.IMAGE_RAW);
        if (path != null) {
            mRequestHandler.handleRemoveFile(this, path);
            mNumRemove++;
        }
        path = mMedia.getFilePath(mStorageType, Media.FileType.IMAGE_JPEG);
        if (path != null) {
            mRequestHandler.handleRemoveFile(this, path);
            mNumRemove++;
        }
        path = mMedia.getFilePath(mStorageType, Media.FileType.MOVIE);
        if (path != null) {
            mRequestHandler.handleRemoveFile(this, path);
            mNumRemove++;
        }
        path = mMedia.getFilePath(mStorageType, Media.FileType.MOVIE_THUMBNAIL);
        if (path != null) {
            mRequestHandler.handleRemoveFile(this, path);
            mNumRemove++;
        }

        /*
           If no file will be removed then we will not wait for the onRemoveComplete
           callbacks and need to call checkCompletion() here manually. If requests are
           sent then checkCompletion will be called from within onRemoveComplete.
         */
        checkCompletion();
    }

    @Override
    public void onRemoveComplete() {
        // Counted whether or not the deletion worked, since the callback carries no result.
        mCompletedRemove++;
        checkCompletion();
    }

    private void checkCompletion() {
        // The item is removed from MediaManager only here, after the last callback, and the
        // broadcast comes after onSuccess, so receivers reloading the list no longer see the key.
        if (mNumRemove == mCompletedRemove) {
            MediaManager.INSTANCE.remove(mMedia.getKey());
            mCompletionListener.onSuccess(this);
            LocalBroadcastManager.getInstance(mContext)
                    .sendBroadcast(new Intent("EVENT_MEDIA_LIST_CHANGE"));
        }
    }
}
