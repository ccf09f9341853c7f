/*
 * Parses one JSON-RPC 2.0 message string with Gson and dispatches it to one of the four Callback
 * methods according to its members. A message with an id becomes a result, an error or a method
 * call, checked in that order, and a message without an id becomes a notification. The Receivable
 * returned by the callback is passed back to the caller. Any message that fails validation or
 * parsing is logged and yields null.
 */
package com.mivelia.camera.simulator.jsonrpc;

import app.logging.AppLog;

import com.mivelia.camera.simulator.protocol.Receivable;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.util.Objects;

public class JsonRpcReader {

    private static final String JSON_RPC_TAG = "jsonrpc";

    private static final String JSON_RPC_VERSION = "2.0";

    private static final String JSON_RPC_ID_TAG = "id";

    private static final String JSON_RPC_METHOD_TAG = "method";

    private static final String JSON_RPC_PARAMS_TAG = "params";

    private static final String JSON_RPC_RESULT_TAG = "result";

    private static final String JSON_RPC_ERROR_TAG = "error";

    public interface Callback {

        Receivable onJsonRpcNotification(String method, JsonElement params);

        Receivable onJsonRpcMethod(int id, String method, JsonElement params);

        Receivable onJsonRpcResult(int id, JsonElement result);

        Receivable onJsonRpcError(int id, JsonElement error);
    }

    private final Gson gson;

    private final Callback mCallback;

    public JsonRpcReader(Gson gson, Callback callback) {
        this.gson = gson;

        mCallback = callback;
    }

    public Receivable readJson(String json) {
        // A null string throws NullPointerException instead of returning null like other bad
        // input.
        Objects.requireNonNull(json);

        try {
            JsonObject elements = gson.fromJson(json, JsonObject.class);

            // Empty messages, for which the parser returns null, and messages that lack "jsonrpc"
            // or carry any version other than "2.0" are dropped.
            if (elements == null || !elements.has(JSON_RPC_TAG) || !JSON_RPC_VERSION.equals(elements.get(JSON_RPC_TAG).getAsString())) {
                AppLog.error(new Exception("Invalid JSON: " + json));
                return null;
            }

            if (elements.has(JSON_RPC_ID_TAG)) {
                // A null id is only valid for an error response
                if (elements.get(JSON_RPC_ID_TAG).isJsonNull()) {
                    if (elements.has(JSON_RPC_ERROR_TAG)) {
                        // The error is still delivered, with Receivable.INVALID_ID standing in for
                        // the null id.
                        return mCallback.onJsonRpcError(Receivable.INVALID_ID, elements.get(JSON_RPC_ERROR_TAG));
                    }

                    AppLog.error(new Exception("Invalid JSON: " + json));
                    return null;
                }

                // A string id such as "7" converts to 7; a non-numeric id makes getAsInt throw an
                // exception that the JsonSyntaxException handler below does not catch.
                int id = elements.get(JSON_RPC_ID_TAG).getAsInt();

                // If a message carries both result and error, result wins, and a method name only
                // counts when neither is present.
                if (elements.has(JSON_RPC_RESULT_TAG)) {
                    return mCallback.onJsonRpcResult(id, elements.get(JSON_RPC_RESULT_TAG));
                } else if (elements.has(JSON_RPC_ERROR_TAG)) {
                    return mCallback.onJsonRpcError(id, elements.get(JSON_RPC_ERROR_TAG));
                } else if (elements.has(JSON_RPC_METHOD_TAG)) {
                    // If params is absent, get returns null and the callback receives null params.
                    return mCallback.onJsonRpcMethod(id, elements.get(JSON_RPC_METHOD_TAG).getAsString(), elements.get(JSON_RPC_PARAMS_TAG));
                }

                // An id with none of result, error or method is logged here and reaches the final
                // return null.
                AppLog.error(new Exception("Invalid JSON: " + json));
            } else {
                if (elements.has(JSON_RPC_METHOD_TAG)) {
                    return mCallback.onJsonRpcNotification(elements.get(JSON_RPC_METHOD_TAG).getAsString(), elements.get(JSON_RPC_PARAMS_TAG));
                }

                AppLog.error(new Exception("Invalid JSON: " + json));
            }
        } catch (JsonSyntaxException e) {
            AppLog.error(e);
            return null;
        }

        return null;
    }
}
