package com.mivelia.infrastructure.generated.transport;

import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This is a packet wrapper backed by a native object. The data/size pair and the
 * payload/payloadSize pair are separate native reads.
 */
public abstract class FilePacket {

    public abstract byte[] getData();

    public abstract int getSize();

    public abstract byte[] getPayload();

    public abstract int getPayloadSize();

    public abstract EnumSet<FilePacketFlags> getFlags();

    public abstract int getSequenceNumber();

    /**
     * inSize and inPayloadSize go to native code as given. Nothing here checks them against
     * inData.length.
     */
    public static native FilePacket create(byte[] inData, int inSize, int inPayloadSize, EnumSet<FilePacketFlags> inFlags, int inSequenceNumber);

    private static final class CppProxy extends FilePacket
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle means there is no native packet, so construction fails here instead of
            // inside a native call.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            // getAndSet ensures the native packet is freed at most once, even if destroy and
            // finalize race.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }

        @Override
        protected void finalize() throws Throwable
        {
            // This is a fallback for packets never destroyed explicitly. Once destroy has run, no
            // getter may be called.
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
            // The flags set may hold START_OF_FILE, END_OF_FILE, both, or neither.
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
