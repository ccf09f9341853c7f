/*
 * Describes a JSON-RPC 2.0 success response for a request id; when no result is given, it
 * serializes an empty JSON object instead of null.
 */
package com.mivelia.camera.simulator.jsonrpc;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

@SuppressWarnings("unused")
public class JsonRpcResult {

    public String jsonrpc = "2.0";

    public JsonElement result = new JsonObject();

    public int id;

    public JsonRpcResult(int id) {
        this.id = id;
    }

    public JsonRpcResult(int id, JsonElement result) {
        this.id = id;
        this.result = result;
    }
}
