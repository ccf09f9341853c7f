/*
 * Walks a folder tree on the request handler and adds each non-folder entry to MediaManager as a
 * camera file. It counts scans issued against scans answered, and reports success plus a
 * media-list broadcast once the two counts match.
 */
package com.mivelia.infrastructure.medias.requests;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.mivelia.infrastructure.generated.request.FileEntry;
import com.mivelia.infrastructure.medias.Media;
import com.mivelia.infrastructure.medias.MediaManager;

import java.util.List;
import java.util.Objects;

public class RecursiveScanRequest extends MediaRequest {

    private final String mFolder;
    /**
     * The number of scans answered, by success or error, compared against mNumScan, the number
     * issued.
     */
    private int mCompletedScan;
    private int mNumScan;

    public RecursiveScanRequest(Context context, RequestHandler requestHandler, final CompletionListener completionListener, String folder, Listener listener) {
        super(context, requestHandler, completionListener, listener);
        Objects.requireNonNull(folder);
        this.mFolder = folder;
    }

    @Override
    public void request() {
        this.mRequestHandler.handleScanFolder(this, this.mFolder);
        ++this.mNumScan;
    }

    @Override
    public void onScanSuccess(String folder, List<FileEntry> entries) {
        for (final FileEntry fileEntry : entries) {
            // Entry names are appended to the folder path. Names ending in "/" are folders:
            // "DCIM/" + "100/" gives "DCIM/100/", which is scanned next, while "DCIM/" +
            // "IMG1.JPG" is added as a file.
            final String path = folder + fileEntry.getName();
            if (fileEntry.getName().endsWith("/")) {
                this.mRequestHandler.handleScanFolder(this, path);
                // Subfolder scans are counted before this scan is marked complete, so the counts
                // cannot match while children are still pending.
                ++this.mNumScan;
            } else {
                MediaManager.INSTANCE.addFile(Media.StorageType.CAMERA, path, fileEntry.getDate());
            }
        }
        ++this.mCompletedScan;
        this.checkCompletion();
    }

    @Override
    public void onScanError() {
        // A failed scan still counts as answered, so the walk ends. Completion is reported as
        // success even when some folders failed.
        ++this.mCompletedScan;
        this.checkCompletion();
    }

    private void checkCompletion() {
        if (this.mNumScan == this.mCompletedScan) {
            // Success is reported first, then listeners are told synchronously that the media list
            // changed.
            this.mCompletionListener.onSuccess(this);
            LocalBroadcastManager.getInstance(this.mContext).sendBroadcastSync(new Intent("EVENT_MEDIA_LIST_CHANGE"));
        }
    }

}
