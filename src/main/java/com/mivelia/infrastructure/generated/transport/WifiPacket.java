/*
 * Wraps a string as a Wi-Fi packet behind an abstract type with two forms. One is built in Java
 * around the byte array that PacketWire.pack produces, and the other is a proxy whose getters call
 * into native code through a stored reference. create always returns the Java form, whose size is
 * the packed array's length. The proxy frees its native side at most once, on destroy or on
 * finalization.
 */
package com.mivelia.infrastructure.generated.transport;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A Wi-Fi packet carrying a string. create returns JavaImpl, which holds the packet's bytes; the
 * private proxy reads through a native reference.
 */
public abstract class WifiPacket {

    public static WifiPacket create(String text) {
        return new JavaImpl(PacketWire.pack(PacketWire.WIFI, text, 0));
    }

    public abstract byte[] getData();

    public abstract int getSize();

    public abstract String getString();

    /**
     * Reads its getters from the packet's bytes as they travel.
     */
    static final class JavaImpl extends WifiPacket {
        private final byte[] data;

        JavaImpl(byte[] data) {
            this.data = data;
        }

        @Override
        public byte[] getData() {
            // Returns the stored array itself rather than a copy, so a caller that writes into it
            // also changes what getString decodes.
            return this.data;
        }

        @Override
        public int getSize() {
            return this.data.length;
        }

        @Override
        public String getString() {
            // Decoding is left to PacketWire.string, which gets the whole stored array.
            return PacketWire.string(this.data);
        }
    }

    private static final class CppProxy extends WifiPacket {
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;

        private CppProxy(long nativeRef) {
            // A zero reference is refused at construction, so every native call below receives the
            // nonzero value given here.
            if (nativeRef == 0) {
                throw new RuntimeException("nativeRef is zero");
            }
            this.nativeRef = nativeRef;
        }

        public void destroy() {
            // getAndSet checks and marks in one atomic step, so nativeDestroy runs once even if
            // destroy is called from several threads or again by finalize.
            if (!this.destroyed.getAndSet(true)) {
                nativeDestroy(this.nativeRef);
            }
        }

        @Override
        protected void finalize() throws Throwable {
            // A proxy that was never destroyed explicitly still releases its native reference when
            // collected; after an earlier destroy this call does nothing.
            destroy();
            super.finalize();
        }

        @Override
        public byte[] getData() {
            // Nothing is cached on the Java side, so each getter crosses into native code on every
            // call.
            return native_getData(this.nativeRef);
        }

        @Override
        public int getSize() {
            return native_getSize(this.nativeRef);
        }

        @Override
        public String getString() {
            return native_getString(this.nativeRef);
        }

        private native void nativeDestroy(long nativeRef);

        private native byte[] native_getData(long nativeRef);

        private native int native_getSize(long nativeRef);

        private native String native_getString(long nativeRef);
    }
}
