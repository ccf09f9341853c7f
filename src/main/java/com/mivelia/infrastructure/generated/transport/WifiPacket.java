package com.mivelia.infrastructure.generated.transport;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Java face of a native packet object; all reads go through a native reference held by the private
 * proxy.
 */
public abstract class WifiPacket {

    public static native WifiPacket create(String text);

    public abstract byte[] getData();

    public abstract int getSize();

    public abstract String getString();

    /**
     * Holds one native reference for its whole life; destroy() releases it and finalize() runs
     * destroy() as a fallback.
     */
    private static final class CppProxy extends WifiPacket {
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;

        private CppProxy(long nativeRef) {
            // A zero reference is rejected so that no proxy ever wraps an absent native object.
            if (nativeRef == 0) {
                throw new RuntimeException("nativeRef is zero");
            }
            this.nativeRef = nativeRef;
        }

        public void destroy() {
            // getAndSet makes release run at most once, even if destroy() and finalize() both run.
            if (!this.destroyed.getAndSet(true)) {
                nativeDestroy(this.nativeRef);
            }
        }

        @Override
        protected void finalize() throws Throwable {
            destroy();
            super.finalize();
        }

        @Override // com.mivelia.infrastructure.generated.transport.WifiPacket
        public byte[] getData() {
            return native_getData(this.nativeRef);
        }

        @Override // com.mivelia.infrastructure.generated.transport.WifiPacket
        public int getSize() {
            return native_getSize(this.nativeRef);
        }

        @Override // com.mivelia.infrastructure.generated.transport.WifiPacket
        public String getString() {
            return native_getString(this.nativeRef);
        }

        private native void nativeDestroy(long nativeRef);

        private native byte[] native_getData(long nativeRef);

        private native int native_getSize(long nativeRef);

        private native String native_getString(long nativeRef);
    }
}
