/*
 * Stages of a capture, IDLE first; CaptureStatus holds one as its state.
 */
package com.mivelia.infrastructure.generated.request;

public enum CaptureState {
    IDLE,
    TIMER,
    EXPOSURE,
    PROCESSING;
}
