/*
 * Plays the camera side of a JSON-RPC link for a simulated camera. Requests arrive as JSON packets
 * and go through the reader to onJsonRpcMethod, which dispatches them by name to handlers. The
 * handlers reply and post follow-up notifications with delays built from mCommunicationLatency.
 * Delayed replies, notifications and their callbacks run on mHandler, file packets and the end of
 * a file transfer on mFileHandler, and live view frames on mLiveViewHandler, all on the main
 * looper. Handlers share the pending-command flag, which makes any request but dxo_idle throw
 * until a sequence ends, plus the idle flag, the timelapse counters and the open file handles.
 * Photos and movies are stored in the service's media store under two-part names that the file
 * commands look up. Uploaded file packets are gathered into one buffer that a firmware flash later
 * reads as the version.
 */
package com.mivelia.camera.simulator;

import app.logging.AppLog;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.mivelia.camera.simulator.jsonrpc.JsonRpcError;
import com.mivelia.camera.simulator.jsonrpc.JsonRpcNotification;
import com.mivelia.camera.simulator.jsonrpc.JsonRpcReader;
import com.mivelia.camera.simulator.jsonrpc.JsonRpcResult;
import com.mivelia.camera.simulator.objects.SimulatorFrameParameters;
import com.mivelia.camera.simulator.objects.SimulatorJpeg;
import com.mivelia.camera.simulator.objects.SimulatorMovie;
import com.mivelia.camera.simulator.objects.SimulatorMedias;
import com.mivelia.camera.simulator.objects.SimulatorStatus;
import com.mivelia.camera.simulator.protocol.Receivable;
import com.mivelia.camera.simulator.protocol.datamodel.methods.CameraStatusMethod;
import com.mivelia.camera.simulator.protocol.datamodel.methods.CaptureParamMethod;
import com.mivelia.camera.simulator.protocol.datamodel.methods.FirmwareCheckedMethod;
import com.mivelia.camera.simulator.protocol.datamodel.methods.FocusDoneMethod;
import com.mivelia.camera.simulator.protocol.datamodel.methods.PhotoTakenMethod;
import com.mivelia.camera.simulator.protocol.datamodel.methods.PutFileCompleteMethod;
import com.mivelia.camera.simulator.protocol.datamodel.methods.SelfTimerUpdateMethod;
import com.mivelia.camera.simulator.protocol.datamodel.methods.WifiCredentialsStatusMethod;
import com.mivelia.camera.simulator.protocol.datamodel.params.CameraModeParam;
import com.mivelia.camera.simulator.protocol.datamodel.params.CloseFileParam;
import com.mivelia.camera.simulator.protocol.datamodel.params.GetFileParam;
import com.mivelia.camera.simulator.protocol.datamodel.params.GetSettingParam;
import com.mivelia.camera.simulator.protocol.datamodel.params.OpenFileParam;
import com.mivelia.camera.simulator.protocol.datamodel.params.ReadFileChunkParam;
import com.mivelia.camera.simulator.protocol.datamodel.params.RmParam;
import com.mivelia.camera.simulator.protocol.datamodel.params.SetDigitalZoomParam;
import com.mivelia.camera.simulator.protocol.datamodel.params.SetGpsDataParam;
import com.mivelia.camera.simulator.protocol.datamodel.params.SetRoiParam;
import com.mivelia.camera.simulator.protocol.datamodel.params.SetSettingParam;
import com.mivelia.camera.simulator.protocol.datamodel.params.SetShootingEnabledParam;
import com.mivelia.camera.simulator.protocol.datamodel.params.StartWifiParam;
import com.mivelia.camera.simulator.protocol.datamodel.results.GetAllSettingsResult;
import com.mivelia.camera.simulator.protocol.datamodel.results.GetDigitalZoomResult;
import com.mivelia.camera.simulator.protocol.datamodel.results.GetFileResult;
import com.mivelia.camera.simulator.protocol.datamodel.results.GetSettingResult;
import com.mivelia.camera.simulator.protocol.datamodel.results.LsLastFileResult;
import com.mivelia.camera.simulator.protocol.datamodel.results.LsResult;
import com.mivelia.camera.simulator.protocol.datamodel.results.OpenFileResult;
import com.mivelia.camera.simulator.protocol.utils.NmeaUtils;
import com.mivelia.camera.simulator.protocol.utils.PathUtils;
import com.mivelia.infrastructure.generated.request.GpsData;
import com.mivelia.infrastructure.medias.ImageMedia;
import com.mivelia.infrastructure.medias.Media;
import com.mivelia.infrastructure.medias.VideoMedia;
import com.mivelia.infrastructure.generated.transport.DebugPacket;
import com.mivelia.infrastructure.generated.transport.FilePacket;
import com.mivelia.infrastructure.generated.transport.FilePacketFlags;
import com.mivelia.infrastructure.generated.transport.FramePacket;
import com.mivelia.infrastructure.generated.transport.JsonPacket;
import com.mivelia.infrastructure.generated.transport.PacketHandler;
import com.mivelia.infrastructure.generated.transport.PicturePacket;
import com.mivelia.infrastructure.generated.transport.PingPacket;
import com.mivelia.infrastructure.generated.transport.PongPacket;
import com.mivelia.infrastructure.generated.transport.WifiPacket;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Extends PacketHandler to receive the application's packets and implements the reader's callback
 * to receive parsed JSON-RPC elements; one instance holds all the simulated camera state.
 */
public class SimulatorProtocol extends PacketHandler implements JsonRpcReader.Callback {
    /**
     * Serializes every result, notification and error sent back, and parses request params;
     * FieldExtractor makes it leave out any field named serialVersionUID.
     */
    private final Gson gson = new GsonBuilder()
            .setExclusionStrategies(new FieldExtractor())
            .create();

    /**
     * Carries every delayed reply, notification and callback from sendJson, plus the timelapse
     * photos and the reboot; dxo_idle clears all of it at once.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /** Sends the file packets, and the end of a dxo_fs_get, which file_get_cancel drops. */
    private final Handler mFileHandler = new Handler(Looper.getMainLooper());

    /** Uptime until which the last dxo_fs_get still has packets or its end to send. */
    private long mFileGetEnd = 0;

    /**
     * Parses incoming JSON with the same Gson configuration and calls back into the onJsonRpc
     * methods of this object.
     */
    private final JsonRpcReader mJsonRpcReader = new JsonRpcReader(gson, this);

    /**
     * Holds the settings, status, frame parameters, media store and application endpoint that
     * every handler reads, writes or sends through.
     */
    private final SimulatorService mSimulatorService;

    /**
     * Gathers the payloads of uploaded file packets: a START_OF_FILE packet resets it, and an
     * END_OF_FILE packet takes its bytes.
     */
    private final ByteArrayOutputStream mFileStream = new ByteArrayOutputStream();

    /**
     * Milliseconds added to every reply and notification, and also the spacing between file
     * packets. With 0 and a zero timer, sendJson sends at once on the calling thread instead of
     * posting.
     */
    private int mCommunicationLatency = 10;

    /**
     * Set while a command sequence such as a capture or a setting change runs, and any request but
     * dxo_idle then throws. It is cleared by the last callback of the sequence or by dxo_idle.
     */
    private boolean mIsCommandPending = false;

    /**
     * Follows the outcome of dxo_wifi_start and is cleared by dxo_wifi_stop.
     */
    private boolean mIsWifiStarted = false;

    /** Read by the camera's Wi-Fi, on its own thread. */
    private volatile String mWifiToken;

    /**
     * When true, sendJsonRpcResult turns every result into a -32603 error, while notifications
     * still go out.
     */
    private boolean mFailMode = false;

    /** Files opened with file_open, by handle. */
    private final HashMap<Integer, String> mOpenFiles = new HashMap<>();

    /**
     * Next handle given by file_open. It starts at 1 and only grows, so a closed handle is never
     * handed out again.
     */
    private int mNextFileHandle = 1;

    /**
     * Set by dxo_idle, which stops the live view; the next request of any other method clears it
     * and restarts the live view.
     */
    private boolean mIsIdle = false;

    /** Time between two frames of the live view, in milliseconds: a few frames a second. */
    private static final int LIVE_VIEW_FRAME_INTERVAL = 250;

    /** Sends the frames of the live view. */
    private final Handler mLiveViewHandler = new Handler(Looper.getMainLooper());

    /** Whether the camera's link is up, as the service tells. */
    private boolean mIsConnected = false;

    /** Set by camera_mode_set: "photo" shows the live view, "cli" does not. */
    private String mCameraMode = "photo";

    /** Number of the last media captured; each capture takes the next one in folder 100. */
    private int mLastMediaKey = 0;

    /** The last GPS position received, written into the photos taken after it; null before. */
    private GpsData mGpsData;

    /** Photos and recordings are refused while shooting is disabled. */
    private boolean mShootingEnabled = true;

    /** Photos the timelapse in progress has taken, -1 when none records. */
    private int mTimelapsePhotosTaken = -1;

    /** When the timelapse's next photo is due, in uptime milliseconds. */
    private long mTimelapseNextPhoto;

    /**
     * Told of each complete file upload; while null, nobody is told.
     */
    private Listener mListener = null;

    /** The version the camera reports; a flash installs the last file put, which names its version. */
    private String mFirmwareVersion = "1.0.0 (s1mul4t0r)";

    /**
     * Bytes of the last complete upload, read by reboot as the new version string; null until a
     * file has been put.
     */
    private byte[] mLastFilePut;

    /**
     * Receives each uploaded file once its END_OF_FILE packet has arrived; the size passed equals
     * the array length.
     */
    public interface Listener {
        void onFileReceive(byte[] bytes, int size);
    }

    /**
     * Keeps the service that every handler reads state from and sends through.
     */
    SimulatorProtocol(SimulatorService simulatorService) {
        super();
        mSimulatorService = simulatorService;
    }

    /**
     * Debug, frame, ping, pong, wifi and picture packets from the application are ignored; only
     * JSON and file packets drive the simulator.
     */
    @Override
    public void onDebugPacket(DebugPacket packet) {
    }

    @Override
    public void onFramePacket(FramePacket packet) {
    }

    @Override
    public void onJsonPacket(JsonPacket packet) {
        // Hands the text to the reader, which calls onJsonRpcMethod for requests and one of the
        // throwing callbacks for anything else.
        mJsonRpcReader.readJson(packet.getString());
    }

    @Override
    public void onFilePacket(FilePacket packet) {
        // Every packet is acknowledged first, one latency later, whether or not it completes the
        // file.
        sendJsonRpcNotification("dxo_fs_put_packet_ack", 0, null);

        // A START_OF_FILE packet drops whatever earlier packets left; a packet without it is
        // appended to the bytes already gathered.
        if (packet.getFlags().contains(FilePacketFlags.START_OF_FILE)) {
            mFileStream.reset();
        }

        mFileStream.write(packet.getPayload(), 0, packet.getPayloadSize());

        // On END_OF_FILE the gathered bytes become the last put file and go to the listener. They
        // are announced with their length two latencies later: the timer plus the helper's own
        // latency.
        if (packet.getFlags().contains(FilePacketFlags.END_OF_FILE)) {
            AppLog.log("File size: %d", mFileStream.size());

            byte[] bytes = mFileStream.toByteArray();
            mLastFilePut = bytes;

            if (mListener != null) {
                mListener.onFileReceive(bytes, bytes.length);
            }

            final PutFileCompleteMethod jsonNotification = new PutFileCompleteMethod();
            jsonNotification.param = bytes.length;
            sendJsonRpcNotification("dxo_fs_put_complete", gson.toJsonTree(jsonNotification), mCommunicationLatency, null);
        }
    }

    @Override
    public void onPingPacket(PingPacket packet) {
    }

    @Override
    public void onPongPacket(PongPacket packet) {
    }

    @Override
    public void onWifiPacket(WifiPacket packet) {
    }

    @Override
    public void onPicturePacket(PicturePacket packet) {
    }

    /**
     * The simulator only answers. An error, a result or an id-less notification coming from the
     * application stops with an exception.
     */
    @Override
    public Receivable onJsonRpcError(int id, JsonElement error) {
        throw new RuntimeException("Sending JSON-RPC error element from application is not allowed");
    }

    @Override
    public Receivable onJsonRpcResult(int id, JsonElement result) {
        throw new RuntimeException("Sending JSON-RPC result element from application is not allowed");
    }

    /**
     * Replies always go out through the endpoint, which is why null is returned. Method names are
     * first mapped to an index and then dispatched. dxo_fs_mv, dxo_fs_put and dxo_wifi_switch are
     * only acknowledged, and unknown names get -32600.
     */
    @Override
    public Receivable onJsonRpcMethod(int id, String method, JsonElement params) {
        // Checked before anything else, so a second request during a capture or a setting change
        // throws even if its name is unknown.
        if (mIsCommandPending && !method.equals("dxo_idle")) {
            throw new RuntimeException("Camera protocol violation: received JSON when previous command were already pending");
        }

        // Any request but dxo_idle wakes the camera, and the live view restarts one latency later.
        if (!method.equals("dxo_idle") && mIsIdle) {
            mIsIdle = false;
            updateLiveView();
        }

        // Indexes are not contiguous: 0 to 23 for the camera methods, 30 to 33 for focus, zoom and
        // mode, and 50 and 51 for GPS and shooting. -1 marks an unknown name and falls to the
        // default branch of the dispatch.
        int methodIndex;
        switch (method) {
            case "dxo_setting_get":
                methodIndex = 1;
                break;
            case "dxo_setting_set":
                methodIndex = 2;
                break;
            case "dxo_all_settings_get":
                methodIndex = 3;
                break;
            case "dxo_timelapse_start":
                methodIndex = 16;
                break;
            case "dxo_photo_take":
                methodIndex = 4;
                break;
            case "gps_data_set":
                methodIndex = 50;
                break;
            case "shooting_enabled_set":
                methodIndex = 51;
                break;
            case "dxo_video_recording_start":
                methodIndex = 5;
                break;
            case "dxo_video_recording_stop":
                methodIndex = 6;
                break;
            case "dxo_timelapse_stop":
                methodIndex = 17;
                break;
            case "dxo_fs_mv":
                methodIndex = 7;
                break;
            case "dxo_fs_put":
                methodIndex = 8;
                break;
            case "dxo_fs_ls":
                methodIndex = 9;
                break;
            case "dxo_fs_get":
                methodIndex = 10;
                break;
            case "dxo_fs_rm":
                methodIndex = 11;
                break;
            case "dxo_wifi_start":
                methodIndex = 12;
                break;
            case "dxo_wifi_stop":
                methodIndex = 13;
                break;
            case "dxo_wifi_switch":
                methodIndex = 7;
                break;
            case "dxo_firmware_burn":
                methodIndex = 14;
                break;
            case "dxo_idle":
                methodIndex = 15;
                break;
            case "dxo_camera_status_get":
                methodIndex = 0;
                break;
            case "sdcard_format":
                methodIndex = 18;
                break;
            case "file_last":
                methodIndex = 19;
                break;
            case "file_open":
                methodIndex = 20;
                break;
            case "file_read_chunk":
                methodIndex = 21;
                break;
            case "file_close":
                methodIndex = 22;
                break;
            case "file_get_cancel":
                methodIndex = 23;
                break;
            case "roi_set":
                methodIndex = 30;
                break;
            case "digital_zoom_set":
                methodIndex = 31;
                break;
            case "digital_zoom_get":
                methodIndex = 32;
                break;
            case "camera_mode_set":
                methodIndex = 33;
                break;
            default:
                methodIndex = -1;
        }

        // Only photo, video start and timelapse start are refused, so stopping a recording or a
        // timelapse still works while shooting is disabled. The error goes out after one latency
        // and nothing else runs.
        if (!mShootingEnabled && (methodIndex == 4 || methodIndex == 5 || methodIndex == 16)) {
            sendJsonRpcError(id, -1, "Shooting disabled");
            return null;
        }

        switch (methodIndex) {
            case 0:
                handleGetCameraStatusMethod(id);
                break;
            case 1:
                handleGetSettingMethod(id, params);
                break;
            case 2:
                handleSetSettingMethod(id, params);
                break;
            case 3:
                handleGetAllSettingsMethod(id);
                break;
            case 15:
                handleIdleMethod(id);
                break;
            case 4:
                handleTakePhotoMethod(id);
                break;
            case 50:
                // The position is converted by NmeaUtils.fromCamera and kept for the next photos;
                // the still in a movie is encoded without it.
                mGpsData = NmeaUtils.fromCamera(gson.fromJson(params, SetGpsDataParam.class).param);
                sendJsonRpcResult(id);
                break;
            case 51:
                // Boolean.parseBoolean gives false for any text but a case-insensitive true, so
                // any other value disables shooting.
                mShootingEnabled = Boolean.parseBoolean(gson.fromJson(params, SetShootingEnabledParam.class).param);
                sendJsonRpcResult(id);
                break;
            case 5:
                handleStartVideoRecordingMethod(id);
                break;
            case 6:
                handleStopVideoRecordingMethod(id);
                break;
            case 16:
                handleStartTimeLapse(id);
                break;
            case 17:
                handleStopTimeLapse(id);
                break;
            case 9:
                handleLsMethod(id);
                break;
            case 10:
                handleGetFileMethod(id, params);
                break;
            case 11:
                handleDeleteFileMethod(id, params);
                break;
            case 12:
                handleStartWifiMethod(id, params);
                break;
            case 13:
                handleStopWifiMethod(id);
                break;
            case 14:
                handleFlashFirmwareMethod(id);
                break;
            case 18:
                handleFormatSdCardMethod(id);
                break;
            case 19:
                handleLastFileMethod(id);
                break;
            case 20:
                handleOpenFileMethod(id, params);
                break;
            case 21:
                handleReadFileChunkMethod(id, params);
                break;
            case 22:
                // Removing an unknown handle does nothing, and the reply is a result either way.
                mOpenFiles.remove(gson.fromJson(params, CloseFileParam.class).handle);
                sendJsonRpcResult(id);
                break;
            case 23:
                handleCancelFileGetMethod(id);
                break;
            case 30:
                handleSetRoiMethod(id, params);
                break;
            case 31:
                // Only "jump" moves are asked for: the zoom goes straight to the value.
                mSimulatorService.getSimulatorFrameParameters().setFrameParameter("digital_zoom", gson.fromJson(params, SetDigitalZoomParam.class).param);
                sendJsonRpcResult(id);
                break;
            case 32:
                GetDigitalZoomResult zoom = new GetDigitalZoomResult();
                // Returns the value last stored by digital_zoom_set, or whatever the frame
                // parameters held before it.
                zoom.param = mSimulatorService.getSimulatorFrameParameters().getFrameParameter("digital_zoom");
                sendJsonRpcResult(id, gson.toJsonTree(zoom));
                break;
            case 33:
                // The mode is stored as given. Any value other than photo stops the live view,
                // which updateLiveView checks again after the reply is posted.
                mCameraMode = gson.fromJson(params, CameraModeParam.class).param;
                sendJsonRpcResult(id);
                updateLiveView();
                break;
            case 7:
            case 8:
                sendJsonRpcResult(id);
                break;
            // Unknown names, all at index -1, get a JSON-RPC invalid request error after one
            // latency.
            default:
                sendJsonRpcError(id, -32600, "Invalid request");
        }

        return null;
    }

    @Override
    public Receivable onJsonRpcNotification(String method, JsonElement param) {
        throw new RuntimeException("Sending JSON-RPC method element without id from application is not allowed");
    }

    void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Takes effect for sends posted after the call; those already posted keep their delay.
     */
    void setCommunicationLatency(int latency) {
        mCommunicationLatency = latency;
    }

    void setConnected(boolean isConnected) {
        // Each change restarts or stops the live view through updateLiveView.
        mIsConnected = isConnected;
        updateLiveView();
    }

    /**
     * The live view streams while the camera is connected, awake and in photo mode: its first
     * frame one latency from now, then one every LIVE_VIEW_FRAME_INTERVAL. Requests arrive on the
     * endpoint's thread, so the frames are started and stopped on the looper that sends them.
     */
    private void updateLiveView() {
        // Removing the pending frame first keeps two frame chains from running at once; each call
        // then starts a fresh chain whose first frame comes one latency later.
        mLiveViewHandler.post(() -> {
            mLiveViewHandler.removeCallbacks(mLiveViewFrame);
            if (mIsConnected && !mIsIdle && "photo".equals(mCameraMode)) {
                mLiveViewHandler.postDelayed(mLiveViewFrame, mCommunicationLatency);
            }
        });
    }

    /**
     * Sends one frame and schedules itself again, so frames keep coming every
     * LIVE_VIEW_FRAME_INTERVAL until updateLiveView removes it.
     */
    private final Runnable mLiveViewFrame = new Runnable() {
        @Override
        public void run() {
            sendLiveViewFrame();
            mLiveViewHandler.postDelayed(this, LIVE_VIEW_FRAME_INTERVAL);
        }
    };

    /** One frame of the live view: the picture of the current settings, in a frame packet. */
    void sendLiveViewFrame() {
        // The frame is drawn from the full settings map, so a changed setting shows in the next
        // frame.
        byte[] frame = SimulatorJpeg.frame(mSimulatorService.getSimulatorSettings().getAllSettings());
        mSimulatorService.getApplicationEndpoint().sendFramePacket(frame, SimulatorJpeg.WIDTH, SimulatorJpeg.HEIGHT);
    }

    /**
     * Sends the seven frame parameters as a dxo_capture_parameters notification one latency from
     * now; a manual focus change calls it after updating FocusDistance.
     */
    void sendFrameParameters() {
        SimulatorFrameParameters simulatorFrameParameters = mSimulatorService.getSimulatorFrameParameters();

        CaptureParamMethod captureParamMethod = new CaptureParamMethod();

        captureParamMethod.aperture = simulatorFrameParameters.getFrameParameter("aperture");
        captureParamMethod.ev_bias = simulatorFrameParameters.getFrameParameter("ev_bias");
        captureParamMethod.exposure_time = simulatorFrameParameters.getFrameParameter("exposure_time");
        captureParamMethod.iso = simulatorFrameParameters.getFrameParameter("iso");
        captureParamMethod.FocusDistance = simulatorFrameParameters.getFrameParameter("FocusDistance");
        captureParamMethod.IsMotion = simulatorFrameParameters.getFrameParameter("IsMotion");
        captureParamMethod.IsFlicker = simulatorFrameParameters.getFrameParameter("IsFlicker");

        sendJsonRpcNotification("dxo_capture_parameters", gson.toJsonTree(captureParamMethod), 0, null);
    }

    void sendCameraStatus() {
        CameraStatusMethod cameraStatusMethod = new CameraStatusMethod();
        SimulatorStatus simulatorStatus = mSimulatorService.getSimulatorStatus();

        // The version changes when reboot runs after a flash; the unique ID is fixed.
        cameraStatusMethod.FWversion = mFirmwareVersion;
        cameraStatusMethod.UniqueID = "C-SIMULATOR";
        cameraStatusMethod.card_exist = simulatorStatus.getCardExist();
        cameraStatusMethod.card_error = simulatorStatus.getCardError();
        cameraStatusMethod.card_capacity = simulatorStatus.getCardCapacity();
        cameraStatusMethod.battery_level = simulatorStatus.getBatteryLevel();
        CameraStatusMethod.TimelapseStatus.TimelapseRecord record = cameraStatusMethod.timelapse.record;
        // in_progress is 1 from dxo_timelapse_start until the timelapse ends or is stopped, and
        // the photo count reads 0 while none runs.
        record.in_progress = mTimelapsePhotosTaken >= 0 ? 1 : 0;
        record.nb_photos_taken = Math.max(mTimelapsePhotosTaken, 0);
        record.delay = timelapseSetting("timelapse_delay");
        record.interval = timelapseSetting("timelapse_interval");
        record.duration = timelapseSetting("timelapse_duration");
        // Integer division of seconds: a duration of 60 and an interval of 5 give 12 photos
        // expected, and a duration of 62 still gives 12.
        record.nb_photos_expected = (int) (record.duration / record.interval);
        // Whole seconds left before the next photo, not counting the one running.
        record.countdown_next_photo = (int) Math.max(0, (mTimelapseNextPhoto - SystemClock.uptimeMillis() - 1) / 1000);

        // The JSON tree is built now, so the notification sent one latency later shows the state
        // at the time of the call.
        sendJsonRpcNotification("dxo_camera_status", gson.toJsonTree(cameraStatusMethod), 0, null);
    }

    /**
     * The reply and the status are both posted one latency from now, the reply first, so the
     * Handler delivers them in that order.
     */
    private void handleGetCameraStatusMethod(int id) {
        sendJsonRpcResult(id);
        sendCameraStatus();
    }

    /**
     * The reply carries the asked type next to its value.
     */
    private void handleGetSettingMethod(int id, JsonElement param) {
        GetSettingParam getSettingParam = gson.fromJson(param, GetSettingParam.class);
        GetSettingResult getSettingResult = new GetSettingResult();
        getSettingResult.type = getSettingParam.type;
        getSettingResult.param = mSimulatorService.getSimulatorSettings().getSetting(getSettingParam.type);
        sendJsonRpcResult(id, gson.toJsonTree(getSettingResult));
    }

    private void handleSetSettingMethod(int id, JsonElement param) {
        SetSettingParam setSettingParam = gson.fromJson(param, SetSettingParam.class);

        // The reply goes out after one latency and dxo_setting_applied after two. The setting is
        // stored and the flag cleared only then, so any other request sent in between throws.
        mIsCommandPending = true;
        sendJsonRpcResult(id);

        sendJsonRpcNotification("dxo_setting_applied", mCommunicationLatency, () -> {
            mSimulatorService.getSimulatorSettings().setSetting(setSettingParam.type, setSettingParam.param);

            mIsCommandPending = false;

            // Only a manual focus change moves FocusDistance, and then the frame parameters are
            // sent again from inside the callback.
            if (setSettingParam.type.equals("mf_inv_distance")) {

                // 0 becomes -1 instead of being divided by. Any other value is taken as an inverse
                // distance: 2 gives 1000 / 2 = 500, 0.5 gives 2000, and the cast truncates, so 3
                // gives 333.
                String focusDistance = "-1";

                if (!"0".equals(setSettingParam.param)) {
                    float val = Float.valueOf(setSettingParam.param);

                    focusDistance = String.valueOf((int) (1000 / val));
                }

                mSimulatorService.getSimulatorFrameParameters().setFrameParameter("FocusDistance", focusDistance);

                sendFrameParameters();
            }
        });
    }

    private void handleGetAllSettingsMethod(int id) {
        GetAllSettingsResult getAllSettingsResult = new GetAllSettingsResult();

        getAllSettingsResult.param = new JsonArray();

        Map<String, String> settings = mSimulatorService.getSimulatorSettings().getAllSettings();

        // Each setting becomes its own one-key object in an array, for example [{"selftimer":"0"},
        // ...], in the map's iteration order.
        for (Map.Entry<String, String> entry : settings.entrySet()) {
            JsonObject object = new JsonObject();
            object.add(entry.getKey(), new JsonPrimitive(entry.getValue()));
            getAllSettingsResult.param.add(object);
        }

        sendJsonRpcResult(id, gson.toJsonTree(getAllSettingsResult));
    }

    /**
     * dxo_idle is the way out of a pending command. It drops every delayed send and callback still
     * queued on mHandler, so unfinished sequences never complete and their flag resets never run.
     * That is why the flag is cleared here. File chunks and the end of a dxo_fs_get are posted on
     * mFileHandler and are not dropped. A running self-timer thread keeps posting.
     */
    private void handleIdleMethod(int id) {
        // The idle flag is set before updateLiveView so that the posted check stops the frames.
        mIsIdle = true;
        updateLiveView();
        // Clearing comes before the reply is sent: the reply is itself posted on mHandler and
        // would otherwise be dropped too.
        mHandler.removeCallbacksAndMessages(null);
        mIsCommandPending = false;
        sendJsonRpcResult(id);
    }

    private void handleTakePhotoMethod(int id) {
        // The reply is posted first; the pending flag then holds until the dxo_shutter_ready
        // callback clears it.
        sendJsonRpcResult(id);

        mIsCommandPending = true;
        // Any selftimer value other than "0" counts down on a new thread; with "0" the capture is
        // scheduled at once from this thread.
        if (!(mSimulatorService.getSimulatorSettings().getSetting("selftimer").equals("0")))
            new Thread(mSelfTimerRunnable).start();
        else
            processTakePhoto(0);
    }

    /**
     * Counts down from the selftimer value to 0 inclusive, so a value of 3 sends four updates: 3,
     * 2, 1 and 0.
     */
    private Runnable mSelfTimerRunnable = new Runnable() {
        @Override
        public void run() {
            // Local, so a second timer thread started meanwhile counts down on its own.
            int remainingTime = Integer.parseInt(mSimulatorService.getSimulatorSettings().getSetting("selftimer"));
            // Each update is posted 10 ms later than the one before, on top of the 200 ms sleep
            // already spent and the latency the helper adds.
            int timer = 10;
            while (remainingTime >= 0) {
                try {
                    // An interrupt is only logged, and the countdown goes on.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                sendJsonRpcNotification("dxo_selftimer_update",
                        gson.toJsonTree(new SelfTimerUpdateMethod(String.valueOf(remainingTime))), timer, null);
                remainingTime--;
                timer += 10;
            }
            // After the loop the timer has grown by 10 per update, so with selftimer 3 the capture
            // timeline starts at 50.
            processTakePhoto(timer);
        }
    };

    /**
     * Builds the capture timeline as delays counted from now, and the notification helper adds one
     * more latency to each. With latency 10, timer 0 and exposure_time "1/250": timer becomes 60,
     * so shutter_busy goes at 70 ms. The exposure then adds 10 + 4, so end_of_frame goes at 84 ms.
     * Another 110 puts shutter_ready at 194 ms, and that is when the pending flag is cleared.
     * Returns the timer of shutter_ready.
     */
    private int processTakePhoto(int timer) {

        // 50 ms of shutter preparation plus one latency come before dxo_shutter_busy.
        timer = timer + 50 + mCommunicationLatency;

        sendJsonRpcNotification("dxo_shutter_busy", timer, null);

        String exposureTimeStr = mSimulatorService.getSimulatorSettings().getSetting("exposure_time");

        // The exposure in whole milliseconds after truncation, plus one latency.
        int sensorExposureStartDelay = mCommunicationLatency + (int) (getExposureTime(exposureTimeStr) * 1000.0f);

        timer += sensorExposureStartDelay;

        sendJsonRpcNotification("dxo_end_of_frame", timer, null);

        // Readout takes 100 ms plus one latency before the photo is announced and the shutter is
        // ready.
        int sensorExposureCompleteDelay = mCommunicationLatency + 100;

        timer += sensorExposureCompleteDelay;

        // The photo is stored and announced just before the shutter is ready again.
        String path = PathUtils.pathToCamera(new ImageMedia(nextMediaKey(Media.MediaType.IMAGE))
                .getPath$one(Media.Companion.getExtension(Media.FileType.IMAGE_JPEG)));
        // The JPEG is encoded now, from the settings at this moment, although it is stored only
        // when dxo_photo_taken is sent.
        byte[] jpeg = SimulatorJpeg.encode(mSimulatorService.getSimulatorSettings().getAllSettings(),
                Integer.parseInt(mSimulatorService.getSimulatorSettings().getSetting("photo_quality")), mGpsData);
        PhotoTakenMethod photoTakenMethod = new PhotoTakenMethod();
        photoTakenMethod.param = path;
        photoTakenMethod.size = jpeg.length;
        photoTakenMethod.time = "0";
        // dxo_photo_taken and dxo_shutter_ready share the same delay. The Handler runs them in
        // posting order, so the photo is stored and its quickview sent before the shutter is
        // ready.
        sendJsonRpcNotification("dxo_photo_taken", gson.toJsonTree(photoTakenMethod), timer, () -> {
            storeFile(path, jpeg);
            // The quickview: the picture as it is stored.
            mSimulatorService.getApplicationEndpoint().sendPicturePacket(jpeg, SimulatorJpeg.WIDTH, SimulatorJpeg.HEIGHT);
        });

        sendJsonRpcNotification("dxo_shutter_ready", timer, () -> mIsCommandPending = false);
        return timer;
    }

    /**
     * Keeps the region, then focuses on it and tells where, one latency after the reply. A region
     * of all 0 clears it: the camera focuses by itself again and tells nothing.
     */
    private void handleSetRoiMethod(int id, JsonElement param) {
        // The region text is stored as given before it is parsed, so a region of all 0 is stored
        // as well.
        String roi = gson.fromJson(param, SetRoiParam.class).param;
        mSimulatorService.getSimulatorFrameParameters().setFrameParameter("roi", roi);
        sendJsonRpcResult(id);

        // Expected as a JSON array of four integers x1, y1, x2, y2; the clearing check matches
        // only exactly four zeros.
        int[] region = gson.fromJson(roi, int[].class);
        if (Arrays.equals(region, new int[4])) return;
        FocusDoneMethod focusDoneMethod = new FocusDoneMethod();
        // Corners become origin and size: [100, 50, 300, 250] gives [100, 50, 200, 200].
        focusDoneMethod.region = new int[]{region[0], region[1], region[2] - region[0], region[3] - region[1]};
        focusDoneMethod.result = "SUCCESS";
        sendJsonRpcNotification("focus_done", gson.toJsonTree(focusDoneMethod), mCommunicationLatency, null);
    }

    private void handleStartVideoRecordingMethod(int id) {
        sendJsonRpcResult(id);
        mIsCommandPending = true;
        // The notification goes out one latency after the reply, and the flag clears just before
        // it is sent.
        sendJsonRpcNotification("dxo_video_recording_started", mCommunicationLatency, () -> mIsCommandPending = false);
    }

    private void handleStopVideoRecordingMethod(int id) {
        sendJsonRpcResult(id);
        mIsCommandPending = true;
        // The movie and its thumbnail are built and stored only when the completion is sent, one
        // latency after the reply.
        sendJsonRpcNotification("dxo_video_recording_completed", mCommunicationLatency, () -> {
            // The movie shows one frame drawn from the settings twice, its THM thumbnail the same
            // photo. A frame lasts 1001 of a 30000 timescale (29.97 fps); slow motion records at
            // twice that rate.
            Media.Key key = nextMediaKey(Media.MediaType.VIDEO);
            byte[] jpeg = SimulatorJpeg.encode(mSimulatorService.getSimulatorSettings().getAllSettings(), 90, null);
            int timescale = "slow_motion".equals(mSimulatorService.getSimulatorSettings().getSetting("shooting_mode")) ? 60000 : 30000;
            // Both files use the same media key, so their names differ only by extension.
            storeFile(PathUtils.pathToCamera(new VideoMedia(key).getPath$one(Media.Companion.getExtension(Media.FileType.MOVIE))), SimulatorMovie.encode(jpeg, timescale));
            storeFile(PathUtils.pathToCamera(new VideoMedia(key).getPath$one(Media.Companion.getExtension(Media.FileType.MOVIE_THUMBNAIL))), jpeg);
            mIsCommandPending = false;
        });
    }

    private Media.Key nextMediaKey(Media.MediaType type) {
        // Images and videos share one counter in folder 100: the first capture is 1, and a photo
        // taken after a movie takes the next number.
        return new Media.Key(type, 100, ++mLastMediaKey);
    }

    /** Stores under the same name that dxo_fs_get and dxo_fs_rm look up. */
    private void storeFile(String cameraPath, byte[] content) {
        // SimulatorMediaFile is an inner class, so it is created through the store's instance.
        SimulatorMedias.SimulatorMediaFile file = mSimulatorService.getSimulatorMedias().new SimulatorMediaFile();
        file.content = content;
        file.date = new Date();
        // A file already stored under the same two-part name is replaced.
        mSimulatorService.getSimulatorMedias().getFiles().put(getStorageFilename(cameraPath), file);
    }

    /**
     * The camera status that tells the timelapse comes first, then the started notification clears
     * the pending flag after two latencies; the first photo comes after the timelapse delay.
     */
    private void handleStartTimeLapse(int id) {
        sendJsonRpcResult(id);
        mIsCommandPending = true;
        mTimelapsePhotosTaken = 0;
        // Seconds become milliseconds: a delay of 3 puts the first photo at 3000 ms.
        int delay = timelapseSetting("timelapse_delay") * 1000;
        mTimelapseNextPhoto = SystemClock.uptimeMillis() + delay;
        sendCameraStatus();
        sendJsonRpcNotification("dxo_timelapse_recording_started", mCommunicationLatency, () -> mIsCommandPending = false);
        // Posted on mHandler, so dxo_idle also drops the next timelapse photo.
        mHandler.postDelayed(mTimelapsePhoto, delay);
    }

    /** A timelapse setting, in seconds. */
    private int timelapseSetting(String name) {
        // Throws NumberFormatException if the setting is not an integer.
        return Integer.parseInt(mSimulatorService.getSimulatorSettings().getSetting(name));
    }

    /** Takes a photo and tells the new count, then plans the next one, or ends once all are taken. */
    private final Runnable mTimelapsePhoto = new Runnable() {
        @Override
        public void run() {
            // The returned timer is the delay of dxo_shutter_ready, so the completion posted with
            // the same delay comes after it.
            int timer = processTakePhoto(0);
            int interval = timelapseSetting("timelapse_interval") * 1000;
            mTimelapseNextPhoto = SystemClock.uptimeMillis() + interval;
            // The count grows before the test. With a duration of 20 and an interval of 5 the
            // limit is 4: photos 1 to 3 schedule the next one, and the fourth ends the timelapse.
            // The long multiplication keeps large durations from overflowing.
            if (++mTimelapsePhotosTaken < timelapseSetting("timelapse_duration") * 1000L / interval) {
                mHandler.postDelayed(this, interval);
            } else {
                mTimelapsePhotosTaken = -1;
                sendJsonRpcNotification("dxo_timelapse_recording_completed", timer, null);
            }
            // The status after each photo carries the new count, or 0 and not in progress once the
            // timelapse has finished.
            sendCameraStatus();
        }
    };

    private void handleStopTimeLapse(int id) {
        sendJsonRpcResult(id);
        mIsCommandPending = true;
        // Only the next planned photo is cancelled; notifications of a photo already under way
        // still arrive.
        mHandler.removeCallbacks(mTimelapsePhoto);
        mTimelapsePhotosTaken = -1;
        sendJsonRpcNotification("dxo_timelapse_recording_completed", mCommunicationLatency, () -> mIsCommandPending = false);
    }

    private void handleLsMethod(int id) {
        LsResult lsResult = new LsResult();

        lsResult.listing = new JsonArray();

        HashMap<String, SimulatorMedias.SimulatorMediaFile> files = mSimulatorService.getSimulatorMedias().getFiles();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        // Each file becomes a one-key object from its two-part name to its date, in the map's
        // iteration order.
        for (Map.Entry<String, SimulatorMedias.SimulatorMediaFile> entry : files.entrySet()) {
            JsonObject object = new JsonObject();
            object.add(entry.getKey(), new JsonPrimitive(dateFormat.format(entry.getValue().date)));
            lsResult.listing.add(object);
        }

        sendJsonRpcResult(id, gson.toJsonTree(lsResult));
    }

    /** Lists the most recent file alone, by its full path; an empty listing without files. */
    private void handleLastFileMethod(int id) {
        LsLastFileResult result = new LsLastFileResult();
        result.listing = new JsonArray();

        Map.Entry<String, SimulatorMedias.SimulatorMediaFile> last = null;
        for (Map.Entry<String, SimulatorMedias.SimulatorMediaFile> entry : mSimulatorService.getSimulatorMedias().getFiles().entrySet()) {
            // The test is "not before" rather than "after", so among equal dates the entry met
            // later in the map's order wins.
            if (last == null || !entry.getValue().date.before(last.getValue().date)) {
                last = entry;
            }
        }
        if (last != null) {
            JsonObject object = new JsonObject();
            // The two-part storage name gets the card prefix back; getStorageFilename reduces such
            // a path to the same key.
            object.add("C:\\DCIM\\" + last.getKey(), new JsonPrimitive(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(last.getValue().date)));
            result.listing.add(object);
        }

        sendJsonRpcResult(id, gson.toJsonTree(result));
    }

    private void handleOpenFileMethod(int id, JsonElement param) {
        // A full path and a two-part name both reduce to the same key here.
        String filename = getStorageFilename(gson.fromJson(param, OpenFileParam.class).filename);
        SimulatorMedias.SimulatorMediaFile file = mSimulatorService.getSimulatorMedias().getFile(filename);
        if (file == null) {
            sendJsonRpcError(id, -32600, "File media not found into storage");
            return;
        }

        OpenFileResult result = new OpenFileResult();
        // The handle maps to the storage name, not to the bytes, so each read looks the file up
        // again.
        result.handle = mNextFileHandle++;
        result.size = file.content.length;
        mOpenFiles.put(result.handle, filename);
        sendJsonRpcResult(id, gson.toJsonTree(result));
    }

    /** The reply, then the bytes asked for (up to the end of the file) in file packets. */
    private void handleReadFileChunkMethod(int id, JsonElement param) {
        ReadFileChunkParam readParam = gson.fromJson(param, ReadFileChunkParam.class);
        SimulatorMedias.SimulatorMediaFile file = mSimulatorService.getSimulatorMedias().getFile(mOpenFiles.get(readParam.handle));
        if (file == null) {
            sendJsonRpcError(id, -32600, "File not open");
            return;
        }

        SimulatorMedias.SimulatorMediaFile chunk = mSimulatorService.getSimulatorMedias().new SimulatorMediaFile();
        // Both ends are clamped to the file: a 1000-byte file read at position 900 with size 500
        // yields bytes 900 to 999. A position past the end yields an empty chunk and no file
        // packet. The long addition keeps position plus size from overflowing.
        int start = (int) Math.min(readParam.position, file.content.length);
        chunk.content = Arrays.copyOfRange(file.content, start, (int) Math.min((long) start + readParam.size, file.content.length));

        sendJsonRpcResult(id);
        // The first packet goes one latency after the reply's own latency, and the rest follow one
        // latency apart.
        handleGetFilePacketSending(chunk, mCommunicationLatency);
    }

    private void handleGetFileMethod(int id, JsonElement param) {
        GetFileParam getFileParam = gson.fromJson(param, GetFileParam.class);

        String filename = getStorageFilename(getFileParam.param);

        SimulatorMedias.SimulatorMediaFile file = mSimulatorService.getSimulatorMedias().getFile(filename);
        if (file == null) {
            sendJsonRpcError(id, -32600, "File media not found into storage");
            return;
        }

        // Cumulative delay for forwarding and replying events
        int filePacketSendingCumulDelay = 0;

        // Send file reply
        filePacketSendingCumulDelay += handleGetFileReply(id, getFileParam.fetch_size);

        // Send the part asked for: from offset, fetch_size bytes (0: to the end)
        SimulatorMedias.SimulatorMediaFile part = mSimulatorService.getSimulatorMedias().new SimulatorMediaFile();
        // An offset past the end clamps to the length. That leaves an empty part, which sends no
        // packet but still gets the completion.
        int start = (int) Math.min(getFileParam.offset, file.content.length);
        part.content = Arrays.copyOfRange(file.content, start, getFileParam.fetch_size == 0 ? file.content.length
                : (int) Math.min(start + getFileParam.fetch_size, file.content.length));

        // Send file packet
        filePacketSendingCumulDelay += handleGetFilePacketSending(part, filePacketSendingCumulDelay);

        // Send file packet transfer complete event
        mFileGetEnd = SystemClock.uptimeMillis() + filePacketSendingCumulDelay + mCommunicationLatency;
        // With latency 10 and a 100000-byte file read whole, the reply goes at 10 and packets of
        // 65504 and 34496 bytes at 20 and 30. The completion is posted on mFileHandler at 40,
        // which is also mFileGetEnd, and sent through sendJson one latency later.
        mFileHandler.postDelayed(() -> sendJsonRpcNotification("dxo_fs_get_file_complete", null, 0, null), filePacketSendingCumulDelay + mCommunicationLatency);
    }

    /** Ends a running dxo_fs_get unfinished: what it has left to send is dropped. */
    private void handleCancelFileGetMethod(int id) {
        // Once the end time has passed, or before any dxo_fs_get, there is nothing to cancel and
        // an error goes out.
        if (SystemClock.uptimeMillis() >= mFileGetEnd) {
            sendJsonRpcError(id, -32600, "No file transfer");
            return;
        }
        // Drops every queued packet and the pending completion together, including the packets of
        // a file_read_chunk, which also go through this handler.
        mFileHandler.removeCallbacksAndMessages(null);
        mFileGetEnd = 0;
        sendJsonRpcResult(id);
    }

    private int handleGetFileReply(int id, long fetchSize) {
        GetFileResult getFileResult = new GetFileResult();
        // The size reported is the fetch_size asked for, which is 0 when the whole file is
        // requested, not the number of bytes sent.
        getFileResult.size = fetchSize;
        sendJsonRpcResult(id, gson.toJsonTree(getFileResult));
        // Returns the reply's delay so that the packets are scheduled after it.
        return mCommunicationLatency;
    }

    private int handleGetFilePacketSending(SimulatorMedias.SimulatorMediaFile file, int sequenceDelay) {
        // 0xFFE0 is 65504 bytes, the largest payload put in one packet.
        final int MaxPacketSize = 0xFFE0;

        InputStream stream = new ByteArrayInputStream(file.content);

        int sendingCumulDelay = 0;

        try {
            while (stream.available() > 0) {
                // A fresh buffer for each packet, because each posted send keeps its own array
                // until it runs.
                byte[] buffer = new byte[MaxPacketSize];

                // Before the first read every byte is available, so only the first packet is
                // marked START_OF_FILE; a single-packet file carries both flags.
                boolean isFirst = stream.available() == file.content.length;

                int len = stream.read(buffer);

                if (len > 0) {
                    boolean isLast = stream.available() == 0;

                    EnumSet<FilePacketFlags> flags = EnumSet.noneOf(FilePacketFlags.class);

                    if (isFirst) {
                        flags.add(FilePacketFlags.START_OF_FILE);
                    }
                    if (isLast) {
                        flags.add(FilePacketFlags.END_OF_FILE);
                    }

                    // Each packet goes one latency after the previous one, and the sum is returned
                    // so that callers can schedule what follows.
                    sendingCumulDelay += mCommunicationLatency;

                    int totalTime = sequenceDelay + sendingCumulDelay;

                    sendFilePacket(buffer, 0, len, flags, totalTime, null);
                }
            }

            stream.close();

        } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        }

        return sendingCumulDelay;
    }

    private void handleDeleteFileMethod(int id, JsonElement param) {
        String filename = gson.fromJson(param, RmParam.class).param;

        filename = getStorageFilename(filename);

        // removeFile reports whether something was removed, and a missing name gets -32600.
        if (mSimulatorService.getSimulatorMedias().removeFile(filename)) {
            sendJsonRpcResult(id);
        } else {
            sendJsonRpcError(id, -32600, "File media not found into storage");
        }
    }

    /** Every stored file is gone once the card is formatted. */
    private void handleFormatSdCardMethod(int id) {
        // Only the files go; settings, status and open handles stay.
        mSimulatorService.getSimulatorMedias().getFiles().clear();
        sendJsonRpcResult(id);
    }

    /** The access point starts when an SSID and a token are given; the camera then tells so. */
    private void handleStartWifiMethod(int id, JsonElement params) {
        StartWifiParam param = gson.fromJson(params, StartWifiParam.class);
        WifiCredentialsStatusMethod status = new WifiCredentialsStatusMethod();
        // The SSID and the token must both be present and non-empty; otherwise the notification
        // carries false.
        status.param = param.ssid != null && !param.ssid.isEmpty() && param.wifi_token != null && !param.wifi_token.isEmpty();
        sendJsonRpcResult(id);
        // The state changes just before the notification is sent, one latency after the reply, and
        // from then on the camera's Wi-Fi thread can read the token.
        sendJsonRpcNotification("dxo_wifi_credentials_acceptance", gson.toJsonTree(status), mCommunicationLatency, () -> {
            mIsWifiStarted = status.param;
            mWifiToken = status.param ? param.wifi_token : null;
        });
    }

    private void handleStopWifiMethod(int id) {
        sendJsonRpcResult(id);
        // Stopped at once, without a notification; the reply still takes one latency.
        mIsWifiStarted = false;
        mWifiToken = null;
    }

    /** The token the access point was started with, null while it is off. */
    String getWifiToken() {
        return mWifiToken;
    }

    private void handleFlashFirmwareMethod(int id) {
        FirmwareCheckedMethod firmwareCheckedMethod = new FirmwareCheckedMethod();

        SimulatorStatus simulatorStatus = mSimulatorService.getSimulatorStatus();

        // The checks run in order, so a battery below 50 takes precedence over a missing or
        // failing card.
        if (simulatorStatus.getBatteryLevel() < 50) {
            firmwareCheckedMethod.param = "NOT_ENOUGH_BATTERY";
        } else if (simulatorStatus.getCardExist() == 0) {
            firmwareCheckedMethod.param = "SD_CARD_REMOVED";
        } else if (simulatorStatus.getCardError() == 1) {
            firmwareCheckedMethod.param = "SD_CARD_ERROR";
        } else {
            firmwareCheckedMethod.param = "SUCCESS";
        }

        // The check is sent one latency from now, and the callback runs just before it. Only
        // NOT_ENOUGH_BATTERY answers the request with an error; the card cases still get a result
        // but no reboot.
        sendJsonRpcNotification("dxo_firmware_checked", gson.toJsonTree(firmwareCheckedMethod), 0, () -> {
            if (firmwareCheckedMethod.param.equals("NOT_ENOUGH_BATTERY")) {
                sendJsonRpcError(id, -1, "Procedure fails somewhere !!");
            } else {
                sendJsonRpcResult(id);
            }
            if (firmwareCheckedMethod.param.equals("SUCCESS")) {
                // The reboot runs two latencies after the check and goes through mHandler, so a
                // dxo_idle before then cancels it.
                mHandler.postDelayed(this::reboot, 2 * mCommunicationLatency);
            }
        });
    }

    /** Installs the firmware and restarts: the link drops, and the application connects again. */
    private void reboot() {
        if (mLastFilePut != null) {
            // The whole uploaded file, read as ASCII with surrounding whitespace trimmed, becomes
            // the reported version; with nothing uploaded, the version stays.
            mFirmwareVersion = new String(mLastFilePut, StandardCharsets.US_ASCII).trim();
        }
        mSimulatorService.getApplicationEndpoint().dropConnection();
    }

    private void sendJsonRpcError(int id, int code, String message) {
        // Errors go out one latency later on mHandler, like results.
        sendJson(gson.toJson(new JsonRpcError(id, code, message)), mCommunicationLatency, null);
    }

    private void sendJsonRpcResult(int id) {
        sendJsonRpcResult(id, null);
    }

    private void sendJsonRpcResult(int id, JsonElement result) {
        // Fail mode overrides every result, with or without a value.
        if (mFailMode) {
            sendJsonRpcError(id, -32603, "Internal error");
        } else if (result == null) {
            sendJson(gson.toJson(new JsonRpcResult(id)), mCommunicationLatency, null);
        } else {
            sendJson(gson.toJson(new JsonRpcResult(id, result)), mCommunicationLatency, null);
        }
    }

    private void sendJsonRpcNotification(String method, int timer, Runnable callback) {
        // The timer is added to the latency, so a timer of 0 still means one latency.
        sendJson(gson.toJson(new JsonRpcNotification(method)), mCommunicationLatency + timer, callback);
    }

    private void sendJsonRpcNotification(String method, JsonElement param, int timer, Runnable callback) {
        sendJson(gson.toJson(new JsonRpcNotification(method, param)), mCommunicationLatency + timer, callback);
    }

    private void sendJson(String data, int delay, Runnable callback) {
        // With a positive delay the callback runs on the main looper just before the message is
        // sent, so the state it changes is in place when the application receives the message.
        // With 0 both run at once on the caller's thread.
        if (delay > 0) {
            mHandler.postDelayed(() -> {
                if (callback != null) callback.run();
                mSimulatorService.getApplicationEndpoint().sendJsonMessage(data);
            }, delay);
        } else {
            if (callback != null) callback.run();
            mSimulatorService.getApplicationEndpoint().sendJsonMessage(data);
        }
    }

    /**
     * Unlike sendJson, each delayed chunk is posted on mFileHandler rather than mHandler.
     */
    private void sendFilePacket(byte[] data, int offset, int len, EnumSet<FilePacketFlags> flags, int delay, Runnable callback) {
        // Same order as sendJson: the callback first, then the packet.
        if (delay > 0) {
            mFileHandler.postDelayed(() -> {
                if (callback != null) callback.run();
                mSimulatorService.getApplicationEndpoint().sendFilePacket(data, offset, len, flags);
            }, delay);
        } else {
            if (callback != null) callback.run();
            mSimulatorService.getApplicationEndpoint().sendFilePacket(data, offset, len, flags);
        }
    }

    // Parses a fraction such as "1/250" into seconds
    private static float getExposureTime(String value) {
        // Split into at most two parts: "1/250" gives 1 and 250, so 0.004 s. Text without a slash
        // has no second part and throws.
        String[] exposureTime = value.split("/", 2);
        int num = Integer.parseInt(exposureTime[0]);
        int den = Integer.parseInt(exposureTime[1]);
        return (float) num / (float) den;
    }

    // Keeps the last two backslash-separated parts of the path
    private static String getStorageFilename(String filepath) {
        // The regex matches a single backslash: A\B\C\D keeps C\D. The path needs at least one
        // backslash.
        String[] tokens = filepath.split("\\\\");
        return tokens[tokens.length - 2] + "\\" + tokens[tokens.length - 1];
    }

    /**
     * Skips only fields named serialVersionUID; no class is skipped.
     */
    private static class FieldExtractor implements ExclusionStrategy {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return "serialVersionUID".equals(f.getName());
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }
}
