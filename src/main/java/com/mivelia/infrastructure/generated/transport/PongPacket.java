/*
 * Represents the reply to a ping. create builds one with no payload for sending, and getData and
 * getSize expose its bytes. PacketReader builds the same Java form from the stream for
 * onPongPacket, and CppProxy forwards both getters to a native object.
 */
package com.mivelia.infrastructure.generated.transport;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A pong packet. create takes no arguments: a pong is a header alone. CppProxy wraps a native
 * object.
 */
public abstract class PongPacket {

    public abstract byte[] getData();

    public abstract int getSize();

    /**
     * A pong is a header with no payload.
     */
    public static PongPacket create()
    {
        // An empty array with offset and length 0 gives a zero-length payload, and flags and
        // sequence number are passed as 0.
        return new JavaImpl(PacketWire.pack(PacketWire.PONG, new byte[0], 0, 0, 0, 0));
    }

    /**
     * Reads its getters from the packet's bytes as they travel.
     */
    static final class JavaImpl extends PongPacket
    {
        private final byte[] data;

        JavaImpl(byte[] data)
        {
            this.data = data;
        }

        @Override
        public byte[] getData()
        {
            // The array is returned as stored, not copied, so writes through it change the packet
            // itself.
            return this.data;
        }

        @Override
        public int getSize()
        {
            // Counts every byte of the packet, header included, rather than reading a size field.
            return this.data.length;
        }
    }

    private static final class CppProxy extends PongPacket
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
            // Ensures the native object is freed at most once.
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
        public byte[] getData()
        {
            return native_getData(this.nativeRef);
        }
        private native byte[] native_getData(long _nativeRef);

        @Override
        public int getSize()
        {
            return native_getSize(this.nativeRef);
        }
        private native int native_getSize(long _nativeRef);

        private native void nativeDestroy(long _nativeRef);
    }
}
