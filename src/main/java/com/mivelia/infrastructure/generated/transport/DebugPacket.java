/*
 * Gives read access to a debug packet's payload. PacketReader builds the Java form from exactly
 * one packet's bytes, header plus payload, and hands it to PacketHandler.onDebugPacket. CppProxy
 * answers the same two getters by asking a native object, held through a handle.
 */
package com.mivelia.infrastructure.generated.transport;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A debug packet as PacketReader reads it (JavaImpl); CppProxy wraps a native object.
 */
public abstract class DebugPacket {

    public abstract byte[] getPayload();

    public abstract int getPayloadSize();

    /**
     * Reads its getters from the packet's bytes as they travel.
     */
    static final class JavaImpl extends DebugPacket
    {
        private final byte[] data;

        JavaImpl(byte[] data)
        {
            this.data = data;
        }

        @Override
        public byte[] getPayload()
        {
            // Nothing is cached: each call asks PacketWire for the payload again from the stored
            // packet bytes.
            return PacketWire.payload(this.data);
        }

        @Override
        public int getPayloadSize()
        {
            // The size comes from the header field, not from data.length. For a packet that
            // PacketReader cut from the stream, it equals data.length minus
            // PacketConst.HEADER_SIZE, because the reader sized the packet from this same field.
            return PacketWire.get(this.data, PacketWire.PAYLOAD_SIZE);
        }
    }

    private static final class CppProxy extends DebugPacket
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is refused, so every constructed proxy holds a nonzero nativeRef for
            // its whole life.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            // getAndSet makes the native release run at most once, whether destroy is called
            // twice, from two threads, or again by finalize.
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

        private native void nativeDestroy(long _nativeRef);
    }
}
