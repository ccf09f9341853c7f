package com.mivelia.infrastructure.generated.request;

/**
 * Listener waiting for JSON data to send over the wire.
 */
public abstract class RequestTransmissionHandler {
    /**
     * The data to be sent.
     */
    public abstract void onJson(String data);

}
