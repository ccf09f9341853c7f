/*
 * Fetches the medium-size preview of a media item. For an image it reads the JPEG from the
 * screennail offset found by the metadata request; for a video it reads the movie thumbnail file.
 * Received bytes go to the handler's post-processing, where a runnable decodes them at reduced
 * size. If decoding succeeds, the runnable broadcasts availability on the main thread and drops
 * the bitmap unless a receiver keeps it. Success and error reach the completion listener from the
 * transfer callbacks, whatever the decode result.
 */
package com.mivelia.infrastructure.medias.requests;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.mivelia.infrastructure.medias.ImageMedia;
import com.mivelia.infrastructure.medias.Media;

import java.util.Objects;

public class DownloadScreennailRequest extends MediaRequest {

    private final Media mMedia;
    private final Media.StorageType mStorageType;

    public DownloadScreennailRequest(Context context,
                              RequestHandler requestHandler,
                              final CompletionListener completionListener,
                              Media media,
                              Media.StorageType storageType,
                              MediaRequest.Listener listener) {
        super(context, requestHandler, completionListener, listener);
        Objects.requireNonNull(media);
        this.mMedia = media;
        this.mStorageType = storageType;
    }

    @Override
    public void request() {
        String filePath;
        int offset = 0;
        // For images, the only check is that screennail data exists, which the metadata request
        // sets; hasFile is not consulted on this path.
        if (this.mMedia.getKey().getMediaType() == Media.MediaType.IMAGE) {
            final ImageMedia imageMedia = (ImageMedia)this.mMedia;
            if (imageMedia.getScreennailData() == null) {
                this.mCompletionListener.onError(this);
                return;
            }
            filePath = this.mMedia.getFilePath(this.mStorageType, Media.FileType.IMAGE_JPEG);
            // The read starts at the recorded screennail offset and is requested with length 0.
            offset = imageMedia.getScreennailData().offset;
        }
        else {
            // Any type other than IMAGE or VIDEO throws, instead of failing through the listener.
            if (this.mMedia.getKey().getMediaType() != Media.MediaType.VIDEO) {
                throw new IllegalArgumentException("Invalid type: " + this.mMedia.getKey().getMediaType());
            }
            if (!this.mMedia.hasFile(this.mStorageType, Media.FileType.MOVIE_THUMBNAIL)) {
                this.mCompletionListener.onError(this);
                return;
            }
            filePath = this.mMedia.getFilePath(this.mStorageType, Media.FileType.MOVIE_THUMBNAIL);
        }
        // For videos the offset stays 0, so the thumbnail file is read from its start.
        this.mRequestHandler.handleGetFile(this, filePath, offset, 0L);
    }

    @Override
    public void interrupt() {
        // Cancels the handler's transfer before setting the interrupted flag.
        this.mRequestHandler.handleCancelGetFile();
        super.interrupt();
    }

    @Override
    public void onFileReceive(byte[] bytes, int count) {
        // Decoding is moved off this callback to the handler's post-processing.
        this.mRequestHandler.handlePostProcessing(new ProcessScreennailRunnable(bytes, count));
    }

    @Override
    public void onFileGetComplete() {
        // Success follows the transfer, not the decode. A failed decode gives no broadcast and no
        // error.
        this.mCompletionListener.onSuccess(this);
    }

    @Override
    public void onFileGetError() {
        this.mCompletionListener.onError(this);
    }

    private class ProcessScreennailRunnable implements Runnable {
        private final byte[] mBytes;
        private final int mLength;

        private ProcessScreennailRunnable(byte[] bytes, int length) {
            this.mBytes = bytes;
            this.mLength = length;
        }

        @Override
        public void run() {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 2 halves width and height, so a 1600x1200 screennail decodes to
            // 800x600, a quarter of the pixels.
            options.inSampleSize = 2;
            // decodeByteArray returns null when the bytes cannot be decoded, which skips the
            // broadcast below.
            DownloadScreennailRequest.this.mMedia.setScreennailBitmap(BitmapFactory.decodeByteArray(this.mBytes, 0, this.mLength, options));
            if (DownloadScreennailRequest.this.mMedia.getScreennailBitmap() != null) {
                // The broadcast and the release check run on the main thread.
                new Handler(Looper.getMainLooper()).post(() -> {
                    final Intent intent = new Intent("EVENT_SCREENNAIL_AVAILABLE");
                    intent.putExtra("EXTRA_MEDIA_KEY", ProcessScreennailRunnable.this.getOuter().mMedia.getKey());
                    intent.putExtra("EXTRA_RELEASE_DATA", true);
                    LocalBroadcastManager.getInstance(ProcessScreennailRunnable.this.getOuter().mContext).sendBroadcastSync(intent);
                    // Receivers can set the extra to false to keep the bitmap. Otherwise it is
                    // dropped once they have all run.
                    if (intent.getBooleanExtra("EXTRA_RELEASE_DATA", true)) {
                        ProcessScreennailRunnable.this.getOuter().mMedia.setScreennailBitmap(null);
                    }
                });
            }
        }

        private DownloadScreennailRequest getOuter() {
            return DownloadScreennailRequest.this;
        }
    }
}
