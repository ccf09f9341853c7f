package com.mivelia.infrastructure.generated.request;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * A JSON-RPC call to the camera. A null method marks a request the camera cannot take (no method
 * or no value for it in the protocol); the adaptor then ends it with INVALID_REQUEST unsent.
 */
final class JsonRequest extends Request {
    /** The code the camera answers an unknown method with. */
    static final int INVALID_REQUEST = -32600;

    /** How the camera writes dates, as in its file listing. */
    static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static final Gson GSON = new Gson();

    String method;
    final JsonElement params;
    /**
     * Notification that ends the command on the camera side. Until it arrives, after the answer,
     * the request stays in flight. Null when the answer alone ends it.
     */
    String endMethod;
    final boolean isSoftShutter;
    RequestCompletionHandler completionHandler;
    int id = -1;
    boolean answered;
    boolean ended;
    /** Non-zero when a notification has already told that the request fails. */
    int errorCode;

    JsonRequest(String method, Object params, String endMethod) {
        this(method, params, endMethod, false);
    }

    private JsonRequest(String method, Object params, String endMethod, boolean isSoftShutter) {
        this.method = method;
        this.params = params == null ? null : GSON.toJsonTree(params);
        this.endMethod = endMethod;
        this.isSoftShutter = isSoftShutter;
    }

    /** The shutter's method depends on the camera's mode, so the adaptor picks it when sending. */
    static JsonRequest softShutter() {
        return new JsonRequest(null, null, null, true);
    }

    @Override
    public void setCompletionHandler(RequestCompletionHandler completionHandler) {
        this.completionHandler = completionHandler;
    }
}
