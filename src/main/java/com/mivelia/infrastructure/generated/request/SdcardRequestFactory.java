/*
 * Static factories that build each sdcard and file-transfer request as a JsonRequest from a method
 * name, an optional parameter object and null as the third argument. Paths from callers go through
 * PathUtils.pathToCamera before they are stored; handles and byte counts are copied as given.
 * Answers are delivered to an SdcardRequestReceptionHandler. The nested CppProxy only wraps and
 * releases a native reference and adds no request methods.
 */
package com.mivelia.infrastructure.generated.request;

import com.mivelia.camera.simulator.protocol.datamodel.params.CloseFileParam;
import com.mivelia.camera.simulator.protocol.datamodel.params.GetFileParam;
import com.mivelia.camera.simulator.protocol.datamodel.params.LsParam;
import com.mivelia.camera.simulator.protocol.datamodel.params.MvParam;
import com.mivelia.camera.simulator.protocol.datamodel.params.OpenFileParam;
import com.mivelia.camera.simulator.protocol.datamodel.params.PutFileParam;
import com.mivelia.camera.simulator.protocol.datamodel.params.ReadFileChunkParam;
import com.mivelia.camera.simulator.protocol.datamodel.params.RmParam;
import com.mivelia.camera.simulator.protocol.utils.PathUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Request factory allowing to create each and every sdcard request.
 */
public abstract class SdcardRequestFactory {
    /**
     * offset and length are longs, so files over 2 GB can be described. The file's packets follow
     * the answer and the dxo_fs_get_file_complete notification ends the transfer.
     */
    public static Request createFileGetRequest(
            String filename,
            long offset,
            long length) {
        // The length becomes fetch_size and the offset is copied unchanged; neither is
        // range-checked, so a negative or oversized value goes into the parameter as given.
        GetFileParam param = new GetFileParam();
        param.param = PathUtils.pathToCamera(filename);
        param.offset = offset;
        param.fetch_size = length;
        return new JsonRequest("dxo_fs_get", param, null);
    }
    /**
     * Same order as createFileGetRequest: offset, then the length to put.
     */
    public static Request createFilePutRequest(
            String filename,
            long offset,
            long length) {
        PutFileParam param = new PutFileParam();
        param.param = PathUtils.pathToCamera(filename);
        param.offset = offset;
        param.size = length;
        return new JsonRequest("dxo_fs_put", param, null);
    }
    /**
     * A transfer cancelled ends unfinished: its answer reaches onFileGetEnded(false).
     */
    public static Request createFileGetCancelRequest() {
        // Built with no parameter object, so it names no file, and its method name has no dxo_fs_
        // prefix.
        return new JsonRequest("file_get_cancel", null, null);
    }
    public static Request createFileReadChunkRequest(
            int handle,
            long offset,
            int size) {
        // The byte offset is stored as position while size stays an int, so one chunk is at most
        // Integer.MAX_VALUE bytes even though the offset may pass 2 GB.
        ReadFileChunkParam param = new ReadFileChunkParam();
        param.handle = handle;
        param.position = offset;
        param.size = size;
        return new JsonRequest("file_read_chunk", param, null);
    }
    public static Request createLastFileListRequest() {
        return new JsonRequest("file_last", null, null);
    }
    public static Request createFileRemoveRequest(String filePath) {
        // The path is converted by PathUtils.pathToCamera and stored in the generic param field,
        // as in the get, put, move and list requests.
        RmParam param = new RmParam();
        param.param = PathUtils.pathToCamera(filePath);
        return new JsonRequest("dxo_fs_rm", param, null);
    }
    public static Request createFileMoveRequest(
            String source,
            String destination) {
        // The source path goes in param and the destination in file; swapping them would move the
        // file the other way.
        MvParam param = new MvParam();
        param.param = PathUtils.pathToCamera(source);
        param.file = PathUtils.pathToCamera(destination);
        return new JsonRequest("dxo_fs_mv", param, null);
    }
    public static Request createSdcardFormatRequest() {
        return new JsonRequest("sdcard_format", null, null);
    }
    /**
     * The answer's listing reaches onFilesList, names relative to folder.
     */
    public static Request createFilesListRequest(String folder) {
        LsParam param = new LsParam();
        param.param = PathUtils.pathToCamera(folder);
        return new JsonRequest("dxo_fs_ls", param, null);
    }
    public static Request createFileOpenRequest(String filePath) {
        OpenFileParam param = new OpenFileParam();
        // Unlike the dxo_fs_ requests, the converted path is stored in filename rather than in
        // param.
        param.filename = PathUtils.pathToCamera(filePath);
        return new JsonRequest("file_open", param, null);
    }
    public static Request createFileCloseRequest(int handle) {
        // Only the handle is sent, and it is not checked against any open file here.
        CloseFileParam param = new CloseFileParam();
        param.handle = handle;
        return new JsonRequest("file_close", param, null);
    }

    /**
     * Holds a native reference without adding request methods; destroy frees it once, guarded by
     * the atomic flag.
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
