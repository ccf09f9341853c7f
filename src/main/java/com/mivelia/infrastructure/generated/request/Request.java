/*
 * Abstract request whose one operation registers a RequestCompletionHandler for its outcome. The
 * nested CppProxy implements it over a native object named by a long reference: each call forwards
 * that reference to a native method, and destroy releases the native object.
 */
package com.mivelia.infrastructure.generated.request;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Request to be sent through a request adaptor.
 */
public abstract class Request {
    /**
     * Set a listener to be notified when the request has been processed with success or error.
     */
    public abstract void setCompletionHandler(RequestCompletionHandler completionHandler);

    /**
     * A zero reference is rejected at construction, so every forwarded call carries a nonzero one.
     */
    private static final class CppProxy extends Request {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy() {
            boolean destroyed = this.destroyed.getAndSet(true);
            // getAndSet returns the earlier flag, so repeated or concurrent destroy calls,
            // including the one from finalize, free the native object once.
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable {
            destroy();
            super.finalize();
        }
        private native void nativeDestroy(long nativeRef);

        @Override
        public void setCompletionHandler(RequestCompletionHandler completionHandler)
        {
            native_setCompletionHandler(this.nativeRef, completionHandler);
        }
        private native void native_setCompletionHandler(long _nativeRef, RequestCompletionHandler completionHandler);
    }
}
