package com.mivelia.infrastructure.generated.request;

import java.util.ArrayList;

/**
 * Listener for the reception of received sdcard requests.
 */
public abstract class SdcardRequestReceptionHandler {
    /** Callback triggered on file list response. */
    public abstract void onFilesList(ArrayList<FileEntry> files);

    /** Callback triggered on last file response. */
    public abstract void onLastFile(FileEntry file);

    /**
     * Callback triggered on file get start.
     * The following parameters are used for download estimated bitrate.
     */
    public abstract void onFileGetStarted(
            long estimatedDuration,
            long filesize);

    /** Callback triggered on file get end. */
    public abstract void onFileGetEnded(boolean success);

    /** Callback triggered on file open response. */
    public abstract void onFileOpen(
            int handle,
            long filesize);

    /**
     * Callback triggered on file put end.
     */
    public abstract void onFilePutEnded(boolean success);

    /**
     * Callback triggered on each file put chunk.
     */
    public abstract void onFilePutPacketAck();

}
