/*
 * Fetches a media item's thumbnail and, for images, its orientation and screennail data, using a
 * cached thumbnail when one exists. On a cache miss, request reads the start of the JPEG for an
 * image or the movie thumbnail file for a video. Received bytes go to the handler's
 * post-processing as a runnable. The runnable decodes them, caches the thumbnail, waits on the
 * latch for the transfer to end, and then posts success or error to the main thread. The latch and
 * failed flag link the transfer callbacks to that runnable, so a failed transfer is reported only
 * once, by onFileGetError.
 */
package com.mivelia.infrastructure.medias.requests;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.mivelia.infrastructure.medias.ImageMedia;
import com.mivelia.infrastructure.medias.Media;
import com.mivelia.infrastructure.medias.MediaManager;
import com.mivelia.infrastructure.medias.utils.JpegUtils;

import java.util.Objects;
import java.util.concurrent.CountDownLatch;

public class DownloadMetadataRequest extends MediaRequest {

    private final Media mMedia;
    private final Media.StorageType mStorageType;
    /**
     * Counted down once in onFileGetComplete or onFileGetError; post-processing waits on it before
     * reporting, so the result is never reported before the transfer ends.
     */
    private final CountDownLatch mFileGetCompleteLatch;
    /** Set before the latch is released when the transfer failed, which onFileGetError reports. */
    private boolean mFileGetFailed;

    public DownloadMetadataRequest(Context context,
                            RequestHandler requestHandler,
                            final CompletionListener completionListener,
                            Media media,
                            Media.StorageType storageType,
                            MediaRequest.Listener listener) {
        super(context, requestHandler, completionListener, listener);
        this.mFileGetCompleteLatch = new CountDownLatch(1);
        Objects.requireNonNull(media);
        this.mMedia = media;
        this.mStorageType = storageType;
    }

    @Override
    public boolean before() {
        // Returns true only on a cache hit, after setting the bitmap, reporting success and
        // broadcasting, in that order. The broadcast may clear the bitmap again. On a miss it
        // returns false and changes nothing.
        final Bitmap cachedThumbnail = MediaManager.INSTANCE.getCachedThumbnail(this.mMedia.getKey());
        if (cachedThumbnail != null) {
            this.mMedia.setThumbnailBitmap(cachedThumbnail);
            this.mCompletionListener.onSuccess(this);
            this.broadcastThumbnailAvailable();
            return true;
        }
        return false;
    }

    @Override
    public void request() {
        String filePath;
        int length;
        // The media type selects the source file. Any type other than IMAGE or VIDEO throws,
        // instead of failing through the listener.
        switch (this.mMedia.getKey().getMediaType()) {
            case IMAGE: {
                // A missing source file fails at once through the completion listener, and no
                // transfer is started.
                if (!this.mMedia.hasFile(this.mStorageType, Media.FileType.IMAGE_JPEG)) {
                    this.mCompletionListener.onError(this);
                    return;
                }
                filePath = this.mMedia.getFilePath(this.mStorageType, Media.FileType.IMAGE_JPEG);
                // Images read their first 65472 bytes; videos read the whole file (length 0).
                length = 65472;
                break;
            }
            case VIDEO: {
                if (!this.mMedia.hasFile(this.mStorageType, Media.FileType.MOVIE_THUMBNAIL)) {
                    this.mCompletionListener.onError(this);
                    return;
                }
                filePath = this.mMedia.getFilePath(this.mStorageType, Media.FileType.MOVIE_THUMBNAIL);
                length = 0;
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + this.mMedia.getKey().getMediaType());
            }
        }
        // The read always starts at offset 0, with the length chosen above for the media type.
        this.mRequestHandler.handleGetFile(this, filePath, 0L, length);
    }

    @Override
    public void onFileReceive(byte[] bytes, int count) {
        // No decoding happens in this callback; the bytes and count are handed to the handler's
        // post-processing.
        this.mRequestHandler.handlePostProcessing(new ProcessThumbnailRunnable(bytes, count));
    }

    @Override
    public void onFileGetComplete() {
        // Only releases the latch. Success is reported later by the post-processing runnable once
        // decoding is done, not here.
        this.mFileGetCompleteLatch.countDown();
    }

    @Override
    public void onFileGetError() {
        // The flag is set before countDown. Actions before countDown are visible to a thread
        // returning from await, so the waiting runnable sees the failure and returns without
        // reporting a second time.
        this.mFileGetFailed = true;
        this.mFileGetCompleteLatch.countDown();
        this.mCompletionListener.onError(this);
    }

    private void broadcastThumbnailAvailable() {
        final Intent intent = new Intent("EVENT_THUMBNAIL_AVAILABLE");
        intent.putExtra("EXTRA_MEDIA_KEY", this.mMedia.getKey());
        // A receiver can set this extra to false on the delivered intent to keep the bitmap.
        // Delivery is synchronous, so the check below runs after all receivers. By default the
        // bitmap is dropped.
        intent.putExtra("EXTRA_RELEASE_DATA", true);
        LocalBroadcastManager.getInstance(this.mContext).sendBroadcastSync(intent);
        if (intent.getBooleanExtra("EXTRA_RELEASE_DATA", true)) {
            this.mMedia.setThumbnailBitmap(null);
        }
    }

    /**
     * Runs on the handler's post-processing with the received bytes and count, and decodes only
     * the first count bytes.
     */
    private class ProcessThumbnailRunnable implements Runnable {
        private final byte[] mBytes;
        private final int mLength;

        private ProcessThumbnailRunnable(byte[] bytes, int length) {
            this.mBytes = bytes;
            this.mLength = length;
        }

        @Override
        public void run() {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // extractThumbnail may return null. Whether a bitmap exists afterwards decides between
            // success and error below.
            DownloadMetadataRequest.this.mMedia.setThumbnailBitmap(JpegUtils.extractThumbnail(this.mBytes, 0, this.mLength, options));
            if (DownloadMetadataRequest.this.mMedia.getThumbnailBitmap() != null) {
                // Only a decoded thumbnail is cached, so after a failed decode a later before call
                // finds nothing and the file is fetched again.
                MediaManager.INSTANCE.putCachedThumbnail(DownloadMetadataRequest.this.mMedia.getKey(), DownloadMetadataRequest.this.mMedia.getThumbnailBitmap());
            }
            // Image media also get a rotation angle and screennail data from the same bytes.
            // DownloadScreennailRequest and DownloadPictureRequest later use that data's offset.
            if (DownloadMetadataRequest.this.mMedia.getKey().getMediaType() == Media.MediaType.IMAGE) {
                final ImageMedia imageMedia = (ImageMedia)DownloadMetadataRequest.this.mMedia;
                imageMedia.setRotationAngle(JpegUtils.extractOrientation(this.mBytes, 0, this.mLength));
                imageMedia.setScreennailData(JpegUtils.extractScreennailData(this.mBytes, 0, this.mLength));
            }
            try {
                // Blocks this post-processing thread until onFileGetComplete or onFileGetError
                // counts down. The extraction above has already run by then, even if the transfer
                // then fails.
                DownloadMetadataRequest.this.mFileGetCompleteLatch.await();
                // onFileGetError has already reported the error, so returning here keeps the
                // listener from hearing twice.
                if (DownloadMetadataRequest.this.mFileGetFailed) {
                    return;
                }
                if (DownloadMetadataRequest.this.mMedia.getThumbnailBitmap() != null) {
                    // Results are posted to the main looper, so the completion listener and the
                    // broadcast run on the main thread. Success requires a decoded bitmap.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        ProcessThumbnailRunnable.this.getOuter().mCompletionListener.onSuccess(ProcessThumbnailRunnable.this.getOuter());
                        ProcessThumbnailRunnable.this.getOuter().broadcastThumbnailAvailable();
                    });
                } else {
                    new Handler(Looper.getMainLooper()).post(() -> ProcessThumbnailRunnable.this.getOuter().mCompletionListener.onError(ProcessThumbnailRunnable.this.getOuter()));
                }
            }
            catch (InterruptedException ex) {
                // Restores the interrupt status. No result is reported on this path.
                Thread.currentThread().interrupt();
            }
        }

        private DownloadMetadataRequest getOuter() {
            return DownloadMetadataRequest.this;
        }
    }
}
