/*
 * Bound service that decodes each incoming picture packet into a bitmap on a background thread and
 * announces when a new bitmap is ready. PicturePacketEvent arrives through EventBus, and
 * decodeBitmap runs on the processing thread, reusing the previous bitmap's memory. A local
 * broadcast is then sent from the UI thread. Bound clients reach the service through
 * QuickviewBinder and read the result with getQuickviewBitmap.
 */
package com.mivelia.infrastructure.stream;

import app.logging.AppLog;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;

import com.mivelia.infrastructure.communication.PicturePacketEvent;
import com.mivelia.infrastructure.generated.transport.PicturePacket;
import com.mivelia.infrastructure.utils.AsyncKt;
import com.mivelia.infrastructure.utils.ServiceConnector;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class QuickviewService extends Service {

    private final IBinder mBinder = new QuickviewBinder();
    private HandlerThread mProcessingThread = null;
    private Handler mProcessingThreadHandler = null;
    private Bitmap mQuickviewBitmap = null;

    @Override
    public void onCreate() {
        AppLog.debug("Creating %s", "QuickviewService");
        super.onCreate();

        mProcessingThread = new HandlerThread("QuickviewProcessingThread");
        mProcessingThread.start();
        mProcessingThreadHandler = new Handler(mProcessingThread.getLooper());
        // Sets the priority of the new processing thread, not the calling thread.
        Process.setThreadPriority(mProcessingThread.getThreadId(), Process.THREAD_PRIORITY_BACKGROUND);

        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        AppLog.debug("Destroying %s", "QuickviewService");

        // Unregistering first stops new events from posting work before the thread is quit and the
        // handler is cleared.
        EventBus.getDefault().unregister(this);

        // quit() discards decode tasks still waiting in the queue.
        mProcessingThread.quit();
        mProcessingThread = null;
        mProcessingThreadHandler = null;

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Subscribe
    public void onEvent(PicturePacketEvent event) {
        // After onDestroy the handler is null, and late events are dropped.
        if (mProcessingThreadHandler == null) {
            return;
        }

        final PicturePacket packet = event.getPacket();
        // The ready broadcast is sent even when decoding failed, so receivers may find
        // getQuickviewBitmap returning null.
        mProcessingThreadHandler.post(() -> {
            decodeBitmap(packet);
            // Notify the UI thread
            AsyncKt.runOnUiThread(() -> {
                LocalBroadcastManager.getInstance(QuickviewService.this)
                        .sendBroadcast(new Intent("remoteapi.QuickviewService.EVENT_QUICKVIEW_READY"));
                return Unit.INSTANCE;
            });
        });
    }

    /**
     * Return null if no video bitmap was decoded yet
     */
    public Bitmap getQuickviewBitmap() {
        return mQuickviewBitmap;
    }

    private void decodeBitmap(PicturePacket packet) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Halves each side of the decoded image.
        options.inSampleSize = 2;
        options.inMutable = true; // Bitmap recycling

        // Bitmap recycling: reuse the previous bitmap for decoding
        if (mQuickviewBitmap != null) {
            options.inBitmap = mQuickviewBitmap;
            // Cleared before decoding, so a decode that throws or returns null leaves the field
            // null instead of a reused bitmap.
            mQuickviewBitmap = null;
        }
        
        try {
            mQuickviewBitmap = BitmapFactory.decodeByteArray(packet.getPayload(), 0, packet.getPayloadSize(), options);
        } catch (IllegalArgumentException e) {
            AppLog.warn("Error decoding quickview bitmap");
        }
    }

    private class QuickviewBinder extends Binder implements ServiceConnector.Binder<QuickviewService> {
        @Override
        public QuickviewService getService() {
            return QuickviewService.this;
        }
    }
}
