package com.mivelia.infrastructure.generated.request;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wrapper allowing contextual request processing.
 */
public abstract class RequestAdaptor {
    /**
     * Returns a JSON-RPC adaptor. The loss-detection threshold is not used by it.
     */
    public static RequestAdaptor create(int transportRtpLossDetectionThreshold) {
        return new JsonRequestAdaptor();
    }

    /**
     * Set a listener to be notified when the queue state changes.
     */
    public abstract void setQueueStateChangedHandler(RequestQueueStateHandler handler);

    /**
     * Set a handler for any received camera requests.
     */
    public abstract void setCameraReceptionHandler(CameraRequestReceptionHandler handler);

    /**
     * Set a handler for any received capture requests.
     */
    public abstract void setCaptureReceptionHandler(CaptureRequestReceptionHandler handler);

    /**
     * Set a handler for any received sdcard requests.
     */
    public abstract void setSdcardReceptionHandler(SdcardRequestReceptionHandler handler);

    /**
     * Set a handler for any received setting requests.
     */
    public abstract void setSettingReceptionHandler(SettingRequestReceptionHandler handler);

    /**
     * Set a listener to be notified when JSON data is to be sent.
     */
    public abstract void setTransmissionHandler(RequestTransmissionHandler handler);

    /**
     * Receive JSON data.
     */
    public abstract void receiveJson(String json);

    /**
     * Send a request.
     */
    public abstract void send(Request request);

    /**
     * Clears the sent requests queue.
     */
    public abstract void reset();

    /**
     * Checks whether the queue is idle or not.
     */
    public abstract boolean isIdle();

    /**
     * A suspended queue will not automatically create the next request object to serve.
     */
    public abstract void setSuspended(boolean suspended);

    /**
     * Java handle over a native adaptor. Every call forwards nativeRef together with its
     * arguments.
     */
    private static final class CppProxy extends RequestAdaptor {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            // Zero would mean there is no native object behind the handle, so construction fails
            // at once.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy() {
            // The flag flips only once, so the native adaptor is released a single time, whichever
            // of destroy and finalize runs first.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        /**
         * Releases the native side when the handle is collected without an explicit destroy.
         */
        protected void finalize() throws Throwable {
            destroy();
            super.finalize();
        }
        private native void nativeDestroy(long nativeRef);

        @Override
        public void setQueueStateChangedHandler(RequestQueueStateHandler handler)
        {
            // Per the existing comment on setQueueStateChangedHandler, the handler learns of queue
            // state changes through onIdleState. isIdle can be polled instead.
            native_setQueueStateChangedHandler(this.nativeRef, handler);
        }
        private native void native_setQueueStateChangedHandler(long _nativeRef, RequestQueueStateHandler handler);

        @Override
        public void setCameraReceptionHandler(CameraRequestReceptionHandler handler)
        {
            native_setCameraReceptionHandler(this.nativeRef, handler);
        }
        private native void native_setCameraReceptionHandler(long _nativeRef, CameraRequestReceptionHandler handler);

        @Override
        public void setCaptureReceptionHandler(CaptureRequestReceptionHandler handler)
        {
            native_setCaptureReceptionHandler(this.nativeRef, handler);
        }
        private native void native_setCaptureReceptionHandler(long _nativeRef, CaptureRequestReceptionHandler handler);

        @Override
        public void setSdcardReceptionHandler(SdcardRequestReceptionHandler handler)
        {
            native_setSdcardReceptionHandler(this.nativeRef, handler);
        }
        private native void native_setSdcardReceptionHandler(long _nativeRef, SdcardRequestReceptionHandler handler);

        @Override
        public void setSettingReceptionHandler(SettingRequestReceptionHandler handler)
        {
            native_setSettingReceptionHandler(this.nativeRef, handler);
        }
        private native void native_setSettingReceptionHandler(long _nativeRef, SettingRequestReceptionHandler handler);

        @Override
        public void setTransmissionHandler(RequestTransmissionHandler handler)
        {
            // Outgoing JSON produced for sent requests reaches this handler's onJson. The adaptor
            // does not do the transport itself.
            native_setTransmissionHandler(this.nativeRef, handler);
        }
        private native void native_setTransmissionHandler(long _nativeRef, RequestTransmissionHandler handler);

        @Override
        public void receiveJson(String jsonRequest)
        {
            // Incoming JSON enters here. Responses are then routed to the camera, capture, sdcard
            // or setting reception handlers.
            native_receiveJson(this.nativeRef, jsonRequest);
        }
        private native void native_receiveJson(long _nativeRef, String jsonRequest);

        @Override
        public void send(Request request)
        {
            native_send(this.nativeRef, request);
        }
        private native void native_send(long _nativeRef, Request request);

        @Override
        public void reset()
        {
            // Clears the queue of sent requests, per the existing comment on reset.
            native_reset(this.nativeRef);
        }
        private native void native_reset(long _nativeRef);

        @Override
        public boolean isIdle()
        {
            return native_isIdle(this.nativeRef);
        }
        private native boolean native_isIdle(long _nativeRef);

        @Override
        public void setSuspended(boolean suspended)
        {
            // While suspended, the queue does not create the next request object to serve.
            native_setSuspended(this.nativeRef, suspended);
        }
        private native void native_setSuspended(long _nativeRef, boolean suspended);
    }
}
