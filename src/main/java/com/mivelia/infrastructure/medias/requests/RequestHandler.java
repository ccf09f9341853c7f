/*
 * Declares the operations a media request can ask for: folder and latest-entry scans, file
 * removal, opening, chunked reading, closing and fetching of files, and post-processing work. Most
 * calls name the RequestReceiver that gets the result.
 */
package com.mivelia.infrastructure.medias.requests;

public interface RequestHandler {
    void handleScanFolder(RequestReceiver requestReceiver, String folder);
    void handleScanLast(RequestReceiver requestReceiver);
    void handleRemoveFile(RequestReceiver requestReceiver, String filename);
    void handleOpenFile(RequestReceiver requestReceiver, String filename);
    void handleReadFileChunk(RequestReceiver requestReceiver, int handle, long offset, int length);
    void handleCloseFile(RequestReceiver requestReceiver, int handle);
    void handleGetFile(RequestReceiver requestReceiver, String filename, long offset, long length);
    void handleCancelGetFile();
    void handlePostProcessing(Runnable postProcessing);
}
