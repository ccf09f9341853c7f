package com.mivelia.camera.piserver;

import java.nio.ByteBuffer;

/**
 * Provides callback for handling completion of API calls.
 */
interface PiClientListener {
    /**
     * Completion callback for PiInterface commands.
     * @param result error code.
     * @param message returned data from interface.
     */
    void onResult(byte result, ByteBuffer message);
}
