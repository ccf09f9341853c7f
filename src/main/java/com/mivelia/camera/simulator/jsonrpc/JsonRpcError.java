/*
 * Describes a JSON-RPC 2.0 error response whose public fields serialize to the reply; the
 * constructor fills the nested error element with code and message.
 */
package com.mivelia.camera.simulator.jsonrpc;

@SuppressWarnings({
        "unused"
})
public class JsonRpcError {

    public String jsonrpc = "2.0";

    public JsonRpcErrorElement error = new JsonRpcErrorElement();

    public int id;

    public JsonRpcError(int id, int code, String message) {
        error.code = code;
        error.message = message;

        this.id = id;
    }
}
