/*
 * Keeps the PiClient given at construction and has no other behaviour.
 */
package com.mivelia.camera.piserver;

public class PiInterface {
    private final PiClient mClient;

    PiInterface(PiClient client) {
        mClient = client;
    }
}
