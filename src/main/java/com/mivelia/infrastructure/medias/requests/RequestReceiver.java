/*
 * Callbacks through which a RequestHandler reports back to a request, with one method per success
 * or failure of scans, removals, and file open, get and close operations.
 */
package com.mivelia.infrastructure.medias.requests;

import com.mivelia.infrastructure.generated.request.FileEntry;

import java.util.List;

public interface RequestReceiver {
    void onScanSuccess(String folder, List<FileEntry> entries);
    void onScanLastSuccess(FileEntry fileEntry);
    void onRemoveComplete();
    void onFileOpenSuccess(int handle, long filesize);
    void onFileCloseSuccess();
    void onScanError();
    void onScanLastError();
    void onFileOpenError();
    void onFileGetError();
    void onFileCloseError();
}
