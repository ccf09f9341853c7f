/*
 * Serves ExoPlayer's byte reads of a video file from a camera media service whose calls answer
 * through callbacks, and turns each of those calls into a blocking one. open obtains a file handle
 * and size. read either copies from a single cached chunk or fetches a new chunk at the current
 * position. close releases the handle and resets all state so that open can run again. The handle,
 * size, position and cached chunk are shared between the reading thread and the callbacks that
 * fill them.
 */
package com.mivelia.one.presentation.gallery.mediascreen.videoplayer;

import android.net.Uri;

import com.mivelia.infrastructure.camera.CameraMediaService;
import com.mivelia.infrastructure.medias.Media;
import com.mivelia.infrastructure.medias.VideoMedia;
import com.mivelia.infrastructure.medias.requests.MediaRequest;
import com.mivelia.infrastructure.medias.requests.SimpleMediaRequestListener;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.EOFException;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;

class VideoDataSource implements DataSource {

    private final CameraMediaService mMediaService;
    private final VideoMedia mMedia;

    /**
     * Cache of the last fetched chunk; its length is also the chunk size asked of the service on
     * every miss.
     */
    private final byte[] mBuffer = new byte[131039];

    /**
     * -1 means no open file; open refuses to run while a handle is held, and read and close refuse
     * to run without one.
     */
    private int mHandle = -1;
    private long mFileSize = 0;
    private long mPosition = 0;
    /**
     * Start offset of the cached chunk in the file; -1 together with a length of 0 makes every
     * cache lookup miss.
     */
    private long mBufferPosition = -1;
    private int mBufferLength = 0;

    VideoDataSource(CameraMediaService mediaService, VideoMedia media) {
        mMediaService = mediaService;
        mMedia = media;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        if (mHandle >= 0) {
            throw new IOException("Invalid handle");
        }

        // Counted down by whichever callback fires, so open blocks until the service answers with
        // a file, an error or a cancel.
        final CountDownLatch latch = new CountDownLatch(1);

        mMediaService.openFile(mMedia, Media.FileType.MOVIE, new SimpleMediaRequestListener() {
            @Override
            public void onFileOpen(MediaRequest request, int fileHandle, long fileSize) {
                mHandle = fileHandle;
                mFileSize = fileSize;

                latch.countDown();
            }

            @Override
            public void onError(MediaRequest request) {
                latch.countDown();
            }

            @Override
            public void onCancel(MediaRequest request) {
                latch.countDown();
            }
        });

        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted");
        }

        // Error and cancel leave mHandle at -1, which is how a failed open is detected here.
        if (mHandle < 0) {
            throw new IOException("Invalid handle");
        }

        if (mFileSize <= 0) {
            throw new IOException("Invalid file size");
        }

        mPosition = dataSpec.position;

        final long bytesRemaining;
        // With no requested length the rest of the file is reported, e.g. a 1000-byte file opened
        // at position 200 gives 800; a position past the end goes negative and ends in
        // EOFException.
        if (dataSpec.length == C.LENGTH_UNSET) {
            bytesRemaining = mFileSize - dataSpec.position;
        } else {
            bytesRemaining = dataSpec.length;
        }

        if (bytesRemaining < 0) {
            throw new EOFException();
        }

        return bytesRemaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (mHandle < 0) {
            throw new IOException("Invalid handle");
        }

        if (readLength == 0) {
            return 0;
        }

        // End of input is judged against the whole file size, not against the length requested in
        // open.
        if (mPosition >= mFileSize) {
            return C.RESULT_END_OF_INPUT;
        }

        // Cache hit: e.g. a 500-byte chunk starting at 1000 and a read of 400 at position 1200
        // copies from offset 200 and returns min(400, 300) = 300, so a read never crosses the
        // chunk's end.
        if (mPosition >= mBufferPosition && mPosition < mBufferPosition + mBufferLength) {
            final int bufferOffset = (int) (mPosition - mBufferPosition);
            final int copyLength = Math.min(readLength, mBufferLength - bufferOffset);

            System.arraycopy(mBuffer, bufferOffset, buffer, offset, copyLength);

            mPosition += copyLength;

            return copyLength;
        }

        // The callback hands the copied byte count to the reading thread; -1 stands for error or
        // cancel. The one slot keeps it when the callback runs before the reader reaches take.
        final ArrayBlockingQueue<Integer> queue = new ArrayBlockingQueue<>(1);

        // Cache miss: a full chunk is requested from the current position; the callback replaces
        // the cache with it and copies at most readLength bytes of it straight into the caller's
        // buffer.
        mMediaService.readFileChunk(mHandle, mPosition, mBuffer.length, new SimpleMediaRequestListener() {
            @Override
            public void onFileReceive(MediaRequest request, byte[] receivedBuffer, int receivedLength) {
                System.arraycopy(receivedBuffer, 0, mBuffer, 0, receivedLength);

                mBufferPosition = mPosition;
                mBufferLength = receivedLength;

                final int copyLength = Math.min(readLength, receivedLength);
                System.arraycopy(receivedBuffer, 0, buffer, offset, copyLength);

                queue.offer(copyLength);
            }

            @Override
            public void onError(MediaRequest request) {
                queue.offer(-1);
            }

            @Override
            public void onCancel(MediaRequest request) {
                queue.offer(-1);
            }
        });

        final int readLengthResult;
        try {
            readLengthResult = queue.take();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted");
        }

        if (readLengthResult < 0) {
            throw new IOException("Invalid read");
        }

        // Only the bytes copied to the caller advance the position; the rest of the chunk is
        // served by later cache hits.
        mPosition += readLengthResult;

        return readLengthResult;
    }

    @Override
    public void close() throws IOException {
        if (mHandle < 0) {
            throw new IOException("Invalid handle");
        }

        // The close is awaited whatever the service answers, so the state below is reset even
        // after an error or cancel.
        final CountDownLatch latch = new CountDownLatch(1);

        mMediaService.closeFile(mHandle, new SimpleMediaRequestListener() {
            @Override
            public void onSuccess(MediaRequest request) {
                latch.countDown();
            }

            @Override
            public void onError(MediaRequest request) {
                latch.countDown();
            }

            @Override
            public void onCancel(MediaRequest request) {
                latch.countDown();
            }
        });

        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted");
        }

        mHandle = -1;
        mFileSize = 0;
        mPosition = 0;
        mBufferPosition = -1;
        mBufferLength = 0;
    }

    @Override
    public Uri getUri() {
        return Uri.EMPTY;
    }
}
