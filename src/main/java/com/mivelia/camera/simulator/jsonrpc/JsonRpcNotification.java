/*
 * Describes a JSON-RPC 2.0 notification, a method with params and no id; when no params are given,
 * it carries an empty JSON object rather than null.
 */
package com.mivelia.camera.simulator.jsonrpc;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class JsonRpcNotification {

    public String jsonrpc = "2.0";

    public JsonElement params = new JsonObject();

    public String method;

    public JsonRpcNotification(String method) {
        this.method = method;
    }

    public JsonRpcNotification(String method, JsonElement params) {
        this.method = method;
        this.params = params;
    }
}
