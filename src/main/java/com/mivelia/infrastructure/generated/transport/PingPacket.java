/*
 * Exposes the protocol number a peer sends in a ping packet. PacketReader builds the Java form
 * from one packet's bytes for onPingPacket; CppProxy asks a native object instead.
 */
package com.mivelia.infrastructure.generated.transport;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A ping packet as PacketReader reads it (JavaImpl); CppProxy wraps a native object.
 */
public abstract class PingPacket {

    public abstract int getProtocolNumber();

    /**
     * Reads its getters from the packet's bytes as they travel.
     */
    static final class JavaImpl extends PingPacket
    {
        private final byte[] data;

        JavaImpl(byte[] data)
        {
            this.data = data;
        }

        @Override
        public int getProtocolNumber()
        {
            // Read from the packet's header at the PROTOCOL_NUMBER field on each call. The value
            // is not checked against any supported protocol here.
            return PacketWire.get(this.data, PacketWire.PROTOCOL_NUMBER);
        }
    }

    private static final class CppProxy extends PingPacket
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is rejected, so nativeRef is nonzero in every constructed proxy.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            // getAndSet guards nativeDestroy, so repeated or concurrent destroy calls free the
            // native object only once.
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
