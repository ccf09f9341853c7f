/*
 * Holds the code and message of a JSON-RPC error object.
 */
package com.mivelia.camera.simulator.jsonrpc;

@SuppressWarnings({
        "unused"
})
public class JsonRpcErrorElement {

    public int code;
    public String message;
}
