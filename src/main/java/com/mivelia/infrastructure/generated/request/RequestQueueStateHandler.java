package com.mivelia.infrastructure.generated.request;

/**
 * Listener to queue state change.
 */
public abstract class RequestQueueStateHandler {
    /**
     * Called on queue state change (empty or not).
     */
    public abstract void onIdleState(boolean isIdle);

}
