/*
 * Checked error that MjpgDecoder reports when a frame fails to decode, optionally wrapping the
 * cause.
 */
package com.mivelia.exoplayermjpg.renderer.mjpg;

public final class MjpgDecoderException extends Exception {
    MjpgDecoderException(String message) {
        super(message);
    }

    MjpgDecoderException(String message, Throwable cause) {
        super(message, cause);
    }
}
