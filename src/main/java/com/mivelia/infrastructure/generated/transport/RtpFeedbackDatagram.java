package com.mivelia.infrastructure.generated.transport;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This is a feedback datagram backed by a native object and built from two bitrates by create.
 */
public abstract class RtpFeedbackDatagram {

    public abstract int getSize();

    public abstract byte[] getData();

    /**
     * The two bitrates go to native code as given. No sign or range check happens here.
     */
    public static native RtpFeedbackDatagram create(int inIncomingBitrate, int inOutgoingBitrate);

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
