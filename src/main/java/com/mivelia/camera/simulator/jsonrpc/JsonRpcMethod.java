/*
 * Describes a JSON-RPC 2.0 request with an automatically numbered id and optional params.
 */
package com.mivelia.camera.simulator.jsonrpc;

import com.google.gson.JsonElement;

@SuppressWarnings("unused")
public class JsonRpcMethod {

    private static int sNextId;

    public String jsonrpc = "2.0";

    public String method;

    public int id;

    public JsonElement params;

    public JsonRpcMethod(String method) {
        this.method = method;
        // Each new request takes the next value of a class-wide counter starting at 0, so the
        // first three requests get ids 0, 1 and 2.
        this.id = sNextId++;
    }

    public JsonRpcMethod(String method, JsonElement params) {
        this(method);

        this.params = params;
    }
}
