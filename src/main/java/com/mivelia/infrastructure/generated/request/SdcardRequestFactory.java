package com.mivelia.infrastructure.generated.request;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Request factory allowing to create each and every sdcard request.
 */
public abstract class SdcardRequestFactory {
    /**
     * size and chunkSize are longs, so files over 2 GB can be described.
     */
    public static native Request createFileGetRequest(
            String filename,
            long size,
            long chunkSize);
    public static native Request createFilePutRequest(
            String filename,
            long size,
            long chunkSize);
    public static native Request createFileGetCancelRequest();
    /**
     * handle is the value reported by onFileOpen. offset is a long, but size is limited to the int
     * range.
     */
    public static native Request createFileReadChunkRequest(
            int handle,
            long offset,
            int size);
    public static native Request createLastFileListRequest();
    public static native Request createFileRemoveRequest(String filePath);
    public static native Request createFileMoveRequest(
            String source,
            String destination);
    public static native Request createSdcardFormatRequest();
    public static native Request createFilesListRequest(String folder);
    public static native Request createFileOpenRequest(String filePath);
    /**
     * Takes the same handle that onFileOpen reported.
     */
    public static native Request createFileCloseRequest(int handle);

    /**
     * Holds no instance methods; every factory entry point is static.
     */
    private static final class CppProxy extends SdcardRequestFactory {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy() {
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable {
            destroy();
            super.finalize();
        }
        private native void nativeDestroy(long nativeRef);
    }
}
