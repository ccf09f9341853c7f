/*
 * Represents one chunk of a file transfer. create copies a slice of a caller's buffer into a new
 * packet that carries START_OF_FILE/END_OF_FILE flags and a sequence number. The Java form answers
 * every getter by reading those fields back out of the packet bytes. PacketReader produces the
 * same Java form from the stream and passes it to onFilePacket. CppProxy forwards each getter to a
 * native object and frees it once, through destroy or finalize.
 */
package com.mivelia.infrastructure.generated.transport;

import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A file packet: data/size is the whole packet as it travels, payload/payloadSize the file bytes
 * it carries. JavaImpl holds the packet's bytes; CppProxy wraps a native object.
 */
public abstract class FilePacket {

    public abstract byte[] getData();

    public abstract int getSize();

    public abstract byte[] getPayload();

    public abstract int getPayloadSize();

    public abstract EnumSet<FilePacketFlags> getFlags();

    public abstract int getSequenceNumber();

    /**
     * The payload is inLength bytes of inData from inOffset, copied into the packet. Nothing here
     * checks them against inData.length.
     */
    public static FilePacket create(byte[] inData, int inOffset, int inLength, EnumSet<FilePacketFlags> inFlags, int inSequenceNumber)
    {
        // The flag set is packed into an int by PacketWire.bits before it is written. getFlags
        // uses PacketWire.flags to turn the stored field back into a FilePacketFlags set.
        return new JavaImpl(PacketWire.pack(PacketWire.FILE, inData, inOffset, inLength, PacketWire.bits(inFlags), inSequenceNumber));
    }

    /**
     * Reads its getters from the packet's bytes as they travel.
     */
    static final class JavaImpl extends FilePacket
    {
        /**
         * This is the whole packet, header then payload. getData returns this same array, so a
         * caller who writes into it changes what every getter reports.
         */
        private final byte[] data;

        JavaImpl(byte[] data)
        {
            this.data = data;
        }

        @Override
        public byte[] getData()
        {
            return this.data;
        }

        @Override
        public int getSize()
        {
            // Counts header and payload together, unlike getPayloadSize, which reads only the
            // payload length declared in the header.
            return this.data.length;
        }

        @Override
        public byte[] getPayload()
        {
            return PacketWire.payload(this.data);
        }

        @Override
        public int getPayloadSize()
        {
            return PacketWire.get(this.data, PacketWire.PAYLOAD_SIZE);
        }

        @Override
        public EnumSet<FilePacketFlags> getFlags()
        {
            // Decoded on each call from the header's flag field into a set of FilePacketFlags.
            return PacketWire.flags(this.data, FilePacketFlags.class);
        }

        @Override
        public int getSequenceNumber()
        {
            // Ordering across packets is left to the handler, since neither this class nor
            // PacketReader compares sequence numbers.
            return PacketWire.get(this.data, PacketWire.SEQUENCE_NUMBER);
        }
    }

    private static final class CppProxy extends FilePacket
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
            // The atomic flag ensures nativeDestroy runs at most once, even when finalize calls
            // destroy after an explicit call.
            if (!destroyed) nativeDestroy(this.nativeRef);
        }

        @Override
        protected void finalize() throws Throwable
        {
            // Releases the native object if the proxy is collected without destroy having been
            // called.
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
        public EnumSet<FilePacketFlags> getFlags()
        {
            return native_getFlags(this.nativeRef);
        }
        private native EnumSet<FilePacketFlags> native_getFlags(long _nativeRef);

        @Override
        public int getSequenceNumber()
        {
            return native_getSequenceNumber(this.nativeRef);
        }
        private native int native_getSequenceNumber(long _nativeRef);

        private native void nativeDestroy(long _nativeRef);
    }
}
