/*
 * Decodes JPEG frame packets that arrive on the default event bus into bitmaps on one background
 * thread, and draws each result into the main and magnifier surface views held in the inherited
 * fields. onCreate builds the executor and registers on the bus. onDestroy unregisters, shuts the
 * pool down and empties the bitmap cache, so frames arriving afterwards are ignored. At most eight
 * decodes wait in the queue; when it is full, the rejection handler discards the oldest waiting
 * frame to make room. The last bitmap each decode thread produced is cached under its thread id
 * and passed back to the decoder as inBitmap, so later frames can reuse its memory.
 */
package com.mivelia.infrastructure.stream;

import timber.log.Timber;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Process;
import android.support.v4.util.LongSparseArray;

import com.mivelia.infrastructure.communication.FramePacketEvent;
import com.mivelia.infrastructure.generated.transport.FramePacket;
import com.mivelia.infrastructure.utils.PriorityThreadFactory;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ViewfinderMJPG extends ViewfinderBase {

    private ThreadPoolExecutor mDecodeThreadPool;
    /**
     * Last decoded bitmap per decode thread, keyed by thread id. Every access synchronizes on the
     * map itself, because decode threads and onDestroy both touch it.
     */
    private final LongSparseArray<Bitmap> mDecodeBitmaps = new LongSparseArray<>();

    ViewfinderMJPG(Context context) {
        super(context);
    }

    @Override
    public void onCreate() {
        // One core thread and one maximum thread, so frames decode strictly in arrival order; the
        // bounded queue plus RejectionHandler caps how many stale frames can pile up behind a slow
        // decode.
        mDecodeThreadPool = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(8), new PriorityThreadFactory(Process.THREAD_PRIORITY_DEFAULT), new RejectionHandler());
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        mDecodeThreadPool.shutdown();
        synchronized (mDecodeBitmaps) {
            mDecodeBitmaps.clear();
        }
    }

    @Subscribe
    public void onEvent(FramePacketEvent event) {
        // Events can arrive before onCreate or after onDestroy; with no live pool the frame is
        // dropped.
        if (mDecodeThreadPool == null || mDecodeThreadPool.isShutdown()) {
            return;
        }

        mDecodeThreadPool.execute(new DecodeRunnable(event.getPacket()));
    }

    private class DecodeRunnable implements Runnable {

        private FramePacket mPacket;

        DecodeRunnable(FramePacket packet) {
            mPacket = packet;
        }

        @Override
        public void run() {
            // The thread id is the cache key, so a worker only ever reuses the bitmap it decoded
            // itself.
            final long id = Thread.currentThread().getId();
            final BitmapFactory.Options options = new BitmapFactory.Options();

            // BitmapFactory only reuses mutable bitmaps through inBitmap, so each result must be
            // mutable to serve as the next frame's buffer.
            options.inMutable = true;

            // Reuse the bitmap previously decoded by this thread.
            synchronized (mDecodeBitmaps) {
                options.inBitmap = mDecodeBitmaps.get(id);
            }

            final Bitmap bitmap = decodeBitmap(mPacket, options);

            synchronized (mDecodeBitmaps) {
                // After shutdown, onDestroy has already cleared the map; skipping the put stops a
                // decode that was still running from refilling it.
                if (!mDecodeThreadPool.isShutdown()) {
                    mDecodeBitmaps.put(id, bitmap);
                }
            }

            // Fetch local copies of the surface views.
            final FrameSurfaceView surfaceView = mSurfaceView;
            // Reading the fields once means a view cleared by another thread between the null
            // check and drawFrame cannot cause a NullPointerException.
            final FrameSurfaceView magnifierView = mMagnifierView;

            // Draw the frame into the surface views.
            if (surfaceView != null) {
                // bitmap is null when decoding failed and is passed on as is.
                surfaceView.drawFrame(bitmap);
            }
            if (magnifierView != null) {
                magnifierView.drawFrame(bitmap);
            }
        }
    }

    /**
     * Decodes a bitmap from a streamFramePacket
     *
     * @param packet The streamFramePacket to be decoded
     * @param options The decoding options
     * @return A decoded bitmap, or null if decoding failed
     */
    private Bitmap decodeBitmap(FramePacket packet, BitmapFactory.Options options) {
        Bitmap bitmap = null;
        try {
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inSampleSize = 1;
            // Decodes payloadSize bytes starting at offset 0, so the payload array may be longer
            // than the frame. BitmapFactory throws IllegalArgumentException, for example, when the
            // cached inBitmap cannot hold the new frame; the catch then yields null.
            bitmap = BitmapFactory.decodeByteArray(packet.getPayload(),
                    0, packet.getPayloadSize(), options);

        } catch (IllegalArgumentException e) {
            Timber.w("Error decoding viewfinder bitmap");
        }
        return bitmap;
    }

    /**
     * Helper for rejected requests to the thread pool. Drops the oldest queued frame, queues the new one and logs the drop.
     */
    private static class RejectionHandler implements RejectedExecutionHandler {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            // While the pool runs, the oldest waiting frame is taken off the queue, the rejected
            // frame is resubmitted into the freed slot, and r is pointed at the dropped frame. The
            // log then fires only when something was actually discarded. Example: f1 to f8 are
            // queued and f9 is rejected, so f1 is removed, f9 is queued and one line is logged.
            // After shutdown, r stays the rejected frame and is logged.
            if (!executor.isShutdown()) {
                Runnable oldest = executor.getQueue().poll();
                executor.execute(r);
                r = oldest;
            }
            if (r != null) {
                Timber.i("Rejected viewfinder frame because there is no space left in queue");
            }
        }
    }
}
