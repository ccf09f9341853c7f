/*
 * A bound and self-starting Android service that keeps a mirror of a connected camera's state and
 * turns method calls into camera requests. Incoming JSON arrives as JsonPacketEvents on the
 * default EventBus, is reassembled, and goes to a RequestAdaptor whose reception handlers write
 * this service's state properties. Each property setter republishes its value as a sticky event,
 * so late subscribers still get the latest state. Outgoing calls build a Request, wrap the
 * caller's handler, and send on the main thread. The adaptor exists only between a connected and a
 * disconnected DeviceConnectionStateEvent, and teardown clears the sticky events.
 */
package com.mivelia.infrastructure.camera

import timber.log.Timber

import android.app.Service
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Binder
import android.os.IBinder
import android.os.PowerManager
import android.telephony.TelephonyManager
import android.view.Display
import android.view.Surface
import android.view.WindowManager

import com.mivelia.infrastructure.camera.handlers.CameraReceptionHandler
import com.mivelia.infrastructure.camera.handlers.CameraSettingReceptionHandler
import com.mivelia.infrastructure.camera.handlers.CaptureReceptionHandler
import com.mivelia.infrastructure.camera.handlers.SdcardReceptionHandler
import com.mivelia.infrastructure.communication.CommunicationService
import com.mivelia.infrastructure.communication.DeviceConnectionMode
import com.mivelia.infrastructure.communication.DeviceConnectionState
import com.mivelia.infrastructure.communication.DeviceConnectionStateEvent
import com.mivelia.infrastructure.communication.JsonPacketEvent
import com.mivelia.infrastructure.generated.request.Aperture
import com.mivelia.infrastructure.generated.request.CameraInfos
import com.mivelia.infrastructure.generated.request.CameraMode
import com.mivelia.infrastructure.generated.request.CameraOrientation
import com.mivelia.infrastructure.generated.request.CameraRequestFactory
import com.mivelia.infrastructure.generated.request.CameraStatus
import com.mivelia.infrastructure.generated.request.CaptureMode
import com.mivelia.infrastructure.generated.request.CaptureParameters
import com.mivelia.infrastructure.generated.request.CaptureRequestFactory
import com.mivelia.infrastructure.generated.request.CaptureState
import com.mivelia.infrastructure.generated.request.CaptureStatus
import com.mivelia.infrastructure.generated.request.CurrentFrequency
import com.mivelia.infrastructure.generated.request.ExposureTime
import com.mivelia.infrastructure.generated.request.FaceDetectionStatus
import com.mivelia.infrastructure.generated.request.FlashMode
import com.mivelia.infrastructure.generated.request.FocusMode
import com.mivelia.infrastructure.generated.request.FocusState
import com.mivelia.infrastructure.generated.request.FocusStatus
import com.mivelia.infrastructure.generated.request.GpsData
import com.mivelia.infrastructure.generated.request.Iso
import com.mivelia.infrastructure.generated.request.LightingIntensity
import com.mivelia.infrastructure.generated.request.Metering
import com.mivelia.infrastructure.generated.request.PhotoFormat
import com.mivelia.infrastructure.generated.request.Request
import com.mivelia.infrastructure.generated.request.RequestAdaptor
import com.mivelia.infrastructure.generated.request.RequestCompletionHandler
import com.mivelia.infrastructure.generated.request.RequestQueueStateHandler
import com.mivelia.infrastructure.generated.request.RequestTransmissionHandler
import com.mivelia.infrastructure.generated.request.Roi
import com.mivelia.infrastructure.generated.request.SdcardRequestFactory
import com.mivelia.infrastructure.generated.request.SettingRequestFactory
import com.mivelia.infrastructure.generated.request.StillDriveMode
import com.mivelia.infrastructure.generated.request.TimelapseBulbRampingMode
import com.mivelia.infrastructure.generated.request.TimelapseExportMode
import com.mivelia.infrastructure.generated.request.TimelapseRecordingStatus
import com.mivelia.infrastructure.generated.request.TimelapseStatus
import com.mivelia.infrastructure.generated.request.VideoRecordingStatus
import com.mivelia.infrastructure.generated.request.WhiteBalanceMode
import com.mivelia.infrastructure.generated.request.WifiMode
import com.mivelia.infrastructure.generated.transport.JsonPacketFlags
import com.mivelia.infrastructure.utils.ServiceConnector
import com.mivelia.infrastructure.utils.getCurrentFrequency
import com.mivelia.infrastructure.utils.mainHandler
import com.mivelia.infrastructure.utils.mainThread

import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Clients bind to get this instance directly. While the request queue has pending work it also
 * starts itself, so it keeps running without bindings. It stops itself once the queue drains.
 */
class CameraService : Service() {
    companion object {
        /**
         * When true, initRequestAdaptor queues a fixed batch of setup requests right after
         * creating the adaptor; when false, the adaptor is created with no requests queued.
         */
        private var INIT_SETTINGS_AT_CONNECTION = true
        /**
         * When true, onDestroy detaches the queue handler and sends an idle request to a
         * still-connected camera before tearing down the adaptor.
         */
        private var GO_TO_IDLE_ON_BACKGROUND = true

        /**
         * The defaults below are what the public getters return while no sticky event of the
         * matching type is on the bus, for example before the first report or after a disconnect.
         */
        private val defaultCameraInfos = CameraInfos("", "")
        private val defaultCameraStatus = CameraStatus(50, CameraOrientation.UNKNOWN, false,
                false, false, 0)
        val defaultCaptureParameters = CaptureParameters(Aperture.F_1_8, 0, ExposureTime.EXP_1_100,
                Float.NaN, false, false, Iso.ISO_100)
        val defaultCaptureStatus = CaptureStatus(CaptureState.IDLE, 0, 0)
        val defaultFaceDetectionStatus = FaceDetectionStatus(arrayListOf())
        val defaultFocusStatus = FocusStatus(FocusState.NONE, Roi.ZERO)
        val defaultTimelapseRecordingStatus = TimelapseRecordingStatus(false, 0, 0, 0, 0,
                0, 0, 0)
        val defaultTimelapseStatus = TimelapseStatus(0, 0, 0, 0,
                0, false, false, false, false)
        private val defaultVideoRecordingStatus = VideoRecordingStatus(false, 0)
    }

    // CommandQueueState event
    class CommandQueueStateEvent(val isBusy: Boolean)

    // Custom completion handler
    class CustomCompletionHandler(private val userCompletionHandler: RequestCompletionHandler?) : RequestCompletionHandler() {
        /**
         * Carries the caller's handler, which may be null, so the subscriber in the service can
         * invoke it later.
         */
        class SuccessEvent(val userCompletionHandler: RequestCompletionHandler?)
        /**
         * The error code is carried unchanged to both the log line and the caller's handler.
         */
        class ErrorEvent(val errorCode: Int, val userCompletionHandler: RequestCompletionHandler?)

        /**
         * Nothing is called directly here; the post reaches the caller only if CameraService is
         * registered on the default bus, which is only between the CommunicationService bind and
         * unbind callbacks.
         */
        override fun onSuccess() {
            EventBus.getDefault().post(SuccessEvent(userCompletionHandler))
        }

        /**
         * Same hand-off as onSuccess; with no registered subscriber the error never reaches the
         * caller's handler.
         */
        override fun onError(errorCode: Int) {
            EventBus.getDefault().post(ErrorEvent(errorCode, userCompletionHandler))
        }
    }

    // CameraOrientation event
    class CameraOrientationEvent(val isUpsideDown: Boolean)

    // Private members
    // Binder handing out this service instance
    private val binder: IBinder = object : Binder(), ServiceConnector.Binder<CameraService> {
        /**
         * The binder hands out the service object itself rather than a remote interface, so
         * ServiceConnector clients call these methods directly.
         */
        override fun getService(): CameraService = this@CameraService
    }
    /**
     * Bound in onCreate and unbound in onDestroy; its service may be null, so every use below goes
     * through a safe call.
     */
    private val communicationServiceConnector: ServiceConnector<CommunicationService> = ServiceConnector(CommunicationService::class.java)
    /**
     * Holds the text of a multi-packet JSON message between its JSON_START and JSON_END packets;
     * null whenever no message is being assembled.
     */
    private var jsonBuilder: StringBuilder? = null
    /**
     * Non-null only between a connected event and teardown; requests made while it is null are not
     * sent.
     */
    private var requestAdaptor: RequestAdaptor? = null
    /**
     * Partial wake lock created in onCreate, acquired when the request queue becomes busy and
     * released when it becomes empty.
     */
    private var wakeLock: PowerManager.WakeLock? = null

    // Public access
    val communicationService: CommunicationService? get() = communicationServiceConnector.service

    // Internal write-only properties
    internal var cameraInfos: CameraInfos = defaultCameraInfos
        set(value) {
            // The second clause forces a post when no sticky event exists yet. After a disconnect
            // has cleared the bus, a report equal to the stored value is still published instead
            // of being swallowed by the equality check.
            if (value != field || !isCameraInfosInitialized) {
                field = value
                EventBus.getDefault().postSticky(CameraInfosEvent(value))
            }
        }

    /**
     * Unlike the public properties below, the getter is not overridden. Reads return the last
     * stored value even after teardown removes the sticky event.
     */
    internal var focusStatus: FocusStatus = defaultFocusStatus
        set(value) {
            if (value != field || !isFocusStatusInitialized) {
                field = value
                EventBus.getDefault().postSticky(FocusStatusEvent(value))
            }
        }

    /**
     * Same rule as focusStatus: the setter posts on change or when no sticky event exists, and
     * reads return the raw field.
     */
    internal var faceDetectionStatus: FaceDetectionStatus = defaultFaceDetectionStatus
        set(value) {
            if (value != field || !isFaceDetectionStatusInitialized) {
                field = value
                EventBus.getDefault().postSticky(FaceDetectionStatusEvent(value))
            }
        }

    // Internal properties
    var videoRecordingStatus: VideoRecordingStatus = defaultVideoRecordingStatus
        get() = if (isVideoRecordingStatusInitialized) field else defaultVideoRecordingStatus
        /**
         * The getter falls back to the default while no sticky event exists. After teardown,
         * readers therefore see defaults even though the field still holds the old value.
         */
        internal set(value) {
            if (value != field || !isVideoRecordingStatusInitialized) {
                field = value
                EventBus.getDefault().postSticky(VideoRecordingStatusEvent(value))
            }
        }

    var cameraStatus: CameraStatus = defaultCameraStatus
        get() = if (isCameraStatusInitialized) field else defaultCameraStatus
        internal set(value) {
            // Both the change test and the orientation comparison must run before the field is
            // overwritten, or the old orientation would be lost.
            val isDifferent = value != field
            if (isDifferent || !isCameraStatusInitialized) {
                // Example: the stored orientation is UNKNOWN and a status with LANDSCAPE_INVERSE
                // arrives. orientationChanged is then true, so the orientation handler runs and
                // isCameraUpsideDown becomes true.
                val orientationChanged = field.cameraOrientation != value.cameraOrientation
                field = value
                EventBus.getDefault().postSticky(CameraStatusEvent(value))

                // Reads through the getter, which now returns the new field because the sticky
                // event was just posted. A status whose orientation equals the stored one produces
                // no CameraOrientationEvent.
                if (orientationChanged) handleCameraOrientationChanged(cameraStatus.cameraOrientation)
            }
        }

    /**
     * Posts CaptureParametersEvent on change, or on the first value after the bus has no such
     * sticky event; reads fall back to defaultCaptureParameters otherwise.
     */
    var captureParameters: CaptureParameters = defaultCaptureParameters
        get() = if (isCaptureParametersInitialized) field else defaultCaptureParameters
        internal set(value) {
            if (value != field || !isCaptureParametersInitialized) {
                field = value
                EventBus.getDefault().postSticky(CaptureParametersEvent(value))
            }
        }

    /**
     * Same pattern for capture status: publish on change or on first report, and read the default
     * while uninitialized.
     */
    var captureStatus: CaptureStatus = defaultCaptureStatus
        get() = if (isCaptureStatusInitialized) field else defaultCaptureStatus
        internal set(value) {
            if (value != field || !isCaptureStatusInitialized) {
                field = value
                EventBus.getDefault().postSticky(CaptureStatusEvent(value))
            }
        }

    /**
     * Same pattern for time-lapse recording status, published as TimelapseRecordingStatusEvent.
     */
    var timelapseRecordingStatus: TimelapseRecordingStatus = defaultTimelapseRecordingStatus
        get() = if (isTimelapseRecordingStatusInitialized) field else defaultTimelapseRecordingStatus
        internal set(value) {
            if (value != field || !isTimelapseRecordingStatusInitialized) {
                field = value
                EventBus.getDefault().postSticky(TimelapseRecordingStatusEvent(value))
            }
        }

    /**
     * Same pattern for time-lapse status, published as TimelapseStatusEvent.
     */
    var timelapseStatus: TimelapseStatus = defaultTimelapseStatus
        get() = if (isTimelapseStatusInitialized) field else defaultTimelapseStatus
        internal set(value) {
            if (value != field || !isTimelapseStatusInitialized) {
                field = value
                EventBus.getDefault().postSticky(TimelapseStatusEvent(value))
            }
        }

    /**
     * Replaced with a fresh CameraSettings on teardown; only this class can reassign the
     * reference.
     */
    var cameraSettings: CameraSettings = CameraSettings()
        private set

    /**
     * Derived by handleCameraOrientationChanged and reset to false on teardown.
     */
    var isCameraUpsideDown: Boolean = false
        private set

    // Sticky event presence checks
    private val isCameraInfosInitialized: Boolean
        get() {
            // A value counts as initialized exactly when its sticky event is on the default bus.
            // Teardown removes these events, which makes every getter fall back to its default and
            // makes the next setter call post even if the value is unchanged.
            val cameraInfos = EventBus.getDefault().getStickyEvent(CameraInfosEvent::class.java)
            return cameraInfos != null
        }

    private val isFocusStatusInitialized: Boolean
        get() {
            val focusStatus = EventBus.getDefault().getStickyEvent(FocusStatusEvent::class.java)
            return focusStatus != null
        }

    private val isFaceDetectionStatusInitialized: Boolean
        get() {
            val faceDetectionStatus = EventBus.getDefault().getStickyEvent(FaceDetectionStatusEvent::class.java)
            return faceDetectionStatus != null
        }

    private val isVideoRecordingStatusInitialized: Boolean
        get() {
            val videoRecordingStatus = EventBus.getDefault().getStickyEvent(VideoRecordingStatusEvent::class.java)
            return videoRecordingStatus != null
        }

    private val isCameraStatusInitialized: Boolean
        get() {
            val cameraStatus = EventBus.getDefault().getStickyEvent(CameraStatusEvent::class.java)
            return cameraStatus != null
        }

    private val isCaptureParametersInitialized: Boolean
        get() {
            val captureParameters = EventBus.getDefault().getStickyEvent(CaptureParametersEvent::class.java)
            return captureParameters != null
        }

    private val isCaptureStatusInitialized: Boolean
        get() {
            val captureStatus = EventBus.getDefault().getStickyEvent(CaptureStatusEvent::class.java)
            return captureStatus != null
        }

    private val isTimelapseRecordingStatusInitialized: Boolean
        get() {
            val timelapseRecordingStatus = EventBus.getDefault().getStickyEvent(TimelapseRecordingStatusEvent::class.java)
            return timelapseRecordingStatus != null
        }

    private val isTimelapseStatusInitialized: Boolean
        get() {
            val timelapseStatus = EventBus.getDefault().getStickyEvent(TimelapseStatusEvent::class.java)
            return timelapseStatus != null
        }

    // Lifecycle
    override fun onCreate() {
        Timber.d("Creating CameraService")
        super.onCreate()

        // The wake lock is only created here; QueueStateHandler acquires and releases it.
        val powerManager = this.getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CameraServiceWakeLock")

        // Registration waits for the bind callback, so events arrive only once
        // communicationService can be used. Registering also delivers the current sticky
        // DeviceConnectionStateEvent at once, which may create the adaptor immediately.
        communicationServiceConnector.bind(this) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        Timber.d("Destroying CameraService")

        if (GO_TO_IDLE_ON_BACKGROUND) {
            // The handler is detached first so the idle request sent next cannot reach
            // QueueStateHandler, which would start or stop this service while it is being
            // destroyed.
            requestAdaptor?.setQueueStateChangedHandler(null)
            goToIdle()
        }

        // This must come after goToIdle, because goToIdle needs the adaptor to send its request.
        destroyRequestAdaptor()
        // Unregisters inside the unbind callback, mirroring the registration done in the bind
        // callback.
        communicationServiceConnector.unbind {
            EventBus.getDefault().unregister(this)
        }

        wakeLock = null
        super.onDestroy()
    }

    /**
     * Every bind, whatever the intent, gets the same binder and thus this same instance.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return binder
    }

    // Camera requests
    @JvmOverloads
    fun cancelFileRequest(handler: RequestCompletionHandler? = null) {
        // All request methods follow one pattern: a factory builds the request and enqueueRequest
        // sends it. The handler is optional, and @JvmOverloads gives Java callers an overload
        // without it.
        val request = SdcardRequestFactory.createFileGetCancelRequest()
        enqueueRequest(request, handler)
    }

    @JvmOverloads
    fun clearROI(handler: RequestCompletionHandler? = null) {
        // Passing a null region to the tap-to-focus factory is what clears it; setROI uses the
        // same factory with a zero-size region at a point.
        val request = CaptureRequestFactory.createTapToFocusRequest(null)
        enqueueRequest(request, handler)
    }

    /**
     * The handle is the one reported for an earlier openFile; this service does not track handles
     * itself.
     */
    fun closeFile(handle: Int, handler: RequestCompletionHandler?) {
        val request = SdcardRequestFactory.createFileCloseRequest(handle)
        enqueueRequest(request, handler)
    }

    fun flashFirmware(handler: RequestCompletionHandler?) {
        val request = CameraRequestFactory.createFirmwareFlashRequest()
        enqueueRequest(request, handler)
    }

    fun formatSdCard(handler: RequestCompletionHandler?) {
        val request = SdcardRequestFactory.createSdcardFormatRequest()
        enqueueRequest(request, handler)
    }

    fun listFiles(path: String, handler: RequestCompletionHandler?) {
        val request = SdcardRequestFactory.createFilesListRequest(path)
        enqueueRequest(request, handler)
    }

    fun listLastFile(handler: RequestCompletionHandler?) {
        val request = SdcardRequestFactory.createLastFileListRequest()
        enqueueRequest(request, handler)
    }

    fun moveFile(filename: String, destination: String, handler: RequestCompletionHandler?) {
        val request = SdcardRequestFactory.createFileMoveRequest(filename, destination)
        enqueueRequest(request, handler)
    }

    fun openFile(filename: String, handler: RequestCompletionHandler?) {
        val request = SdcardRequestFactory.createFileOpenRequest(filename)
        enqueueRequest(request, handler)
    }

    @JvmOverloads
    fun pressSoftShutter(handler: RequestCompletionHandler? = null) {
        val request = CaptureRequestFactory.createSoftShutterPressRequest()
        enqueueRequest(request, handler)
    }

    /**
     * Offset and length are passed through unchanged; no range check happens here.
     */
    fun putFile(filename: String, offset: Long, length: Long, handler: RequestCompletionHandler?) {
        val request = SdcardRequestFactory.createFilePutRequest(filename, offset, length)
        enqueueRequest(request, handler)
    }

    fun readFileChunk(handle: Int, offset: Long, size: Int, handler: RequestCompletionHandler? = null) {
        val request = SdcardRequestFactory.createFileReadChunkRequest(handle, offset, size)
        enqueueRequest(request, handler)
    }

    fun requestAllSettings(handler: RequestCompletionHandler? = null) {
        val request = SettingRequestFactory.createAllSettingsGetRequest()
        enqueueRequest(request, handler)
    }

    @JvmOverloads
    fun requestCameraStatus(handler: RequestCompletionHandler? = null) {
        val request = CameraRequestFactory.createCameraStatusGetRequest()
        enqueueRequest(request, handler)
    }

    @JvmOverloads
    fun requestDigitalZoom(handler: RequestCompletionHandler? = null) {
        val request = CaptureRequestFactory.createDigitalZoomGetRequest()
        enqueueRequest(request, handler)
    }

    /**
     * Like putFile, offset and length go to the factory without validation.
     */
    fun requestFile(filename: String, offset: Long, length: Long, handler: RequestCompletionHandler?) {
        val request = SdcardRequestFactory.createFileGetRequest(filename, offset, length)
        enqueueRequest(request, handler)
    }

    /**
     * Public, queued counterpart of goToIdle: it goes through enqueueRequest, so it gets a
     * completion handler and the main-thread hop.
     */
    fun requestIdle(handler: RequestCompletionHandler?) {
        val request = CameraRequestFactory.createIdleRequest()
        enqueueRequest(request, handler)
    }

    @JvmOverloads
    fun removeFile(filename: String, handler: RequestCompletionHandler? = null) {
        val request = SdcardRequestFactory.createFileRemoveRequest(filename)
        enqueueRequest(request, handler)
    }

    @JvmOverloads
    fun setAperture(aperture: Aperture, handler: RequestCompletionHandler? = null) {
        val request = SettingRequestFactory.createApertureSetRequest(aperture)
        enqueueRequest(request, handler)
    }

    fun setAppVersion(appVersion: String, handler: RequestCompletionHandler? = null) {
        val request = SettingRequestFactory.createAppVersionSetRequest(appVersion)
        enqueueRequest(request, handler)
    }

    @JvmOverloads
    fun setArtist(artist: String, handler: RequestCompletionHandler? = null) {
        val request = SettingRequestFactory.createArtistSetRequest(artist)
        enqueueRequest(request, handler)
    }

    /**
     * Sends the given Date as is; updateCameraClock pairs it with a timezone request sent first.
     */
    fun setCameraClock(cameraClock: Date, handler: RequestCompletionHandler? = null) {
        val request = SettingRequestFactory.createCameraClockSetRequest(cameraClock)
        enqueueRequest(request, handler)
    }

    @JvmOverloads
    fun setCameraMode(mode: CameraMode, handler: RequestCompletionHandler? = null) {
        val request = CameraRequestFactory.createCameraModeSetRequest(mode)
        enqueueRequest(request, handler)
    }

    @JvmOverloads
    fun setCaptureMode(captureMode: CaptureMode, handler: RequestCompletionHandler? = null) {
        val request = SettingRequestFactory.createCaptureModeSetRequest(captureMode)
        enqueueRequest(request, handler)
    }

    @JvmOverloads
    fun setCopyright(copyright: String, handler: RequestCompletionHandler? = null) {
        val request = SettingRequestFactory.createCopyrightSetRequest(copyright)
        enqueueRequest(request, handler)
    }

    fun setCurrentFrequency(currentFrequency: CurrentFrequency, handler: RequestCompletionHandler? = null) {
        val request = SettingRequestFactory.createCurrentFrequencySetRequest(currentFrequency)
        enqueueRequest(request, handler)
    }

    @JvmOverloads
    fun setDigitalZoom(zoom: Float, handler: RequestCompletionHandler? = null) {
        val request = CaptureRequestFactory.createDigitalZoomSetRequest(zoom)
        enqueueRequest(request, handler)
    }

    @JvmOverloads
    fun setDriveMode(driveMode: StillDriveMode, handler: RequestCompletionHandler? = null) {
        val request = SettingRequestFactory.createStillDriveModeSetRequest(driveMode)
        enqueueRequest(request, handler)
    }

    @JvmOverloads
    fun setEvBias(bias: Int, handler: RequestCompletionHandler? = null) {
        val request = SettingRequestFactory.createEvBiasSetRequest(bias)
        enqueueRequest(request, handler)
    }

    @JvmOverloads
    fun setExposureTime(exposureTime: ExposureTime, handler: RequestCompletionHandler? = null) {
        val request = SettingRequestFactory.createExposureTimeSetRequest(exposureTime)
        enqueueRequest(request, handler)
    }

    @JvmOverloads
    fun setFlashMode(flashMode: FlashMode, handler: RequestCompletionHandler? = null) {
        val request = SettingRequestFactory.createFlashModeSetRequest(flashMode)
        enqueueRequest(request, handler)
    }

    @JvmOverloads
    fun setGpsData(location: Location?, handler: RequestCompletionHandler? = null) {
        // The timestamp is always the current time, not the fix time. Altitude is truncated toward
        // zero, so 12.9 m becomes 12 and -3.7 m becomes -3. A null location sends 0.0, 0.0, 0.
        val gpsData = if (location != null)
            GpsData(location.latitude, location.longitude, location.altitude.toInt(), Date())
        else GpsData(0.0, 0.0, 0, Date())
        val request = CameraRequestFactory.createGpsDataSetRequest(gpsData)
        enqueueRequest(request, handler)
    }

    @JvmOverloads
    fun setIso(iso: Iso, handler: RequestCompletionHandler? = null) {
        val request = SettingRequestFactory.createIsoSetRequest(iso)
        enqueueRequest(request, handler)
    }

    @JvmOverloads
    fun setJpgCompression(quality: Int, handler: RequestCompletionHandler? = null) {
        val request = SettingRequestFactory.createJpgCompressionSetRequest(quality)
        enqueueRequest(request, handler)
    }

    @JvmOverloads
    fun setLightingIntensity(lightingIntensity: LightingIntensity, handler: RequestCompletionHandler? = null) {
        val request = SettingRequestFactory.createLightingIntensitySetRequest(lightingIntensity)
        enqueueRequest(request, handler)
    }

    @JvmOverloads
    fun setMaxExposure(maxExposure: ExposureTime, handler: RequestCompletionHandler? = null) {
        val request = SettingRequestFactory.createMaxExposureSetRequest(maxExposure)
        enqueueRequest(request, handler)
    }

    @JvmOverloads
    fun setMaxIso(maxIso: Iso, handler: RequestCompletionHandler? = null) {
        val request = SettingRequestFactory.createMaxIsoSetRequest(maxIso)
        enqueueRequest(request, handler)
    }

    @JvmOverloads
    fun setMetering(metering: Metering, handler: RequestCompletionHandler? = null) {
        val request = SettingRequestFactory.createMeteringSetRequest(metering)
        enqueueRequest(request, handler)
    }

    @JvmOverloads
    fun setMfInvDistance(inverseDistance: Float, handler: RequestCompletionHandler? = null) {
        val request = SettingRequestFactory.createManualFocusInverseDistanceSetRequest(inverseDistance)
        enqueueRequest(request, handler)
    }

    @JvmOverloads
    fun setPhotoFormat(photoFormat: PhotoFormat, handler: RequestCompletionHandler? = null) {
        val request = SettingRequestFactory.createPhotoFormatSetRequest(photoFormat)
        enqueueRequest(request, handler)
    }

    @JvmOverloads
    fun setPShift(shift: Int, handler: RequestCompletionHandler? = null) {
        val request = SettingRequestFactory.createPShiftSetRequest(shift)
        enqueueRequest(request, handler)
    }

    @JvmOverloads
    fun setROI(x: Float, y: Float, handler: RequestCompletionHandler? = null) {
        // The tap point becomes a region with zero width and height; the coordinates are passed
        // through unchanged.
        val request = CaptureRequestFactory.createTapToFocusRequest(Roi(x, y, 0.0f, 0.0f))
        enqueueRequest(request, handler)
    }

    @JvmOverloads
    fun setSelfTimer(delay: Int, handler: RequestCompletionHandler? = null) {
        val request = SettingRequestFactory.createSelfTimerSetRequest(delay)
        enqueueRequest(request, handler)
    }

    @JvmOverloads
    fun setShootingEnabled(enabled: Boolean, handler: RequestCompletionHandler? = null) {
        val request = CaptureRequestFactory.createShootingEnabledSetRequest(enabled)
        enqueueRequest(request, handler)
    }

    @JvmOverloads
    fun setStillFocusMode(focusMode: FocusMode, handler: RequestCompletionHandler? = null) {
        val request = SettingRequestFactory.createStillFocusModeSetRequest(focusMode)
        enqueueRequest(request, handler)
    }

    fun setTimelapseBulbRampingMode(bulbRampingMode: TimelapseBulbRampingMode, handler: RequestCompletionHandler? = null) {
        val request = SettingRequestFactory.createTimelapseBulbRampingModeSetRequest(bulbRampingMode)
        enqueueRequest(request, handler)
    }

    fun setTimelapseDelay(delay: Int, handler: RequestCompletionHandler? = null) {
        val request = SettingRequestFactory.createTimelapseDelaySetRequest(delay)
        enqueueRequest(request, handler)
    }

    fun setTimelapseDuration(duration: Int, handler: RequestCompletionHandler? = null) {
        val request = SettingRequestFactory.createTimelapseDurationSetRequest(duration)
        enqueueRequest(request, handler)
    }

    fun setTimelapseExportMode(exportMode: TimelapseExportMode, handler: RequestCompletionHandler? = null) {
        val request = SettingRequestFactory.createTimelapseExportModeSetRequest(exportMode)
        enqueueRequest(request, handler)
    }

    fun setTimelapseInterval(interval: Int, handler: RequestCompletionHandler? = null) {
        val request = SettingRequestFactory.createTimelapseIntervalSetRequest(interval)
        enqueueRequest(request, handler)
    }

    fun setTimelapseRawEnabled(enabled: Boolean, handler: RequestCompletionHandler? = null) {
        val request = SettingRequestFactory.createTimelapseRawEnabledSetRequest(enabled)
        enqueueRequest(request, handler)
    }

    fun setTimelapseVideoFramerate(framerate: Int, handler: RequestCompletionHandler? = null) {
        val request = SettingRequestFactory.createTimelapseVideoFramerateSetRequest(framerate)
        enqueueRequest(request, handler)
    }

    fun setTimezone(timezone: String, handler: RequestCompletionHandler? = null) {
        val request = SettingRequestFactory.createTimezoneSetRequest(timezone)
        enqueueRequest(request, handler)
    }

    @JvmOverloads
    fun setVideoBitrate(bitrate: Int, handler: RequestCompletionHandler? = null) {
        val request = SettingRequestFactory.createVideoBitrateSetRequest(bitrate)
        enqueueRequest(request, handler)
    }

    @JvmOverloads
    fun setVideoFocusMode(focusMode: FocusMode, handler: RequestCompletionHandler? = null) {
        val request = SettingRequestFactory.createVideoFocusModeSetRequest(focusMode)
        enqueueRequest(request, handler)
    }

    @JvmOverloads
    fun setWhiteBalanceMode(whiteBalanceMode: WhiteBalanceMode, handler: RequestCompletionHandler? = null) {
        val request = SettingRequestFactory.createWhiteBalanceModeSetRequest(whiteBalanceMode)
        enqueueRequest(request, handler)
    }

    fun startWifi(mode: WifiMode, ssid: String, passphrase: String, token: String, countryCode: String?, handler: RequestCompletionHandler?) {
        // countryCode may be null and is handed to the factory unchanged, along with the other
        // credentials.
        val request = CameraRequestFactory.createWifiStartRequest(mode, ssid, passphrase, token, countryCode)
        enqueueRequest(request, handler)
    }

    fun stopWiredConnection(handler: RequestCompletionHandler?) {
        // Despite the method name, the request sent is the Wi-Fi switch request from
        // CameraRequestFactory.
        val request = CameraRequestFactory.createWifiSwitchRequest()
        enqueueRequest(request, handler)
    }

    @JvmOverloads
    fun stopWifi(handler: RequestCompletionHandler? = null) {
        val request = CameraRequestFactory.createWifiStopRequest()
        enqueueRequest(request, handler)
    }

    /**
     * Sticky, so the latest connection state is delivered as soon as the service registers, not
     * only on later changes.
     */
    @Subscribe(sticky = true)
    fun onEvent(event: DeviceConnectionStateEvent) {
        // Both paths are idempotent. initRequestAdaptor returns if an adaptor exists, and
        // destroyRequestAdaptor returns if none does, so repeated events with the same state do
        // nothing.
        if (event.isConnected) initRequestAdaptor(event.protocolNumber)
        else destroyRequestAdaptor()
    }

    @Subscribe
    fun onEvent(event: JsonPacketEvent) {
        // A packet carrying both flags is a whole message and bypasses jsonBuilder entirely,
        // leaving any partial message untouched.
        if (event.packet.flags.contains(JsonPacketFlags.JSON_START) &&
                event.packet.flags.contains(JsonPacketFlags.JSON_END)) {
            requestAdaptor?.receiveJson(event.packet.string)
            return
        }

        // A new JSON_START discards any unfinished message. A middle packet with no preceding
        // start finds jsonBuilder null, and its text is ignored.
        if (event.packet.flags.contains(JsonPacketFlags.JSON_START)) jsonBuilder = StringBuilder()
        jsonBuilder?.append(event.packet.string)

        // Example: "{\"a\"" with JSON_START, ":1" with no flags, then "}" with JSON_END yields
        // "{\"a\":1}". If JSON_END arrives with no builder, receiveJson is given null.
        if (event.packet.flags.contains(JsonPacketFlags.JSON_END)) {
            val jsonString = jsonBuilder?.toString()
            jsonBuilder = null
            requestAdaptor?.receiveJson(jsonString)
        }
    }

    @Subscribe
    fun onEvent(event: CustomCompletionHandler.SuccessEvent) {
        // Runs on whichever thread called onSuccess, since the subscriber declares no thread mode.
        event.userCompletionHandler?.onSuccess()
    }

    @Subscribe
    fun onEvent(event: CustomCompletionHandler.ErrorEvent) {
        // Every error is logged even when the caller passed no handler.
        Timber.w("Received error code %d from adaptor", event.errorCode)
        event.userCompletionHandler?.onError(event.errorCode)
    }

    // Internal functions
    internal fun powerOff() {
        // Asks the CommunicationService to switch to connection mode NONE; does nothing while it
        // is not bound.
        communicationService?.setMode(DeviceConnectionMode.NONE)
    }

    // Private functions
    private fun enqueueRequest(request: Request, handler: RequestCompletionHandler?) {
        // The wrapper routes the outcome through the EventBus. The send itself always happens on
        // the main thread: directly when already there, otherwise posted. A posted send reads
        // requestAdaptor when it runs, so a teardown in between means the request is not sent.
        request.setCompletionHandler(CustomCompletionHandler(handler))
        if (Thread.currentThread() == mainThread) requestAdaptor?.send(request)
        else mainHandler.post {
            requestAdaptor?.send(request)
        }
    }

    private fun initRequestAdaptor(protocolVersion: Int) {
        // Keeps the first adaptor on repeated connected events, so its queue and handlers are not
        // replaced.
        if (requestAdaptor != null) return
        Timber.i("Initializing adaptor with protocol version %d", protocolVersion)

        // The camera, capture and setting handlers receive this service so they can write its
        // state properties. The queue and transmission handlers are the inner classes below.
        requestAdaptor = RequestAdaptor.create(protocolVersion).apply {
            setQueueStateChangedHandler(QueueStateHandler())
            setCameraReceptionHandler(CameraReceptionHandler(this@CameraService))
            setCaptureReceptionHandler(CaptureReceptionHandler(this@CameraService))
            setSdcardReceptionHandler(SdcardReceptionHandler())
            setSettingReceptionHandler(CameraSettingReceptionHandler(this@CameraService))
            setTransmissionHandler(TransmissionHandler())
        }

        if (!INIT_SETTINGS_AT_CONNECTION) return
        // The setup requests are queued in this order with no caller handlers: all settings,
        // status, app version, timezone and clock, mains frequency, and flash off.
        requestAllSettings()
        requestCameraStatus()
        setAppVersion("1.3 (ea371296b6)")
        updateCameraClock()
        updateCurrentFrequency()
        setFlashMode(FlashMode.OFF)
    }

    private fun destroyRequestAdaptor() {
        if (requestAdaptor == null) return
        // Reset happens before the reference is dropped, so no queued request outlives the
        // connection inside this adaptor.
        requestAdaptor?.reset()
        requestAdaptor = null

        // Fresh settings and orientation, so a later connection does not start from the previous
        // camera's values.
        cameraSettings = CameraSettings()
        isCameraUpsideDown = false

        // Removing the sticky events makes every isXInitialized check false, so public getters
        // return defaults and new subscribers receive no stale state. Orientation and queue-state
        // events are cleared as well.
        EventBus.getDefault().run {
            removeStickyEvent(CameraInfosEvent::class.java)
            removeStickyEvent(CameraSettingsEvent::class.java)
            removeStickyEvent(CameraStatusEvent::class.java)
            removeStickyEvent(CaptureParametersEvent::class.java)
            removeStickyEvent(CaptureStatusEvent::class.java)
            removeStickyEvent(FaceDetectionStatusEvent::class.java)
            removeStickyEvent(FocusStatusEvent::class.java)
            removeStickyEvent(TimelapseRecordingStatusEvent::class.java)
            removeStickyEvent(TimelapseStatusEvent::class.java)
            removeStickyEvent(VideoRecordingStatusEvent::class.java)
            removeStickyEvent(CameraOrientationEvent::class.java)
            removeStickyEvent(CommandQueueStateEvent::class.java)
        }
    }

    private fun updateCameraClock() {
        val calendar = Calendar.getInstance()
        // Total offset from UTC in milliseconds, including daylight saving time when it is in
        // effect.
        val offset = calendar[Calendar.ZONE_OFFSET] + calendar[Calendar.DST_OFFSET]
        // Hours keep their sign and minutes are made positive. Example: 19,800,000 ms gives 5 and
        // 330 % 60 = 30, so "+5:30". -12,600,000 ms gives -3 and abs(-210 % 60) = 30, so "-3:30".
        // Zero gives "+0:00".
        val timezone = String.format(Locale.US, "%+d:%02d", offset / (1000 * 60 * 60), Math.abs(offset / (1000 * 60) % 60))

        // The timezone is queued before the clock, so the camera has the offset when the local
        // time arrives.
        setTimezone(timezone)
        setCameraClock(Date())
    }

    private fun updateCurrentFrequency() {
        val telephonyManager = this.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // networkCountryIso is empty when the device reports no network country; then no frequency
        // request is sent.
        val countryIso: String = telephonyManager.networkCountryIso
        if (countryIso.isEmpty()) return

        // getCurrentFrequency maps the country code to the CurrentFrequency value that is sent.
        setCurrentFrequency(getCurrentFrequency(countryIso))
    }

    private fun goToIdle() {
        // Only a connected camera is told to go idle; in any other state nothing is sent.
        if (communicationService?.state != DeviceConnectionState.CONNECTED) return

        val request = CameraRequestFactory.createIdleRequest()
        // Sent straight to the adaptor, without enqueueRequest, so there is no completion handler
        // and no main-thread hop.
        requestAdaptor?.send(request)
        // Then the endpoint is asked to pause its write queue, with the argument 1500.
        communicationService?.endpoint?.pauseWriteQueue(1500)
    }

    private fun handleCameraOrientationChanged(orientation: CameraOrientation) {
        // LANDSCAPE_INVERSE means upside down and every other reported orientation means not. For
        // UNKNOWN, the device display is used instead: ROTATION_270 counts as upside down.
        isCameraUpsideDown = orientation == CameraOrientation.LANDSCAPE_INVERSE
        if (orientation == CameraOrientation.UNKNOWN) {
            val display: Display = (this.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
            isCameraUpsideDown = display.rotation == Surface.ROTATION_270
        }

        // Posted sticky on every call, even when isCameraUpsideDown did not change.
        EventBus.getDefault().postSticky(CameraOrientationEvent(isCameraUpsideDown))
    }

    // Request Queue State Change Handler
    private inner class QueueStateHandler : RequestQueueStateHandler() {
        /**
         * A non-empty queue starts this service so it keeps running without bindings, marks the
         * queue busy and holds the CPU awake. An empty queue releases the lock, marks it idle and
         * calls stopSelf, which stops the service only once no client is still bound.
         */
        override fun onIdleState(isQueueEmpty: Boolean) {
            if (!isQueueEmpty) {
                startService(Intent(this@CameraService, CameraService::class.java))
                EventBus.getDefault().postSticky(CommandQueueStateEvent(true))
                wakeLock?.acquire()
            } else {
                wakeLock?.release()
                EventBus.getDefault().postSticky(CommandQueueStateEvent(false))
                stopSelf()
            }
        }
    }

    // Request Transmission Handler
    private inner class TransmissionHandler : RequestTransmissionHandler() {
        /**
         * JSON produced while the connection is not CONNECTED is not written to the endpoint.
         */
        override fun onJson(jsonString: String) {
            if (communicationService?.state != DeviceConnectionState.CONNECTED) return
            communicationService?.endpoint?.sendJsonMessage(jsonString)
        }
    }
}
