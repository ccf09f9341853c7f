/*
 * Carries a JSON text message. create encodes a String into a single packet with both JSON flags
 * set, and the Java form decodes text, flags and sequence number from those bytes on request.
 * PacketReader builds the same form from the stream for onJsonPacket. CppProxy forwards each
 * getter to a native object and releases it once, through destroy or finalize.
 */
package com.mivelia.infrastructure.generated.transport;

import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A JSON packet. create builds one from a String; JavaImpl holds the packet's bytes, and the
 * CppProxy wraps a native object.
 */
public abstract class JsonPacket {

    public abstract byte[] getData();

    public abstract int getSize();

    public abstract String getString();

    public abstract EnumSet<JsonPacketFlags> getFlags();

    public abstract int getSequenceNumber();

    /**
     * Only the string is passed in. The whole message goes in one packet flagged JSON_START and
     * JSON_END, with sequence number 0.
     */
    public static JsonPacket create(String inString)
    {
        // EnumSet.allOf takes every JsonPacketFlags constant, so any constant later added to the
        // enum would also be set on every packet built here.
        return new JavaImpl(PacketWire.pack(PacketWire.JSON, inString, PacketWire.bits(EnumSet.allOf(JsonPacketFlags.class))));
    }

    /**
     * Reads its getters from the packet's bytes as they travel.
     */
    static final class JavaImpl extends JsonPacket
    {
        /**
         * This is the whole packet, header then encoded text. getData hands out this same array,
         * not a copy.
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
            // This is the length in bytes with the header included, not the number of characters
            // in the text.
            return this.data.length;
        }

        @Override
        public String getString()
        {
            // Decoded again from the payload bytes on every call; nothing is cached.
            return PacketWire.string(this.data);
        }

        @Override
        public EnumSet<JsonPacketFlags> getFlags()
        {
            // Decoded through PacketWire.flags from the same header field that create fills with
            // both flags.
            return PacketWire.flags(this.data, JsonPacketFlags.class);
        }

        @Override
        public int getSequenceNumber()
        {
            return PacketWire.get(this.data, PacketWire.SEQUENCE_NUMBER);
        }
    }

    private static final class CppProxy extends JsonPacket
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
            // Only the first destroy call reaches nativeDestroy, because getAndSet returns true
            // for every later one.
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

        @Override
        public String getString()
        {
            return native_getString(this.nativeRef);
        }
        private native String native_getString(long _nativeRef);

        @Override
        public EnumSet<JsonPacketFlags> getFlags()
        {
            return native_getFlags(this.nativeRef);
        }
        private native EnumSet<JsonPacketFlags> native_getFlags(long _nativeRef);

        @Override
        public int getSequenceNumber()
        {
            return native_getSequenceNumber(this.nativeRef);
        }
        private native int native_getSequenceNumber(long _nativeRef);

        private native void nativeDestroy(long _nativeRef);
    }
}
