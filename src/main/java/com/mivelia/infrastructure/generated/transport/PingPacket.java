package com.mivelia.infrastructure.generated.transport;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This ping packet wrapper has no Java factory. Instances wrap handles supplied by native code.
 */
public abstract class PingPacket {

    public abstract int getProtocolNumber();

    private static final class CppProxy extends PingPacket
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle points at nothing, so construction fails before any native getter can
            // see it.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            // getAndSet ensures the native ping is freed at most once across destroy and finalize.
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
        public int getProtocolNumber()
        {
            return native_getProtocolNumber(this.nativeRef);
        }
        private native int native_getProtocolNumber(long _nativeRef);

        private native void nativeDestroy(long _nativeRef);
    }
}
