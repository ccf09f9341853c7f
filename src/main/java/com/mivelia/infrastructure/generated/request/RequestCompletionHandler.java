package com.mivelia.infrastructure.generated.request;

/**
 * A completion handler will notify when a request succeeded or failed.
 */
public abstract class RequestCompletionHandler {
    /**
     * The request succeeded.
     */
    public abstract void onSuccess();

    /**
     * The request failed.
     */
    public abstract void onError(int statusCode);

}
