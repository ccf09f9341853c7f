/*
 * Represents one live view frame together with its pixel size. create wraps the caller's image
 * bytes in a packet and then writes width and height into the header. The Java form reads payload,
 * size and dimensions back out of those bytes, and PacketReader builds the same form from the
 * stream for onFramePacket. CppProxy forwards the getters to a native object.
 */
package com.mivelia.infrastructure.generated.transport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A frame packet: create builds one as the camera sends it, PacketReader reads it (JavaImpl);
 * CppProxy wraps a native object.
 */
public abstract class FramePacket {

    public abstract byte[] getData();

    public abstract byte[] getPayload();

    public abstract int getPayloadSize();

    public abstract int getWidth();

    public abstract int getHeight();

    /** The packet of a live view frame, inData, of inWidth by inHeight pixels. */
    public static FramePacket create(byte[] inData, int inWidth, int inHeight)
    {
        // All of inData becomes the payload, with flags and sequence number 0. A null inData fails
        // here, on inData.length.
        byte[] packet = PacketWire.pack(PacketWire.FRAME, inData, 0, inData.length, 0, 0);
        // Width and height are written into the packed array afterwards, as little-endian ints at
        // the WIDTH and HEIGHT byte offsets. For example, inWidth 640 becomes the bytes 0x80 0x02
        // 0x00 0x00. getWidth and getHeight read the same offsets.
        ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN).putInt(PacketWire.WIDTH, inWidth).putInt(PacketWire.HEIGHT, inHeight);
        return new JavaImpl(packet);
    }

    /**
     * Reads its getters from the packet's bytes as they travel.
     */
    static final class JavaImpl extends FramePacket
    {
        private final byte[] data;

        JavaImpl(byte[] data)
        {
            this.data = data;
        }

        @Override
        public byte[] getData()
        {
            // Returns the stored array itself, header included, so a write through it changes the
            // width, height and payload that the other getters report.
            return this.data;
        }

        @Override
        public byte[] getPayload()
        {
            return PacketWire.payload(this.data);
        }

        @Override
        public int getPayloadSize()
        {
            // Taken from the header, so it reports the length the packet declares rather than one
            // computed from data.length.
            return PacketWire.get(this.data, PacketWire.PAYLOAD_SIZE);
        }

        @Override
        public int getWidth()
        {
            return PacketWire.get(this.data, PacketWire.WIDTH);
        }

        @Override
        public int getHeight()
        {
            return PacketWire.get(this.data, PacketWire.HEIGHT);
        }
    }

    private static final class CppProxy extends FramePacket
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
            // getAndSet lets only the first destroy call reach nativeDestroy.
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
        public int getWidth()
        {
            return native_getWidth(this.nativeRef);
        }
        private native int native_getWidth(long _nativeRef);

        @Override
        public int getHeight()
        {
            return native_getHeight(this.nativeRef);
        }
        private native int native_getHeight(long _nativeRef);

        private native void nativeDestroy(long _nativeRef);
    }
}
