package com.mivelia.infrastructure.generated.transport;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A feedback datagram built from two bitrates by create; CppProxy wraps a native object.
 */
public abstract class RtpFeedbackDatagram {

    public abstract int getSize();

    public abstract byte[] getData();

    /**
     * An RTCP APP packet (RFC 3550, 6.7) named "RATE" whose data is the two bitrates, big-endian.
     * No sign or range check happens here.
     */
    public static RtpFeedbackDatagram create(int inIncomingBitrate, int inOutgoingBitrate)
    {
        ByteBuffer datagram = ByteBuffer.allocate(20);
        // Version 2, no padding, subtype 0; packet type 204 (APP); length 4 (in words, minus one);
        // SSRC 0.
        datagram.put((byte) 0x80).put((byte) 204).putShort((short) 4).putInt(0);
        datagram.put("RATE".getBytes(StandardCharsets.US_ASCII)).putInt(inIncomingBitrate).putInt(inOutgoingBitrate);
        return new JavaImpl(datagram.array());
    }

    static final class JavaImpl extends RtpFeedbackDatagram
    {
        private final byte[] data;

        JavaImpl(byte[] data)
        {
            this.data = data;
        }

        @Override
        public int getSize()
        {
            return this.data.length;
        }

        @Override
        public byte[] getData()
        {
            return this.data;
        }
    }

    private static final class CppProxy extends RtpFeedbackDatagram
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle means native creation failed, so construction stops here.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            // getAndSet ensures the native datagram is freed only once, even if destroy and
            // finalize race.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }

        @Override
        protected void finalize() throws Throwable
        {
            // This frees the datagram if destroy was never called. After destroy, getSize and
            // getData must not be used.
            destroy();
            super.finalize();
        }

        @Override
        public int getSize()
        {
            return native_getSize(this.nativeRef);
        }
        private native int native_getSize(long _nativeRef);

        @Override
        public byte[] getData()
        {
            return native_getData(this.nativeRef);
        }
        private native byte[] native_getData(long _nativeRef);

        private native void nativeDestroy(long _nativeRef);
    }
}
