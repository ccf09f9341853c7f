/*
 * Runs one firmware command per service instance, taken from the action of the starting intent:
 * compare the embedded firmware version with the camera's, check the camera's free SD space, copy
 * the firmware image to the camera, or ask the camera to flash it. Results and progress go out as
 * local broadcasts. Commands that need the camera bind the camera service first and continue in
 * the bind callback. A copy opens a stream, declares a put on the camera, then sends one packet
 * per acknowledgement event from the EventBus. When the camera reports the put ended, the partial
 * file is renamed and flashing starts. stopSelf ends a command, and onDestroy releases the stream,
 * binding and wake lock.
 */
package com.mivelia.one.app;

import app.logging.AppLog;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;

import com.mivelia.infrastructure.camera.CameraService;
import com.mivelia.infrastructure.camera.PutFileEndedEvent;
import com.mivelia.infrastructure.camera.PutFilePacketAckEvent;
import com.mivelia.infrastructure.communication.CommunicationService;
import com.mivelia.infrastructure.communication.DeviceConnectionState;
import com.mivelia.infrastructure.communication.DeviceConnectionStateEvent;
import com.mivelia.infrastructure.communication.endpoints.CommunicationEndpoint;
import com.mivelia.infrastructure.generated.request.CameraStatus;
import com.mivelia.infrastructure.generated.request.RequestCompletionHandler;
import com.mivelia.infrastructure.generated.transport.FilePacketFlags;
import com.mivelia.infrastructure.utils.ServiceConnector;
import com.mivelia.one.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.EnumSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Started rather than bound; each start delivers one intent whose action must be one of the CMD_
 * constants, or onStartCommand throws.
 */
public class FirmwareUpdateService extends Service {

    /**
     * The update check reads EXTRA_FIRMWARE_VERSION and replies with
     * EVENT_FIRMWARE_UPDATE_CHECKED, carrying one of the two int results below.
     */
    public static final String CMD_CHECK_FIRMWARE_UPDATE = "CMD_CHECK_FIRMWARE_UPDATE";
    public static final String EXTRA_FIRMWARE_VERSION = "EXTRA_FIRMWARE_VERSION";
    public static final String EVENT_FIRMWARE_UPDATE_CHECKED = "EVENT_FIRMWARE_UPDATE_CHECKED";
    public static final String EXTRA_FIRMWARE_UPDATE_CHECK_RESULT = "EXTRA_FIRMWARE_UPDATE_CHECK_RESULT";
    public static final int EXTRA_FIRMWARE_UPDATE_UP_TO_DATE = 0;
    public static final int EXTRA_FIRMWARE_UPDATE_AVAILABLE = 1;

    /**
     * The copy check takes no extras and replies with EVENT_FIRMWARE_COPY_CHECKED, carrying one of
     * the three codes below.
     */
    public static final String CMD_CHECK_FIRMWARE_COPY = "CMD_CHECK_FIRMWARE_COPY";
    public static final String EVENT_FIRMWARE_COPY_CHECKED = "EVENT_FIRMWARE_COPY_CHECKED";
    public static final String EXTRA_FIRMWARE_COPY_CHECK_RESULT = "EXTRA_FIRMWARE_COPY_CHECK_RESULT";
    public static final int EXTRA_FIRMWARE_COPY_AVAILABLE = 0;
    public static final int EXTRA_FIRMWARE_COPY_NO_SPACE = 1;
    public static final int EXTRA_FIRMWARE_COPY_CHECK_FAIL = 2;

    public static final String CMD_COPY_FIRMWARE_ON_CAMERA = "CMD_COPY_FIRMWARE_ON_CAMERA";
    /**
     * Both extras are read from whichever command intent is pending. The buffer replaces the raw
     * resource as the copy source, and the name replaces the resource field name in the version
     * check.
     */
    public static final String EXTRA_EMBEDDED_FIRMWARE_BUFFER = "EXTRA_EMBEDDED_FIRMWARE_BUFFER";
    public static final String EXTRA_EMBEDDED_FIRMWARE_NAME = "EXTRA_EMBEDDED_FIRMWARE_NAME";
    public static final String EVENT_FIRMWARE_COPY_START = "EVENT_FIRMWARE_COPY_START";
    public static final String EVENT_FIRMWARE_COPY_PROGRESS = "EVENT_FIRMWARE_COPY_PROGRESS";
    public static final String EXTRA_PROGRESS_PERCENT = "EXTRA_PROGRESS_PERCENT";
    public static final String EVENT_FIRMWARE_COPY_COMPLETE = "EVENT_FIRMWARE_COPY_COMPLETE";
    public static final String EVENT_FIRMWARE_COPY_FAIL = "EVENT_FIRMWARE_COPY_FAIL";

    /**
     * A flash broadcasts start, and broadcasts fail with EXTRA_ERROR_CODE only when the camera
     * reports an error.
     */
    public static final String CMD_FLASH_FIRMWARE = "CMD_FLASH_FIRMWARE";
    public static final String EVENT_FIRMWARE_FLASH_START = "EVENT_FIRMWARE_FLASH_START";
    public static final String EVENT_FIRMWARE_FLASH_FAIL = "EVENT_FIRMWARE_FLASH_FAIL";
    public static final String EXTRA_ERROR_CODE = "EXTRA_ERROR_CODE";

    /**
     * Every put writes to the partial name, and only the move in finalizeFirmwareCopy writes the
     * final name, so an interrupted transfer doesn't land at the final path.
     */
    private static final String FIRMWARE_FILENAME = "/DXOSYS_A.BIN";
    private static final String PARTIAL_FIRMWARE_FILENAME = "/FW.PART";

    /**
     * Compared with the camera's remaining SD size in KB, so the threshold is 204800 KB.
     */
    private static final int FIRMWARE_MIN_FREE_SIZE_KB = 200 * 1024;

    /**
     * The first field in R.raw whose name starts with this prefix is taken as the embedded
     * firmware. For the version check, that name must also match the pattern in
     * fromAPKFilenameString.
     */
    private static final String EMBEDDED_FIRMWARE_PREFIX = "dxosys_";

    /**
     * The camera helpers below call getService on this connector, so they need the binding made
     * for the current command, which lasts until onDestroy unbinds it.
     */
    private final ServiceConnector<CameraService> mCameraServiceConnector =
            new ServiceConnector<>(CameraService.class);

    /**
     * A non-null value marks a command in progress, so later starts are dropped. It is cleared
     * only in onDestroy, so each instance runs at most one command.
     */
    private Intent mPendingIntent;
    /**
     * Created in onCreate but acquired only when the first packet of a copy is sent, and released
     * in onDestroy.
     */
    private PowerManager.WakeLock mWakeLock;

    /**
     * Allocated on the first packet and reused; each read overwrites the bytes of the packet sent
     * before it.
     */
    private byte[] mPacketBuffer;
    /**
     * The copy source stays open from openFirmwareStream until onDestroy. mApkSize is its
     * available() count when opened, which the start flag and the progress percentage rely on.
     */
    private InputStream mFirmwareStream;
    private int mApkSize;
    /**
     * The last percentage broadcast, so a progress broadcast goes out only when the integer value
     * changes.
     */
    private int mCopyProgressPercent;

    @Override
    public IBinder onBind(Intent intent) {
        return null; // no binder (we use onStartCommand interface instead)
    }

    @Override
    public void onCreate() {
        AppLog.debug("Creating %s", FirmwareUpdateService.class.getSimpleName());
        super.onCreate();
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen is off during a transfer.
        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "FirmwareUpdateServiceWakeLock");
        // Registration lets connection and put-file events drive the copy; onDestroy unregisters
        // first so no handler runs during teardown.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        AppLog.debug("Destroying %s", FirmwareUpdateService.class.getSimpleName());
        EventBus.getDefault().unregister(this);
        mPendingIntent = null;
        // The isHeld check matters because releasing a wake lock that isn't held throws, and check
        // or flash commands never acquire it.
        closeFirmwareStream();
        mCameraServiceConnector.unbind();
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.log("Starting " + FirmwareUpdateService.class.getSimpleName() + " with command " + intent.getAction());

        if (mPendingIntent != null) {
            // a command is already ongoing: ignore the new one
            return START_NOT_STICKY;
        }
        mPendingIntent = intent;

        // Only the update check finishes synchronously. The other branches bind the camera service
        // and continue in callbacks.
        switch (intent.getAction()) {
            case CMD_CHECK_FIRMWARE_UPDATE:
                String cameraFirmwareVersion = intent.getStringExtra(EXTRA_FIRMWARE_VERSION);
                checkFirmwareUpdate(cameraFirmwareVersion);
                break;
            case CMD_CHECK_FIRMWARE_COPY:
                checkFirmwareCopy();
                break;
            case CMD_COPY_FIRMWARE_ON_CAMERA:
                copyFirmwareOnCamera();
                break;
            case CMD_FLASH_FIRMWARE:
                flashFirmware();
                break;
            default:
                throw new IllegalArgumentException("Invalid action: " + intent.getAction());
        }
        // START_NOT_STICKY tells the system not to recreate the service if it is killed.
        return START_NOT_STICKY;
    }

    @Subscribe
    public void onEvent(DeviceConnectionStateEvent event) {
        // Any disconnection stops the service in the middle of a command. After a successful
        // flash, which broadcasts nothing and doesn't stop, this is what ends the service.
        if (!event.isConnected()) {
            stopSelf();
        }
    }

    @Subscribe
    public void onEvent(PutFilePacketAckEvent event) {
        // Progress is computed from the bytes already consumed before the next read. Because each
        // ack triggers exactly one new packet, at most one packet waits for an ack at a time.
        updateFirmwareCopyingProgress();
        postFirmwarePacket();
    }

    @Subscribe
    public void onEvent(PutFileEndedEvent event) {
        // The camera reports the outcome of the whole put. Success renames the partial file and
        // flashes; failure deletes the partial file.
        if (event.getSucceeded()) {
            finalizeFirmwareCopy();
        } else {
            failFirmwareCopy();
        }
    }

    /*****************************************************************************
     * Firmware Update Check
     *****************************************************************************/

    private void checkFirmwareUpdate(String cameraFirmwareVersion) {
        Intent resultIntent = new Intent(EVENT_FIRMWARE_UPDATE_CHECKED);
        // Example: camera "1.2.3 (abc)" against embedded dxosys_1_2_4_abc gives compareTo +1, so
        // compareFirmwareVersion returns false and an update is reported.
        if (!compareFirmwareVersion(cameraFirmwareVersion)) { // embedded is newer
            resultIntent.putExtra(EXTRA_FIRMWARE_UPDATE_CHECK_RESULT, EXTRA_FIRMWARE_UPDATE_AVAILABLE);
        } else { // older or equal
            resultIntent.putExtra(EXTRA_FIRMWARE_UPDATE_CHECK_RESULT, EXTRA_FIRMWARE_UPDATE_UP_TO_DATE);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
        // Stops right after the broadcast because no camera call is involved.
        stopSelf();
    }

    private void checkFirmwareCopy() {
        // The lambda runs once the camera service is bound; Unit.INSTANCE satisfies the Kotlin
        // function type the connector expects.
        mCameraServiceConnector.bind(this, null, true, cameraService -> {
            initializeFirmwareCopyCheck();
            return Unit.INSTANCE;
        });
    }

    /*****************************************************************************
     * Firmware Update Copy
     *****************************************************************************/

    private void copyFirmwareOnCamera() {
        mCameraServiceConnector.bind(this, null, true, cameraService -> {
            initializeFirmwareCopy();
            return Unit.INSTANCE;
        });
    }

    /*****************************************************************************
     * Firmware Update Flash
     *****************************************************************************/

    private void flashFirmware() {
        mCameraServiceConnector.bind(this, null, true, cameraService -> {
            startFirmwareFlash();
            return Unit.INSTANCE;
        });
    }

    /*****************************************************************************
     * Internal methods
     *****************************************************************************/

    /**
     * Compare the embedded firmware APK package version string (obtained via the file name)
     * to the camera firmware version string (obtained through the camera API).
     * Returns false only when the embedded firmware is newer than the camera one.
     *
     * APK package version string format: dxosys_major_minor_patch_sha1[_dirty]
     * Camera version string format: major.minor.patch (sha1)[ dirty]
     */
    private boolean compareFirmwareVersion(String cameraFirmwareVersionString) {

        if (cameraFirmwareVersionString == null || cameraFirmwareVersionString.isEmpty()) {
            // camera version unknown
            return true;
        }

        String embeddedFirmwareVersionString = getEmbeddedFirmwareName();
        if (embeddedFirmwareVersionString == null) {
            // no embedded firmware
            return true;
        }

        FirmwareVersion embeddedVersion = FirmwareVersion.fromAPKFilenameString(embeddedFirmwareVersionString);
        FirmwareVersion cameraVersion = FirmwareVersion.fromCameraStatusString(cameraFirmwareVersionString);

        // A result of 0 or less means up to date. An unparsable embedded name gives an
        // uninitialised receiver, whose compareTo is always 0, so it counts as up to date. An
        // unparsable camera string with a parsed embedded name always yields +1, so an update is
        // reported.
        return embeddedVersion.compareTo(cameraVersion) <= 0;
    }

    private void initializeFirmwareCopyCheck() {

        getCameraService().requestCameraStatus(new RequestCompletionHandler() {
            @Override
            public void onSuccess() {
                CameraStatus cameraStatus = getCameraService().getCameraStatus();
                Intent resultIntent = new Intent(EVENT_FIRMWARE_COPY_CHECKED);
                // Example: a camera reporting 150000 KB free is below 204800 KB, so NO_SPACE is
                // sent.
                if (cameraStatus.getSdCardRemainingSizeKb() < FIRMWARE_MIN_FREE_SIZE_KB) {
                    resultIntent.putExtra(EXTRA_FIRMWARE_COPY_CHECK_RESULT, EXTRA_FIRMWARE_COPY_NO_SPACE);
                } else {
                    resultIntent.putExtra(EXTRA_FIRMWARE_COPY_CHECK_RESULT, EXTRA_FIRMWARE_COPY_AVAILABLE);
                }
                LocalBroadcastManager.getInstance(FirmwareUpdateService.this).sendBroadcast(resultIntent);
                // Both outcomes broadcast and stop, which ends the check.
                stopSelf();
            }

            @Override
            public void onError(int error) {
                Intent resultIntent = new Intent(EVENT_FIRMWARE_COPY_CHECKED);
                resultIntent.putExtra(EXTRA_FIRMWARE_COPY_CHECK_RESULT, EXTRA_FIRMWARE_COPY_CHECK_FAIL);
                LocalBroadcastManager.getInstance(FirmwareUpdateService.this).sendBroadcast(resultIntent);
                stopSelf();
            }
        });
    }

    private void initializeFirmwareCopy() {

        // Start is broadcast before the stream opens, so listeners receive start even when fail
        // follows at once.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(EVENT_FIRMWARE_COPY_START));

        // This fails when a stream is already open, when there is neither a buffer extra nor a
        // prefixed raw resource, or when opening throws.
        if (!openFirmwareStream()) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(EVENT_FIRMWARE_COPY_FAIL));
            stopSelf();
            return;
        }

        // Deletes any partial file left by an earlier attempt; no completion is awaited before the
        // put below.
        getCameraService().removeFile(PARTIAL_FIRMWARE_FILENAME);

        // Declares the target, offset 0 and total size. Packets flow only after the camera accepts
        // it in onSuccess.
        getCameraService().putFile(PARTIAL_FIRMWARE_FILENAME, 0L, mApkSize, new RequestCompletionHandler() {
            @Override
            public void onSuccess() {
                startFirmwareCopy();
            }

            @Override
            public void onError(int error) {
                LocalBroadcastManager.getInstance(FirmwareUpdateService.this).sendBroadcast(new Intent(EVENT_FIRMWARE_COPY_FAIL));
                stopSelf();
            }
        });
    }

    private void startFirmwareCopy() {
        // Acquired with no timeout, so it stays held until onDestroy. Shooting is disabled for the
        // transfer and re-enabled in both finalizeFirmwareCopy and failFirmwareCopy.
        mWakeLock.acquire();
        mCopyProgressPercent = 0;
        getCameraService().setShootingEnabled(false);
        // Sends the first packet; every later one is sent from the PutFilePacketAckEvent handler.
        postFirmwarePacket();
    }

    private void postFirmwarePacket() {
        // Without a connected communication service or endpoint, this returns without sending
        // anything.
        if (!isCommunicationServiceConnected()) return;
        CommunicationEndpoint endpoint = getCommunicationService().getEndpoint();
        if (endpoint == null || getCommunicationService().getState() != DeviceConnectionState.CONNECTED)
            return;

        if (mPacketBuffer == null) {
            mPacketBuffer = new byte[65504]; // 64K - 32B
        }

        try {
            // Start is detected before the read (nothing consumed yet) and end after it (nothing
            // left). This relies on available() reporting the exact remaining byte count.
            boolean start = mFirmwareStream.available() == mApkSize;
            // A read returns up to 65504 bytes. Example: with full reads, a 150000-byte image goes
            // out as 65504, 65504 and 18992 bytes; the first packet carries START_OF_FILE and the
            // last END_OF_FILE.
            int packetSize = mFirmwareStream.read(mPacketBuffer);
            // A read of -1 at end of stream sends nothing. A file that fits in one packet gets
            // both flags.
            if (packetSize > 0) {
                boolean end = mFirmwareStream.available() == 0;
                EnumSet<FilePacketFlags> flags = EnumSet.noneOf(FilePacketFlags.class);
                if (start) {
                    flags.add(FilePacketFlags.START_OF_FILE);
                }
                if (end) {
                    flags.add(FilePacketFlags.END_OF_FILE);
                }
                endpoint.sendFilePacket(mPacketBuffer, 0, packetSize, flags);
            }
        } catch (IOException e) {
            // Wraps IO errors as unchecked exceptions, which propagate out of the event handler or
            // bind callback.
            throw new RuntimeException(e.getMessage());
        }
    }

    private void updateFirmwareCopyingProgress() {
        try {
            // The 100L makes the multiplication long; in int it would overflow for images above
            // about 21 million bytes. Example: 150000 bytes with 84496 still available gives 65504
            // * 100 / 150000 = 43.
            int progress = (int) ((mApkSize - mFirmwareStream.available()) * 100L / mApkSize);
            if (progress != mCopyProgressPercent) {
                mCopyProgressPercent = progress;
                Intent progressIntent = new Intent(EVENT_FIRMWARE_COPY_PROGRESS);
                progressIntent.putExtra(EXTRA_PROGRESS_PERCENT, progress);
                LocalBroadcastManager.getInstance(FirmwareUpdateService.this).sendBroadcast(progressIntent);
            }
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    private void finalizeFirmwareCopy() {

        // Clears any old final file before renaming the partial one onto it. Shooting is
        // re-enabled as soon as the transfer ends, before the move completes.
        getCameraService().removeFile(FIRMWARE_FILENAME);
        getCameraService().setShootingEnabled(true);

        getCameraService().moveFile(PARTIAL_FIRMWARE_FILENAME, FIRMWARE_FILENAME, new RequestCompletionHandler() {
            @Override
            public void onSuccess() {
                LocalBroadcastManager.getInstance(FirmwareUpdateService.this).sendBroadcast(new Intent(EVENT_FIRMWARE_COPY_COMPLETE));
                // A successful copy goes straight into flashing, with no further command needed.
                startFirmwareFlash();
            }

            @Override
            public void onError(int error) {
                LocalBroadcastManager.getInstance(FirmwareUpdateService.this).sendBroadcast(new Intent(EVENT_FIRMWARE_COPY_FAIL));
                stopSelf();
            }
        });
    }

    private void failFirmwareCopy() {

        // Same cleanup as finalizeFirmwareCopy, except that the partial file is dropped instead of
        // renamed.
        getCameraService().removeFile(PARTIAL_FIRMWARE_FILENAME);
        getCameraService().setShootingEnabled(true);

        LocalBroadcastManager.getInstance(FirmwareUpdateService.this).sendBroadcast(new Intent(EVENT_FIRMWARE_COPY_FAIL));
        stopSelf();
    }

    private void startFirmwareFlash() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(EVENT_FIRMWARE_FLASH_START));
        // Only the error path broadcasts and stops; on success the service waits for a
        // disconnection event.
        getCameraService().flashFirmware(new RequestCompletionHandler() {
            @Override
            public void onSuccess() {
                // no broadcast on success
            }

            @Override
            public void onError(int error) {
                Intent failureIntent = new Intent(EVENT_FIRMWARE_FLASH_FAIL);
                failureIntent.putExtra(EXTRA_ERROR_CODE, error);
                LocalBroadcastManager.getInstance(FirmwareUpdateService.this).sendBroadcast(failureIntent);
                stopSelf();
            }
        });
    }

    private Field getEmbeddedFirmwareField() {
        // Reflects over the public fields of R.raw and returns the first name with the prefix, or
        // null when none match.
        for (Field field : R.raw.class.getFields()) {
            if (field.getName().startsWith(EMBEDDED_FIRMWARE_PREFIX)) {
                return field;
            }
        }
        return null;
    }

    private String getEmbeddedFirmwareName() {
        // An explicit name extra takes precedence over the resource field name; either way it must
        // match the APK pattern to be parsed.
        if (mPendingIntent != null && mPendingIntent.hasExtra(EXTRA_EMBEDDED_FIRMWARE_NAME)) {
            return mPendingIntent.getStringExtra(EXTRA_EMBEDDED_FIRMWARE_NAME);
        }

        Field embeddedFirmwareField = getEmbeddedFirmwareField();
        if (embeddedFirmwareField != null) {
            return embeddedFirmwareField.getName();
        } else {
            return null;
        }
    }

    private boolean openFirmwareStream() {
        // Refuses to open a second stream, which makes initializeFirmwareCopy report failure.
        if (mFirmwareStream != null) {
            return false;
        }

        try {
            if (mPendingIntent != null && mPendingIntent.hasExtra(EXTRA_EMBEDDED_FIRMWARE_BUFFER)) {
                byte[] embeddedFirmwareBuffer = mPendingIntent.getByteArrayExtra(EXTRA_EMBEDDED_FIRMWARE_BUFFER);
                mFirmwareStream = new ByteArrayInputStream(embeddedFirmwareBuffer);
                // For a byte array stream, available() is the full array length.
                mApkSize = mFirmwareStream.available();
                return true;
            } else {
                Field embeddedFirmwareField = getEmbeddedFirmwareField();
                if (embeddedFirmwareField != null) {
                    // getInt(null) reads the static resource id held by the R.raw field.
                    mFirmwareStream = getResources().openRawResource(embeddedFirmwareField.getInt(null));
                    mApkSize = mFirmwareStream.available();
                    return true;
                }
            }
        } catch (IOException | IllegalAccessException e) {
            AppLog.log(e);
        }

        return false;
    }

    private boolean closeFirmwareStream() {
        // Returns false when nothing is open; onDestroy ignores the result.
        if (mFirmwareStream == null) {
            return false;
        }
        try {
            mFirmwareStream.close();
            mFirmwareStream = null;
            return true;
        } catch (IOException e) {
            AppLog.log(e);
            return false;
        }
    }

    /**
     * Ordered by major, minor and patch, then sha1 and dirty. A failed parse yields an
     * uninitialised instance with zero numbers and a null sha1.
     */
    private static class FirmwareVersion implements Comparable<FirmwareVersion> {
        int mMajor;
        int mMinor;
        int mPatch;
        String mSha1;
        boolean mDirty;
        boolean mInitialised = false;

        private FirmwareVersion() {
        }

        private FirmwareVersion(int major, int minor, int patch, String sha1, boolean dirty) {
            mInitialised = true;
            mMajor = major;
            mMinor = minor;
            mPatch = patch;
            mSha1 = sha1;
            mDirty = dirty;
        }

        @Override
        public int compareTo(FirmwareVersion other) {
            // Only the receiver is checked. An initialised receiver compared with an uninitialised
            // argument compares numbers against zeros, and equals(null) is false, so it returns +1
            // either way.
            if (!mInitialised) return 0;

            if (mMajor > other.mMajor) return +1;
            if (mMajor < other.mMajor) return -1;

            if (mMinor > other.mMinor) return +1;
            if (mMinor < other.mMinor) return -1;

            if (mPatch > other.mPatch) return +1;
            if (mPatch < other.mPatch) return -1;

            // Any sha1 difference makes the receiver count as newer, whichever of the two versions
            // is the receiver.
            if (!mSha1.equals(other.mSha1)) return +1;

            // When the sha1 values are equal, a dirty build ranks above a clean one.
            if (mDirty && !other.mDirty) return +1;
            if (!mDirty && other.mDirty) return -1;

            return 0;
        }

        static FirmwareVersion fromCameraStatusString(String cameraFirmwareVersionString) {
            // Matches, for example, "1.4.2 (a1b2c3)" or "1.4.2 (a1b2c3) dirty"; the sha1 part
            // accepts only lowercase letters and digits.
            String pattern = "^(\\d+)\\.(\\d+)\\.(\\d+) \\(([a-z0-9]+)\\)((?: dirty)?)$";
            return fromPattern(cameraFirmwareVersionString, pattern);
        }

        static FirmwareVersion fromAPKFilenameString(String embeddedFirmwareVersionString) {
            // Matches, for example, "dxosys_1_4_2_a1b2c3_dirty", with the same prefix as
            // EMBEDDED_FIRMWARE_PREFIX.
            String pattern = "^dxosys_(\\d+)_(\\d+)_(\\d+)_([a-z0-9]+)((?:_dirty)?)$";
            return fromPattern(embeddedFirmwareVersionString, pattern);
        }

        static FirmwareVersion fromPattern(String versionString, String pattern) {
            // Compiles the pattern on each call. A non-matching string returns an uninitialised
            // instance rather than null, but a digit run too large for an int makes parseInt
            // throw.
            Pattern r = Pattern.compile(pattern);
            Matcher m = r.matcher(versionString);
            if (m.matches()) {
                return new FirmwareVersion(
                        Integer.parseInt(m.group(1)), // major
                        Integer.parseInt(m.group(2)), // minor
                        Integer.parseInt(m.group(3)), // patch
                        m.group(4), // sha1
                        m.group(5).contains("dirty")
                );
            } else {
                return new FirmwareVersion();
            }
        }
    }

    private boolean isCommunicationServiceConnected() {
        // Goes through the connector's current service, so it is valid only after the bind
        // callback has run.
        return mCameraServiceConnector.getService().getCommunicationService() != null;
    }

    private CommunicationService getCommunicationService() {
        return mCameraServiceConnector.getService().getCommunicationService();
    }

    private CameraService getCameraService() {
        return mCameraServiceConnector.getService();
    }
}
