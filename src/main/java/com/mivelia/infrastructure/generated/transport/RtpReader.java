package com.mivelia.infrastructure.generated.transport;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This RTP reader is backed by a native object and is created through the native create method.
 */
public abstract class RtpReader {

    public abstract void setRtpHandler(RtpHandler inHandler);

    public abstract void read(byte[] inData, int inOffset, int inLength);

    public static native RtpReader create();

    private static final class CppProxy extends RtpReader
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle means native creation failed. Rejecting it keeps zero out of every
            // native call.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            // getAndSet lets only the first caller free the native reader. Later calls do nothing.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }

        @Override
        protected void finalize() throws Throwable
        {
            // This frees the reader if destroy was never called. Do not call read after destroy.
            destroy();
            super.finalize();
        }

        @Override
        public void setRtpHandler(RtpHandler inHandler)
        {
            native_setRtpHandler(this.nativeRef, inHandler);
        }
        private native void native_setRtpHandler(long _nativeRef, RtpHandler inHandler);

        @Override
        public void read(byte[] inData, int inOffset, int inLength)
        {
            // inOffset and inLength go to native code unchecked. Callers must keep inOffset +
            // inLength within inData.length.
            native_read(this.nativeRef, inData, inOffset, inLength);
        }
        private native void native_read(long _nativeRef, byte[] inData, int inOffset, int inLength);

        private native void nativeDestroy(long _nativeRef);
    }
}
