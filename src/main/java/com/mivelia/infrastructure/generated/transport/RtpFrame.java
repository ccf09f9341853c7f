/*
 * Holds one reassembled video frame from RTP. It carries the joined payloads of the packets that
 * share a timestamp, the timestamp itself, the incoming bitrate at that moment, and whether any
 * sequence number was missed. RtpReader builds the Java form and passes it to onRtpFrame; CppProxy
 * forwards the getters to a native object.
 */
package com.mivelia.infrastructure.generated.transport;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An RTP frame as RtpReader assembles it (JavaImpl); CppProxy wraps a native object.
 */
public abstract class RtpFrame {

    public abstract byte[] getPayload();

    public abstract int getPayloadSize();

    public abstract int getBitrate();

    public abstract int getTimestamp();

    public abstract boolean isContinuous();

    static final class JavaImpl extends RtpFrame
    {
        /**
         * The joined packet payloads, without RTP headers or padding. getPayload returns this
         * array itself.
         */
        private final byte[] payload;
        /**
         * Incoming bits per second from RtpReader's last completed one-second window, or 0 until
         * the first window ends.
         */
        private final int bitrate;
        /**
         * The raw 32-bit RTP timestamp stored in an int, so values above 2147483647 read as
         * negative.
         */
        private final int timestamp;
        /**
         * False when RtpReader saw a sequence-number gap before or inside this frame.
         */
        private final boolean continuous;

        JavaImpl(byte[] payload, int bitrate, int timestamp, boolean continuous)
        {
            this.payload = payload;
            this.bitrate = bitrate;
            this.timestamp = timestamp;
            this.continuous = continuous;
        }

        @Override
        public byte[] getPayload()
        {
            return this.payload;
        }

        @Override
        public int getPayloadSize()
        {
            // Unlike the packet classes, the size here is the array length, since there is no
            // header to read it from.
            return this.payload.length;
        }

        @Override
        public int getBitrate()
        {
            return this.bitrate;
        }

        @Override
        public int getTimestamp()
        {
            return this.timestamp;
        }

        @Override
        public boolean isContinuous()
        {
            return this.continuous;
        }
    }

    private static final class CppProxy extends RtpFrame
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }

        @Override
        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public byte[] getPayload()
        {
            return native_getPayload(this.nativeRef);
        }
        private native byte[] native_getPayload(long _nativeRef);

        @Override
        public int getPayloadSize()
        {
            return native_getPayloadSize(this.nativeRef);
        }
        private native int native_getPayloadSize(long _nativeRef);

        @Override
        public int getBitrate()
        {
            return native_getBitrate(this.nativeRef);
        }
        private native int native_getBitrate(long _nativeRef);

        @Override
        public int getTimestamp()
        {
            return native_getTimestamp(this.nativeRef);
        }
        private native int native_getTimestamp(long _nativeRef);

        @Override
        public boolean isContinuous()
        {
            return native_isContinuous(this.nativeRef);
        }
        private native boolean native_isContinuous(long _nativeRef);

        private native void nativeDestroy(long _nativeRef);
    }
}
