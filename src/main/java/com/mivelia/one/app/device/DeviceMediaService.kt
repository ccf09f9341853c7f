package com.mivelia.one.app.device

import app.logging.AppLog
import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Environment
import android.os.IBinder
import com.mivelia.infrastructure.utils.ServiceConnector
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * A service to handle the media on the current device (tablet or phone). It provides the
 * cache directory and the "DxO ONE" media directory used for the downloaded files.
 */
class DeviceMediaService : Service() {

    /**
     * Returned by onBind so that ServiceConnector clients can reach this instance through
     * getService.
     */
    private val binder = object : Binder(), ServiceConnector.Binder<DeviceMediaService> {
        override fun getService() = this@DeviceMediaService
    }

    /**
     * Null while external storage is not mounted writable; the downloader turns null into an
     * IOException.
     */
    val cacheDirectory: File?
        get() = if (isExternalStorageWritable()) externalCacheDir else null

    override fun onCreate() {
        AppLog.logFormat("Creating DeviceMediaService")
        super.onCreate()
    }

    override fun onDestroy() {
        AppLog.logFormat("Destroying DeviceMediaService")
        super.onDestroy()
    }

    override fun onBind(intent: Intent): IBinder = binder

    companion object {

        /**
         * Locale.US keeps the digits ASCII whatever the device locale, so generated file names
         * stay the same.
         */
        val DATE_FORMAT = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)

        /**
         * Get the "DxO ONE" directory at the root of the external storage. This method take care
         * of creating the directory if needed.
         * @return The path of the "DxO ONE" directory, or null on error.
         */
        val dxoMediaDirectory: File?
            get() {
                if (!isExternalStorageWritable()) {
                    return null
                }
                val dxoDir = File(Environment.getExternalStorageDirectory().absolutePath,
                        "DxO ONE")
                // Make sure the path directory exists
                return if (!dxoDir.exists() && !dxoDir.mkdir()) {
                    null
                } else dxoDir

            }

        /**
         * Checks if the external storage is available in write mode
         * @return true if the storage is available.
         */
        private fun isExternalStorageWritable(): Boolean {
            // A read-only mount does not count as writable, so both directories resolve to null.
            return Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
        }
    }

}
