/*
 * Asks the request handler for the most recent camera entry and adds it to MediaManager under
 * camera storage. request() only sends the query; onScanLastSuccess or onScanLastError later ends
 * the request through the completion listener. A successful add also broadcasts a media list
 * change.
 */
package com.mivelia.infrastructure.medias.requests;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.mivelia.infrastructure.generated.request.FileEntry;
import com.mivelia.infrastructure.medias.Media;
import com.mivelia.infrastructure.medias.MediaManager;

import java.util.Date;

public class ScanLastRequest extends MediaRequest {

    public ScanLastRequest(Context context, RequestHandler requestHandler,
                           CompletionListener completionListener,
                           Listener listener) {
        super(context, requestHandler, completionListener, listener);
    }

    @Override
    public void request() {
        mRequestHandler.handleScanLast(this);
    }

    @Override
    public void onScanLastSuccess(FileEntry fileEntry) {
        // A null entry means there is nothing to add. It still counts as success, but no broadcast
        // is sent.
        if (fileEntry == null) {
            mCompletionListener.onSuccess(this);
            return;
        }

        String filename = fileEntry.getName();
        Date date = fileEntry.getDate();
        Media.Key key = MediaManager.INSTANCE.addFile(Media.StorageType.CAMERA, filename, date);
        // A null key means MediaManager did not add the file, which ends the request as an error.
        if (key == null) {
            mCompletionListener.onError(this);
            return;
        }

        // Also registers the companion file with the same date, e.g. IMG1.DNG adds IMG1.JPG and
        // CLIP.MOV adds CLIP.THM. The result of these extra adds is not checked, and the suffix
        // test is case-sensitive.
        if (filename.endsWith(".DNG")) {
            MediaManager.INSTANCE.addFile(Media.StorageType.CAMERA, filename.replace(".DNG", ".JPG"), date);
        } else if (filename.endsWith(".DXO")) {
            MediaManager.INSTANCE.addFile(Media.StorageType.CAMERA, filename.replace(".DXO", ".JPG"), date);
        } else if (filename.endsWith(".MOV")) {
            MediaManager.INSTANCE.addFile(Media.StorageType.CAMERA, filename.replace(".MOV", ".THM"), date);
        }

        mCompletionListener.onSuccess(this);
        LocalBroadcastManager.getInstance(mContext)
                .sendBroadcast(new Intent("EVENT_MEDIA_LIST_CHANGE"));
    }

    @Override
    public void onScanLastError() {
        mCompletionListener.onError(this);
    }
}
