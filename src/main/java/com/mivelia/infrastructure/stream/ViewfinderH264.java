/*
 * Feeds H.264 frames received over EventBus into an asynchronous MediaCodec decoder that renders
 * straight onto the viewfinder surface. The decoder lives while the surface is valid and is
 * restarted on camera orientation changes. Frames and free input buffer indexes meet under the
 * mInputBuffers lock: a frame either goes into a waiting buffer or is parked in mLastFrame until
 * the codec offers one. After a start or a gap in the stream, frames are dropped until one passes
 * containsSps.
 */
package com.mivelia.infrastructure.stream;

import app.logging.AppLog;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.mivelia.infrastructure.camera.CameraService;
import com.mivelia.infrastructure.communication.RtpFrameEvent;
import com.mivelia.infrastructure.generated.transport.RtpFrame;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Queue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ViewfinderH264 extends ViewfinderBase {
    private MediaCodec mDecoder = null;
    /**
     * At most one frame waits; a newer frame replaces it, so only the latest is kept when the
     * codec falls behind.
     */
    private RtpFrame mLastFrame = null;
    /**
     * False after a start or a gap. Once any frame is queued it becomes true, and later continuous
     * frames skip the containsSps check.
     */
    private boolean mIsDecoderInitializedWithSps = false;
    /**
     * Buffer indexes the codec offered that have no frame yet. This queue also serves as the lock
     * for all decoder state.
     */
    private final Queue<Integer> mInputBuffers = new ArrayDeque<>();

    ViewfinderH264(Context context) {
        super(context);
    }

    @Override
    public void onCreate() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSurfaceValid() {
        startDecoder();
    }

    @Override
    public void onSurfaceInvalid() {
        stopDecoder();
    }

    @Subscribe
    public void onEvent(CameraService.CameraOrientationEvent event) {
        // Restarting reconfigures the decoder with the surface view's current rotation.
        stopDecoder();
        startDecoder();
    }

    private class DecoderCallback extends MediaCodec.Callback {

        @Override
        public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
            // Ignore...
        }
        
        @Override
        public void onInputBufferAvailable(MediaCodec codec, int index) {
            synchronized (mInputBuffers) {
                if (mLastFrame == null) {
                    mInputBuffers.add(index);
                } else {
                    queueFrame(mLastFrame, index);
                    mLastFrame = null;
                }
            }
        }

        @Override
        public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
            // Each decoded frame is rendered to the surface and its buffer returned at once.
            codec.releaseOutputBuffer(index, true);
        }

        @Override
        public void onError(MediaCodec codec, MediaCodec.CodecException e) {
            // Ignore...
        }
    }

    @Subscribe
    public void onEvent(RtpFrameEvent event) {
        final RtpFrame frame = event.getFrame();
        synchronized (mInputBuffers) {
            // If we skipped a packet then all following packets will be
            //   dropped until the next frame with an SPS start code is found.
            mIsDecoderInitializedWithSps &= frame.isContinuous();
            if (mIsDecoderInitializedWithSps || containsSps(frame)) {
                if (mInputBuffers.isEmpty()) {
                    mLastFrame = frame;
                } else {
                    queueFrame(frame, mInputBuffers.poll());
                }
            } else {
                mLastFrame = null;
            }
        }
    }

    private void startDecoder() {
        if (mDecoder != null) {
            AppLog.warn("H264 decoder already started.");
            return;
        }

        if (mSurfaceView == null || !mSurfaceView.isSurfaceValid()) {
            AppLog.warn("Starting decoder with invalid surface.");
            return;
        }

        AppLog.info("Starting H264 decoder");

        try {
            mDecoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080);

            format.setInteger(MediaFormat.KEY_ROTATION, (int) mSurfaceView.getRotation());

            mDecoder.setCallback(new DecoderCallback());
            mDecoder.configure(format, mSurfaceHolder.getSurface(), null, 0);
            mDecoder.start();

            AppLog.info("H264 decoder initialized");
        } catch (IOException e) {
            AppLog.info(e);
            mDecoder = null;
        }
    }

    private void stopDecoder() {
        if (mDecoder == null) {
            AppLog.warn("H264 decoder already stopped.");
            return;
        }

        AppLog.info("Stopping H264 decoder");

        // Held while stopping so a codec callback or frame event cannot queue into a decoder being
        // released. Clearing the flag makes the next decoder wait for a frame that passes
        // containsSps.
        synchronized (mInputBuffers) {
            mDecoder.stop();
            mDecoder.release();
            mDecoder = null;

            mLastFrame = null;
            mInputBuffers.clear();

            mIsDecoderInitializedWithSps = false;
        }
    }

    private void queueFrame(RtpFrame frame, int index) {
        // With no decoder the frame is dropped, but the flag below is still set.
        if (mDecoder != null) {
            ByteBuffer buffer = mDecoder.getInputBuffer(index);
            if (buffer != null) {
                ((Buffer) buffer).clear();
                buffer.put(frame.getPayload(), 0, frame.getPayloadSize());
                ((Buffer) buffer).clear();

                // The second clear resets the position to zero, matching offset 0 and the payload
                // size given here. The frame timestamp becomes the presentation time.
                mDecoder.queueInputBuffer(index, 0, frame.getPayloadSize(), frame.getTimestamp(), 0);
            }
        }

        mIsDecoderInitializedWithSps = true;
    }

    private static boolean containsSps(RtpFrame frame) {
        byte[] payload = frame.getPayload();
        // Requires a four-byte start code, a unit at byte 4 whose low five type bits are 9, a
        // second start code at bytes 6 to 9, and a unit of type 7 at byte 10. The 11-byte minimum
        // covers index 10.
        return (frame.getPayloadSize() >= 11
                && payload[0] == 0x00
                && payload[1] == 0x00
                && payload[2] == 0x00
                && payload[3] == 0x01
                && (payload[4] & 0x1F) == 0x09
                && payload[6] == 0x00
                && payload[7] == 0x00
                && payload[8] == 0x00
                && payload[9] == 0x01
                && (payload[10] & 0x1F) == 0x07);
    }
}
