/*
 * Connects this package's request queue to the camera's JSON-RPC stream. send queues a request.
 * next sends the head of the queue as a method call when nothing is in flight and the adaptor is
 * not suspended. The reader hands each answer, error and notification back through the onJsonRpc
 * callbacks below. A request completes on its answer alone or, when it names an end notification,
 * only once both the answer and that notification have come, in either order. Notifications also
 * feed the reception handlers and keep the remembered settings and recording flags that
 * resolveSoftShutter needs.
 */
package com.mivelia.infrastructure.generated.request;

import android.util.SparseArray;

import com.mivelia.camera.simulator.jsonrpc.JsonRpcErrorElement;
import com.mivelia.camera.simulator.jsonrpc.JsonRpcMethod;
import com.mivelia.camera.simulator.jsonrpc.JsonRpcReader;
import com.mivelia.camera.simulator.objects.SimulatorJpeg;
import com.mivelia.camera.simulator.protocol.Receivable;
import com.mivelia.camera.simulator.protocol.datamodel.methods.CameraStatusMethod;
import com.mivelia.camera.simulator.protocol.datamodel.methods.CaptureParamMethod;
import com.mivelia.camera.simulator.protocol.datamodel.methods.FirmwareCheckedMethod;
import com.mivelia.camera.simulator.protocol.datamodel.methods.FocusDoneMethod;
import com.mivelia.camera.simulator.protocol.datamodel.methods.PhotoTakenMethod;
import com.mivelia.camera.simulator.protocol.datamodel.methods.PutFileCompleteMethod;
import com.mivelia.camera.simulator.protocol.datamodel.methods.SelfTimerUpdateMethod;
import com.mivelia.camera.simulator.protocol.datamodel.methods.WifiCredentialsStatusMethod;
import com.mivelia.camera.simulator.protocol.datamodel.params.LsParam;
import com.mivelia.camera.simulator.protocol.datamodel.params.SetRoiParam;
import com.mivelia.camera.simulator.protocol.datamodel.params.SetSettingParam;
import com.mivelia.camera.simulator.protocol.datamodel.results.GetAllSettingsResult;
import com.mivelia.camera.simulator.protocol.datamodel.results.GetDigitalZoomResult;
import com.mivelia.camera.simulator.protocol.datamodel.results.GetFileResult;
import com.mivelia.camera.simulator.protocol.datamodel.results.GetSettingResult;
import com.mivelia.camera.simulator.protocol.datamodel.results.LsLastFileResult;
import com.mivelia.camera.simulator.protocol.datamodel.results.LsResult;
import com.mivelia.camera.simulator.protocol.datamodel.results.OpenFileResult;
import com.mivelia.camera.simulator.protocol.datamodel.results.WifiTokenResult;
import com.mivelia.camera.simulator.protocol.utils.PathUtils;
import com.mivelia.camera.simulator.protocol.utils.SettingUtils;
import com.mivelia.infrastructure.camera.CameraSettings;
import com.mivelia.infrastructure.camera.Setting;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Sends queued requests as JSON-RPC calls, one in flight at a time, and turns the camera's answers
 * and notifications into the records of this package. Used from the main thread only.
 */
final class JsonRequestAdaptor extends RequestAdaptor implements JsonRpcReader.Callback {
    /**
     * One Gson serves the reader, the decoding of params and results, and the encoding of every
     * outgoing call.
     */
    private final Gson gson = new Gson();
    /**
     * The reader reports each message parsed from receiveJson to this adaptor's onJsonRpc
     * callbacks.
     */
    private final JsonRpcReader reader = new JsonRpcReader(gson, this);
    /**
     * Parses dates in file listings and the camera clock setting. Locale.US keeps parsing
     * independent of the device locale. SimpleDateFormat keeps state while it parses, so this
     * shared instance depends on the single-thread use stated above.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat(JsonRequest.DATE_FORMAT, Locale.US);
    /**
     * Requests waiting to be sent, in send order; next polls from the head.
     */
    private final ArrayDeque<JsonRequest> queue = new ArrayDeque<>();
    /** The camera's last known setting values, by camera name. */
    private final Map<String, String> settings = new HashMap<>();
    /**
     * The one request sent and not yet completed, or null. Answers and errors whose id differs
     * from its id are dropped.
     */
    private JsonRequest inFlight;
    /**
     * The idle state last reported to queueStateHandler. It starts true to match the empty queue,
     * so the first send reports busy and draining the queue reports idle again.
     */
    private boolean wasIdle = true;
    /**
     * While true, next sends nothing and send only queues; setSuspended(false) starts sending
     * again.
     */
    private boolean suspended;
    /**
     * True while the last request sent was dxo_idle; the next other method calls onIdleModeExited
     * once.
     */
    private boolean idleMode;
    /**
     * Set from the recording notifications and from every camera status; they make
     * resolveSoftShutter stop a running recording instead of starting a capture.
     */
    private boolean videoRecording;
    private boolean timelapseRecording;

    /**
     * Of these handlers only queueStateHandler is checked for null; the result and notification
     * paths call the others directly, so they must be set before messages arrive.
     */
    private RequestQueueStateHandler queueStateHandler;
    private CameraRequestReceptionHandler cameraHandler;
    private CaptureRequestReceptionHandler captureHandler;
    private SdcardRequestReceptionHandler sdcardHandler;
    private SettingRequestReceptionHandler settingHandler;
    private RequestTransmissionHandler transmissionHandler;

    @Override
    public void setQueueStateChangedHandler(RequestQueueStateHandler handler) {
        queueStateHandler = handler;
    }

    @Override
    public void setCameraReceptionHandler(CameraRequestReceptionHandler handler) {
        cameraHandler = handler;
    }

    @Override
    public void setCaptureReceptionHandler(CaptureRequestReceptionHandler handler) {
        captureHandler = handler;
    }

    @Override
    public void setSdcardReceptionHandler(SdcardRequestReceptionHandler handler) {
        sdcardHandler = handler;
    }

    @Override
    public void setSettingReceptionHandler(SettingRequestReceptionHandler handler) {
        settingHandler = handler;
    }

    @Override
    public void setTransmissionHandler(RequestTransmissionHandler handler) {
        transmissionHandler = handler;
    }

    @Override
    public void receiveJson(String json) {
        reader.readJson(json);
    }

    @Override
    public void send(Request request) {
        // Only JsonRequest instances are accepted; any other Request subtype fails this cast.
        queue.add((JsonRequest) request);
        // next does nothing while a request is in flight or the adaptor is suspended; otherwise
        // this request may go out at once.
        next();
    }

    @Override
    public void reset() {
        // Dropped and in-flight requests are never completed, so their handlers are not called. A
        // late answer carrying the old id is then ignored, because inFlight no longer matches it.
        queue.clear();
        inFlight = null;
        // Reports idle here if the adaptor was busy.
        updateIdleState();
    }

    @Override
    public boolean isIdle() {
        return inFlight == null && queue.isEmpty();
    }

    @Override
    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
        // Suspending leaves the in-flight request alone; it only stops the send loop. Resuming
        // sends from the queue right away.
        next();
    }

    @Override
    public Receivable onJsonRpcResult(int id, JsonElement result) {
        JsonRequest request = inFlight;
        // The id check drops answers to requests already completed or reset.
        if (request == null || request.id != id) return null;
        readResult(request, result);
        request.answered = true;
        // With an end notification still pending, the request stays in flight and the notification
        // completes it. errorCode may already hold a code from dxo_firmware_checked, so a success
        // answer can still end in onError. Example: dxo_photo_take is answered first, and
        // dxo_shutter_ready later completes it.
        if (request.endMethod == null || request.ended) complete(request, request.errorCode);
        return null;
    }

    @Override
    public Receivable onJsonRpcError(int id, JsonElement error) {
        JsonRequest request = inFlight;
        if (request == null || request.id != id) return null;
        // An error ends the request at once, even without its end notification. A code already set
        // by a notification takes precedence over the camera's error code.
        complete(request, request.errorCode != 0 ? request.errorCode
                : gson.fromJson(error, JsonRpcErrorElement.class).code);
        return null;
    }

    /** The camera calls no methods of the application. */
    @Override
    public Receivable onJsonRpcMethod(int id, String method, JsonElement params) {
        return null;
    }

    @Override
    public Receivable onJsonRpcNotification(String method, JsonElement params) {
        // Captured before the switch, so the end check below can tell whether a handler called in
        // the switch reset the queue or completed the request.
        JsonRequest request = inFlight;
        // Methods not listed here skip the switch and only count toward the end-notification check
        // below.
        switch (method) {
            case "dxo_camera_status":
                readCameraStatus(gson.fromJson(params, CameraStatusMethod.class));
                break;
            case "dxo_capture_parameters":
                readCaptureParameters(gson.fromJson(params, CaptureParamMethod.class));
                break;
            case "dxo_setting_applied":
                // The value applied is the one the request in flight sent.
                if (request != null && "dxo_setting_set".equals(request.method)) {
                    // The setting type and value come from the params that were sent, not from
                    // this notification's params.
                    SetSettingParam param = gson.fromJson(request.params, SetSettingParam.class);
                    readSetting(param.type, param.param);
                }
                break;
            case "dxo_selftimer_update":
                // The remaining seconds count as negative elapsed time.
                String remaining = gson.fromJson(params, SelfTimerUpdateMethod.class).getParam();
                // Example: a remaining value of "3" gives a TIMER status of -3.
                captureHandler.onCaptureStatus(new CaptureStatus(CaptureState.TIMER, -Integer.parseInt(remaining), 0));
                break;
            case "dxo_shutter_busy":
                // The exposure and processing statuses carry the remembered exposure time in
                // milliseconds, or 0 when it is unknown.
                captureHandler.onCaptureStatus(new CaptureStatus(CaptureState.EXPOSURE, 0, exposureTimeMs()));
                break;
            case "dxo_end_of_frame":
                captureHandler.onCaptureStatus(new CaptureStatus(CaptureState.PROCESSING, 0, exposureTimeMs()));
                break;
            case "dxo_photo_taken":
                String photo = gson.fromJson(params, PhotoTakenMethod.class).param;
                // The photo is dated with the phone's time of reception, not a camera date.
                captureHandler.onPhotoTaken(new FileEntry(PathUtils.pathToApplication(photo), new Date()));
                break;
            case "focus_done":
                int[] region = gson.fromJson(params, FocusDoneMethod.class).region;
                // Here the region is read as left, top, width and height, whereas the roi_set
                // params below hold corners.
                captureHandler.onFocusStatus(new FocusStatus(FocusState.FOCUSED_ON_TAP, roi(region[0], region[1], region[2], region[3])));
                break;
            case "dxo_shutter_ready":
                captureHandler.onCaptureStatus(new CaptureStatus(CaptureState.IDLE, 0, 0));
                break;
            case "dxo_video_recording_started":
            case "dxo_video_recording_completed":
                // Both names share one case: the flag is true for "...started" and false for
                // "...completed".
                videoRecording = method.endsWith("started");
                captureHandler.onVideoRecordingStatus(new VideoRecordingStatus(videoRecording, 0));
                break;
            case "dxo_timelapse_recording_started":
            case "dxo_timelapse_recording_completed":
                timelapseRecording = method.endsWith("started");
                // A start is told in full (count, countdown) by the camera status sent before it.
                if (!timelapseRecording) captureHandler.onTimelapseRecordingStatus(new TimelapseRecordingStatus(false, 0, 0, 0, 0, 0, 0, 0));
                break;
            case "dxo_fs_put_packet_ack":
                sdcardHandler.onFilePutPacketAck();
                break;
            case "dxo_fs_put_complete":
                // -1 tells a failed transfer.
                sdcardHandler.onFilePutEnded(gson.fromJson(params, PutFileCompleteMethod.class).param >= 0);
                break;
            case "dxo_fs_get_file_complete":
                // Always a success here; a cancelled transfer is reported as false from the
                // file_get_cancel answer.
                sdcardHandler.onFileGetEnded(true);
                break;
            case "dxo_wifi_credentials_acceptance":
                cameraHandler.onWifiCredentialsAcceptanceStatus(gson.fromJson(params, WifiCredentialsStatusMethod.class).param);
                break;
            case "dxo_wifi_credentials_sharing":
                cameraHandler.onWifiCredentialsSharingStatus(gson.fromJson(params, WifiCredentialsStatusMethod.class).param);
                break;
            case "dxo_firmware_checked":
                if (request != null && "dxo_firmware_burn".equals(request.method)) {
                    // The check result is kept on the burn request and used when that request
                    // completes, by answer or by error. Example: "SD_CARD_REMOVED" makes the burn
                    // end with SDCARD_REMOVED even after a success answer.
                    request.errorCode = firmwareCheckErrorCode(gson.fromJson(params, FirmwareCheckedMethod.class).param);
                }
                break;
        }
        // Runs after the switch, so the notification's own effects, such as the IDLE status for
        // dxo_shutter_ready, reach the handlers before the request completes.
        if (request != null && request == inFlight && method.equals(request.endMethod)) {
            request.ended = true;
            // If the answer has not come yet, onJsonRpcResult completes the request later.
            if (request.answered) complete(request, request.errorCode);
        }
        return null;
    }

    private void next() {
        while (inFlight == null && !suspended && !queue.isEmpty()) {
            JsonRequest request = queue.poll();
            // The shutter's method is chosen when the request is dequeued, so it follows the
            // recording flags and settings at that moment, not those at the time send was called.
            if (request.isSoftShutter) resolveSoftShutter(request);
            if (request.method == null) {
                complete(request, JsonRequest.INVALID_REQUEST);
                // complete already calls next, which sends any remaining requests and updates the
                // idle state, so this loop must stop here.
                return;
            }
            // Like the camera, any method but dxo_idle ends its idle mode.
            boolean isIdleRequest = request.method.equals("dxo_idle");
            // Example: after dxo_idle, a dxo_setting_get reports the exit, but a second dxo_idle
            // does not.
            if (idleMode && !isIdleRequest) cameraHandler.onIdleModeExited();
            idleMode = isIdleRequest;
            // Set before the call goes out, so the loop stops after this one request and any send
            // made meanwhile only queues.
            inFlight = request;
            JsonRpcMethod call = new JsonRpcMethod(request.method, request.params);
            // The id generated by the call is kept so that answers and errors can be matched to
            // this request.
            request.id = call.id;
            transmissionHandler.onJson(gson.toJson(call));
        }
        // Runs whether or not anything was sent, so a drained queue reports idle.
        updateIdleState();
    }

    /** The handler may send further requests; they go out after it returns. */
    private void complete(JsonRequest request, int errorCode) {
        // The request may not be in flight: an unsendable request is completed without ever being
        // sent.
        if (request == inFlight) inFlight = null;
        RequestCompletionHandler handler = request.completionHandler;
        if (handler != null) {
            // The slot is cleared before the handler runs, so a request sent from the handler is
            // queued and goes out through the next() below. The completion handler is optional.
            if (errorCode == 0) handler.onSuccess();
            else handler.onError(errorCode);
        }
        next();
    }

    private void updateIdleState() {
        boolean idle = isIdle();
        // Only changes are reported; calls that leave the state unchanged report nothing.
        if (idle == wasIdle) return;
        wasIdle = idle;
        if (queueStateHandler != null) queueStateHandler.onIdleState(idle);
    }

    /** A recording is stopped first; otherwise the capture and drive modes choose. */
    private void resolveSoftShutter(JsonRequest request) {
        // Null when shooting_mode has not been read yet or its value is not in the capture-mode
        // table; the key is then used as the CaptureMode ordinal.
        Integer captureMode = key(Setting.CAPTURE_MODE, settings.get("shooting_mode"));
        // Running recordings are checked first, so the shutter stops a video or timelapse even if
        // the mode has changed since it started.
        if (videoRecording) {
            request.method = "dxo_video_recording_stop";
            request.endMethod = "dxo_video_recording_completed";
        } else if (timelapseRecording) {
            request.method = "dxo_timelapse_stop";
            request.endMethod = "dxo_timelapse_recording_completed";
        } else if (captureMode != null && CameraSettings.Companion.isVideoMode(CaptureMode.values()[captureMode])) {
            request.method = "dxo_video_recording_start";
            request.endMethod = "dxo_video_recording_started";
        } else if ("timelapse".equals(settings.get("drive"))) {
            request.method = "dxo_timelapse_start";
            request.endMethod = "dxo_timelapse_recording_started";
        } else {
            // A still photo ends when the camera reports the shutter ready again.
            request.method = "dxo_photo_take";
            request.endMethod = "dxo_shutter_ready";
        }
    }

    private void readResult(JsonRequest request, JsonElement result) {
        // Switches on the resolved method. Methods without a case have no result to read and
        // simply complete.
        switch (request.method) {
            case "dxo_setting_get":
                GetSettingResult setting = gson.fromJson(result, GetSettingResult.class);
                readSetting(setting.type, setting.param);
                break;
            case "dxo_all_settings_get":
                // Each element is an object that maps setting names to values, and every entry
                // goes through readSetting just as a single get does.
                for (JsonElement element : gson.fromJson(result, GetAllSettingsResult.class).param) {
                    for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                        readSetting(entry.getKey(), entry.getValue().getAsString());
                    }
                }
                break;
            case "dxo_fs_ls":
                // The listed folder comes from the params that were sent and is converted to the
                // application's path form before being stripped from each name.
                sdcardHandler.onFilesList(readFilesList(PathUtils.pathToApplication(gson.fromJson(request.params, LsParam.class).param),
                        gson.fromJson(result, LsResult.class)));
                break;
            case "dxo_fs_get":
                sdcardHandler.onFileGetStarted(0, gson.fromJson(result, GetFileResult.class).size);
                break;
            case "file_get_cancel":
                sdcardHandler.onFileGetEnded(false);
                break;
            case "file_last":
                LsResult last = new LsResult();
                last.listing = gson.fromJson(result, LsLastFileResult.class).listing;
                // An empty folder leaves names whole. Only the first entry is reported, and null
                // for an empty listing.
                ArrayList<FileEntry> lastFiles = readFilesList("", last);
                sdcardHandler.onLastFile(lastFiles.isEmpty() ? null : lastFiles.get(0));
                break;
            case "file_open":
                OpenFileResult open = gson.fromJson(result, OpenFileResult.class);
                sdcardHandler.onFileOpen(open.handle, open.size);
                break;
            case "roi_set":
                // The camera focuses on the region set; with none it focuses by itself again.
                int[] roi = gson.fromJson(gson.fromJson(request.params, SetRoiParam.class).param, int[].class);
                captureHandler.onFocusStatus(new FocusStatus(Arrays.equals(roi, new int[4]) ? FocusState.NONE : FocusState.FOCUSING_ON_TAP,
                        roi(roi[0], roi[1], roi[2] - roi[0], roi[3] - roi[1])));
                break;
            case "dxo_wifi_token":
                cameraHandler.onWifiProtocolNumber(gson.fromJson(result, WifiTokenResult.class).protocol_number);
                break;
            case "digital_zoom_get":
                // The zoom factor arrives as a string.
                captureHandler.onDigitalZoom(Float.parseFloat(gson.fromJson(result, GetDigitalZoomResult.class).param));
                break;
        }
    }

    /** Listed paths are given relative to the folder listed. */
    private ArrayList<FileEntry> readFilesList(String folder, LsResult result) {
        // A date that does not parse aborts the whole listing with an unchecked exception that
        // wraps the ParseException.
        ArrayList<FileEntry> files = new ArrayList<>();
        try {
            for (JsonElement element : result.listing) {
                for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                    String name = PathUtils.pathToApplication(entry.getKey());
                    // Example: with folder "A/", the entry "A/img.jpg" becomes "img.jpg"; names
                    // outside the folder are kept whole.
                    if (name.startsWith(folder)) name = name.substring(folder.length());
                    // Each entry maps a path to its date, written in DATE_FORMAT.
                    files.add(new FileEntry(name, dateFormat.parse(entry.getValue().getAsString())));
                }
            }
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
        return files;
    }

    private void readCameraStatus(CameraStatusMethod status) {
        // Identity comes with every status and is passed on each time.
        cameraHandler.onCameraInfos(new CameraInfos(status.FWversion, status.UniqueID));
        // Any other orientation string, including null, gives UNKNOWN.
        CameraOrientation orientation = "landscape".equals(status.camera_orientation) ? CameraOrientation.LANDSCAPE
                : "landscape upside down".equals(status.camera_orientation) ? CameraOrientation.LANDSCAPE_INVERSE
                : CameraOrientation.UNKNOWN;
        // The camera sends these flags as ints: only 1 counts as true.
        cameraHandler.onCameraStatus(new CameraStatus(status.battery_level, orientation, status.S1pressed == 1,
                status.card_exist == 1, status.card_error == 1, status.card_capacity));

        // Each status overwrites both recording flags, so the state recovers from a missed started
        // or completed notification.
        videoRecording = status.VideoRecording.inProgress == 1;
        captureHandler.onVideoRecordingStatus(new VideoRecordingStatus(videoRecording, status.VideoRecording.elapsed));

        CameraStatusMethod.TimelapseStatus timelapse = status.timelapse;
        CameraStatusMethod.TimelapseStatus.TimelapseRecord record = timelapse.record;
        timelapseRecording = record.in_progress == 1;
        // This full record is what reports a timelapse start. The casts truncate delay, duration
        // and interval to whole numbers.
        captureHandler.onTimelapseRecordingStatus(new TimelapseRecordingStatus(timelapseRecording,
                record.nb_photos_taken, record.nb_photos_expected, record.countdown_next_photo,
                record.remaining_time, (int) record.delay, (int) record.duration, (int) record.interval));
        CameraStatusMethod.TimelapseStatus.TimelapseWarning warning = timelapse.warning;
        captureHandler.onTimelapseStatus(new TimelapseStatus(timelapse.battery_duration_available,
                timelapse.request_battery_duration, timelapse.request_storage_in_MB,
                timelapse.request_storage_percentage, timelapse.exported_video_duration,
                warning.not_enough_camera_battery == 1, warning.not_enough_storage == 1,
                warning.interval_too_short == 1, warning.sdcard_too_slow == 1));
    }

    /**
     * Values the tables do not know fall back to AUTO. The EV bias comes in tenths of EV and is
     * given in thirds; the focus distance is 1000 over the inverse distance (0 at infinity).
     */
    private void readCaptureParameters(CaptureParamMethod parameters) {
        Integer aperture = key(Setting.APERTURE, parameters.aperture);
        Integer exposureTime = key(Setting.EXPOSURE_TIME, parameters.exposure_time);
        // ISO values are stored in their table with an "iso" prefix; for example, 200 is looked up
        // as "iso200".
        Integer iso = key(Setting.ISO, "iso" + parameters.iso);
        float focusDistance = Float.parseFloat(parameters.FocusDistance);
        // The keys are used as enum ordinals. EV example: "10", which is 1 EV, gives 10 * 3 / 10 =
        // 3 thirds, and "-7" gives -2.1, rounded to -2. A FocusDistance of "0.5" gives 2000, while
        // zero or a negative value gives 0. IsFlicker is true only for "1"; IsMotion is true for
        // anything but "0", null included.
        captureHandler.onCaptureParameters(new CaptureParameters(
                aperture == null ? Aperture.AUTO : Aperture.values()[aperture],
                Math.round(Float.parseFloat(parameters.ev_bias) * 3 / 10),
                exposureTime == null ? ExposureTime.AUTO : ExposureTime.values()[exposureTime],
                focusDistance > 0 ? 1000 / focusDistance : 0,
                "1".equals(parameters.IsFlicker),
                !"0".equals(parameters.IsMotion),
                iso == null ? Iso.AUTO : Iso.values()[iso]));
    }

    /** Settings without an application name, or values it cannot read, are only remembered. */
    private void readSetting(String type, String value) {
        // Stored before any filtering, so even unknown types and null values stay available to
        // resolveSoftShutter and exposureTimeMs.
        settings.put(type, value);
        Setting setting = SettingUtils.paramToApplication.get(type);
        if (setting == null || value == null) return;
        SettingRequestReceptionHandler h = settingHandler;
        // Settings with a value table must find the value in it. The key becomes an enum ordinal,
        // or the number itself for EV bias and P shift. Settings without a table parse the raw
        // string instead.
        boolean hasTable = SettingUtils.paramToCameraArray.containsKey(setting);
        Integer k = hasTable ? key(setting, value) : null;
        if (hasTable && k == null) return;
        try {
            switch (setting) {
                case APERTURE: h.onAperture(Aperture.values()[k]); break;
                case APP_VERSION: h.onAppVersion(value); break;
                case ARTIST: h.onArtist(value); break;
                // The clock is parsed with DATE_FORMAT, the same pattern used for file dates.
                case CAMERA_CLOCK: h.onCameraClock(dateFormat.parse(value)); break;
                case CAPTURE_MODE: h.onCaptureMode(CaptureMode.values()[k]); break;
                case COPYRIGHT: h.onCopyright(value); break;
                case CURRENT_FREQUENCY: h.onCurrentFrequency(CurrentFrequency.values()[k]); break;
                case EV_BIAS: h.onEvBias(k); break;
                case EXPOSURE_TIME: h.onExposureTime(ExposureTime.values()[k]); break;
                case FLASH_MODE: h.onFlashMode(FlashMode.values()[k]); break;
                case HOSTNAME: h.onHostname(value); break;
                case ISO: h.onIso(Iso.values()[k]); break;
                case JPG_COMPRESSION: h.onJpgCompression(Integer.parseInt(value)); break;
                case LIGHTING_INTENSITY: h.onLightingIntensity(LightingIntensity.values()[k]); break;
                case MANUAL_FOCUS_INVERSE_DISTANCE: h.onManualFocusInverseDistance(Float.parseFloat(value)); break;
                case MAX_EXPOSURE: h.onMaxExposure(ExposureTime.values()[k]); break;
                case MAX_ISO: h.onMaxIso(Iso.values()[k]); break;
                case METERING: h.onMetering(Metering.values()[k]); break;
                case P_SHIFT: h.onPShift(k); break;
                case PHOTO_FORMAT: h.onPhotoFormat(PhotoFormat.values()[k]); break;
                case SELF_TIMER: h.onSelfTimer(Integer.parseInt(value)); break;
                case STILL_DRIVE_MODE: h.onStillDriveMode(StillDriveMode.values()[k]); break;
                case STILL_FOCUS_MODE: h.onStillFocusMode(FocusMode.values()[k]); break;
                case TIMELAPSE_BULB_RAMPING_MODE: h.onTimelapseBulbRampingMode(TimelapseBulbRampingMode.values()[k]); break;
                case TIMELAPSE_DELAY: h.onTimelapseDelay(Integer.parseInt(value)); break;
                case TIMELAPSE_DURATION: h.onTimelapseDuration(Integer.parseInt(value)); break;
                case TIMELAPSE_EXPORT_MODE: h.onTimelapseExportMode(TimelapseExportMode.values()[k]); break;
                case TIMELAPSE_INTERVAL: h.onTimelapseInterval(Integer.parseInt(value)); break;
                // Only "on" enables it; any other value disables it.
                case TIMELAPSE_RAW_ENABLED: h.onTimelapseRawEnabled("on".equals(value)); break;
                case TIMELAPSE_VIDEO_FRAMERATE: h.onTimelapseVideoFramerate(Integer.parseInt(value)); break;
                case TIMEZONE: h.onTimezone(value); break;
                case VIDEO_BITRATE: h.onVideoBitrate(Integer.parseInt(value)); break;
                case VIDEO_FOCUS_MODE: h.onVideoFocusMode(FocusMode.values()[k]); break;
                case WHITE_BALANCE_MODE: h.onWhiteBalanceMode(WhiteBalanceMode.values()[k]); break;
                // Settings that have an application name but no case here are only remembered.
                default: break;
            }
        } catch (NumberFormatException | ParseException e) {
            // Not a value of this setting (an empty clock, for example): only remembered.
        }
    }

    /** The key of value in the setting's value table, or null. */
    private static Integer key(Setting setting, String value) {
        // The setting must have a table, which readSetting checks before calling. The scan is
        // linear, and if values repeat, the first match wins.
        SparseArray<String> table = SettingUtils.paramToCameraArray.get(setting);
        for (int i = 0; i < table.size(); i++) {
            // A null value matches no entry, so the result is null.
            if (table.valueAt(i).equals(value)) return table.keyAt(i);
        }
        return null;
    }

    /** A region in pixels of the camera's picture, as fractions of it around the region's centre. */
    private static Roi roi(int left, int top, int width, int height) {
        // The x and y of the result are the region's centre. Example: left 100 and width 200 give
        // x = 200 / WIDTH and width = 200 / WIDTH. Using 2f keeps half pixels.
        return new Roi((left + width / 2f) / SimulatorJpeg.WIDTH, (top + height / 2f) / SimulatorJpeg.HEIGHT,
                (float) width / SimulatorJpeg.WIDTH, (float) height / SimulatorJpeg.HEIGHT);
    }

    /** The exposure time set on the camera, "1/250" for example, in milliseconds. */
    private int exposureTimeMs() {
        // String.valueOf turns a missing setting into "null", which has no slash and gives 0.
        String[] fraction = String.valueOf(settings.get("exposure_time")).split("/");
        if (fraction.length != 2) return 0;
        // Multiplying before dividing keeps precision. Example: "1/250" gives 4 ms, "1/4000" gives
        // 0 through integer division, and "2" gives 0 through the length check.
        return 1000 * Integer.parseInt(fraction[0]) / Integer.parseInt(fraction[1]);
    }

    private static int firmwareCheckErrorCode(String result) {
        // Only these three strings count as failures; any other result gives 0 and leaves the
        // burn's own outcome in place.
        switch (result) {
            case "NOT_ENOUGH_BATTERY": return FirmwareCheckErrorCode.NOT_ENOUGH_BATTERY;
            case "SD_CARD_ERROR": return FirmwareCheckErrorCode.SDCARD_ERROR;
            case "SD_CARD_REMOVED": return FirmwareCheckErrorCode.SDCARD_REMOVED;
            default: return 0;
        }
    }
}
