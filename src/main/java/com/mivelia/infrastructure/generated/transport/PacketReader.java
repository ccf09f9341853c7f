/*
 * Splits a byte stream, fed in chunks of any size, into packets and passes each one to the
 * PacketHandler method for its type. The Java reader appends every chunk to a growable buffer. It
 * cuts out each complete packet, whose length is the header size plus the payload size read from
 * its header, and keeps the remainder for the next read. setPacketHandler must come before any
 * read that completes a packet. CppProxy forwards both calls to a native reader.
 */
package com.mivelia.infrastructure.generated.transport;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Turns a byte stream into packets. create returns the Java reader; CppProxy wraps a native one.
 */
public abstract class PacketReader {

    public abstract void setPacketHandler(PacketHandler inHandler);

    public abstract void read(byte[] inData, int inOffset, int inLength);

    public static PacketReader create()
    {
        return new JavaImpl();
    }

    /**
     * Keeps the bytes of an unfinished packet across reads, and hands each whole packet to the
     * handler on the reading thread. A packet of unknown type is skipped.
     */
    static final class JavaImpl extends PacketReader
    {
        private PacketHandler handler;
        /**
         * Starts at one header's size and only grows. Bytes at index pendingSize and beyond are
         * unused space.
         */
        private byte[] pending = new byte[PacketConst.HEADER_SIZE];
        private int pendingSize;

        @Override
        public void setPacketHandler(PacketHandler inHandler)
        {
            this.handler = inHandler;
        }

        @Override
        public void read(byte[] inData, int inOffset, int inLength)
        {
            // Grows at least twofold, so that a run of small reads costs few copies. For example,
            // with 32 bytes of capacity, 20 pending and a 40-byte read, the buffer becomes max(64,
            // 60) = 64 bytes.
            if (this.pending.length < this.pendingSize + inLength) {
                this.pending = Arrays.copyOf(this.pending, Math.max(2 * this.pending.length, this.pendingSize + inLength));
            }
            System.arraycopy(inData, inOffset, this.pending, this.pendingSize, inLength);
            this.pendingSize += inLength;

            int start = 0;
            // A packet is cut only once its full header is present, because the payload size that
            // marks its end lives in the header.
            while (this.pendingSize - start >= PacketConst.HEADER_SIZE) {
                int size = PacketConst.HEADER_SIZE + PacketWire.get(this.pending, start, PacketWire.PAYLOAD_SIZE);
                // The packet is incomplete, so its bytes stay pending until a later read supplies
                // the rest.
                if (this.pendingSize - start < size) break;
                // Each packet gets its own copy, because the pending buffer is shifted and
                // overwritten by later reads while the packet objects keep their array.
                dispatch(Arrays.copyOfRange(this.pending, start, start + size));
                start += size;
            }
            // Moves the unconsumed tail to the front. For example, if packets took 42 of 100
            // pending bytes, the remaining 58 bytes now start at index 0.
            System.arraycopy(this.pending, start, this.pending, 0, this.pendingSize - start);
            this.pendingSize -= start;
        }

        private void dispatch(byte[] packet)
        {
            // There is no default branch: a type that matches no case is dropped silently, and its
            // bytes are already consumed.
            switch (PacketWire.get(packet, PacketWire.TYPE)) {
                case PacketWire.PING:
                    this.handler.onPingPacket(new PingPacket.JavaImpl(packet));
                    break;
                case PacketWire.PONG:
                    this.handler.onPongPacket(new PongPacket.JavaImpl(packet));
                    break;
                case PacketWire.JSON:
                    this.handler.onJsonPacket(new JsonPacket.JavaImpl(packet));
                    break;
                case PacketWire.WIFI:
                    this.handler.onWifiPacket(new WifiPacket.JavaImpl(packet));
                    break;
                case PacketWire.DEBUG:
                    this.handler.onDebugPacket(new DebugPacket.JavaImpl(packet));
                    break;
                case PacketWire.FRAME:
                    this.handler.onFramePacket(new FramePacket.JavaImpl(packet));
                    break;
                case PacketWire.FILE:
                    this.handler.onFilePacket(new FilePacket.JavaImpl(packet));
                    break;
                case PacketWire.PICTURE:
                    this.handler.onPicturePacket(new PicturePacket.JavaImpl(packet));
                    break;
            }
        }
    }

    private static final class CppProxy extends PacketReader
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
        public void setPacketHandler(PacketHandler inHandler)
        {
            native_setPacketHandler(this.nativeRef, inHandler);
        }
        private native void native_setPacketHandler(long _nativeRef, PacketHandler inHandler);

        @Override
        public void read(byte[] inData, int inOffset, int inLength)
        {
            native_read(this.nativeRef, inData, inOffset, inLength);
        }
        private native void native_read(long _nativeRef, byte[] inData, int inOffset, int inLength);

        private native void nativeDestroy(long _nativeRef);
    }
}
