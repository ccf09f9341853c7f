/*
 * Runs MediaRequest objects one at a time from a FIFO queue. enqueueRequest adds a request and
 * pumps the queue on the main thread. processRequestQueue starts the next request only when none
 * is pending. The completion callbacks forward to the request's listener, clear the pending slot
 * and pump again. The busy flag ties queue activity to a wake lock, a sticky
 * RequestQueueStateEvent, starting CameraMediaService, and stopSelf once idle.
 */
package com.mivelia.infrastructure.medias

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.PowerManager
import com.mivelia.infrastructure.camera.CameraMediaService
import com.mivelia.infrastructure.medias.requests.MediaRequest
import com.mivelia.infrastructure.utils.mainHandler
import com.mivelia.infrastructure.utils.mainThread
import java.util.ArrayDeque
import java.util.Deque
import org.greenrobot.eventbus.EventBus

abstract class MediaService : Service(), MediaRequest.CompletionListener {

    /**
     * Posted sticky, so subscribers that register later still receive the current busy state.
     */
    class RequestQueueStateEvent(val isBusy: Boolean)

    protected var pendingRequest: MediaRequest? = null
        private set

    private fun setBusy(busy: Boolean) {

        // The early return keeps acquire and release strictly paired, one for each change of
        // state.
        if (busy == isBusy)
            return

        if (busy) {
            isBusy = true
            startService(Intent(this, CameraMediaService::class.java))
            EventBus.getDefault().postSticky(RequestQueueStateEvent(true))
            // The wake lock is created in onCreate, so setBusy must not run before that.
            wakeLock!!.acquire()
        } else {
            wakeLock!!.release()
            EventBus.getDefault().postSticky(RequestQueueStateEvent(false))
            stopSelf()
            isBusy = false
        }
    }

    override fun onCreate() {
        super.onCreate()
        val powerManager : PowerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"MediaServiceWakeLock")
    }

    override fun onDestroy() {
        // Removes the last state so a destroyed service does not leave a stale busy flag for new
        // subscribers.
        EventBus.getDefault().removeStickyEvent(RequestQueueStateEvent::class.java)
        super.onDestroy()
    }

    override fun onSuccess(request: MediaRequest) {
        request.listener?.onSuccess(request)
        // The identity check keeps a late callback from a request that is no longer pending from
        // clearing the current one.
        if (pendingRequest === request)
            pendingRequest = null
        processRequestQueue()
    }

    override fun onError(request: MediaRequest) {
        request.listener?.onError(request)
        if (pendingRequest === request)
            pendingRequest = null
        processRequestQueue()
    }

    fun hasRequest(id: Int): Boolean {
        synchronized(requestQueue) {
            return requestQueue.any { request -> request.id() == id }
        }
    }

    /**
     * Removes only the first queued match, with onCancel. A pending match is interrupted instead,
     * and its completion arrives through onSuccess or onError.
     */
    fun cancelRequest(id: Int) {

        synchronized(requestQueue) {
            with (requestQueue.iterator()) {
                while (hasNext()) {
                    val req = next()
                    if (req.id() == id) {
                        req.listener?.onCancel(req)
                        remove()
                        break
                    }
                }
            }
        }

        val request = pendingRequest
        if (request != null && request.id() == id)
            request.interrupt()
    }

    protected fun enqueueRequest(request: MediaRequest) {

        // Requests submitted while a flush is running are silently ignored.
        if (flushingRequestQueue)
            return

        // When before() returns true, the request is dropped without being queued and without any
        // listener callback.
        if (request.before())
            return

        synchronized(requestQueue) {
            requestQueue.add(request)
        }

        // Pumping always happens on the main thread; other threads post it through mainHandler.
        when (Thread.currentThread()) {
            mainThread -> processRequestQueue()
            else -> mainHandler.post { processRequestQueue() }
        }
    }

    /**
     * Queued requests get onCancel. The pending request is reported through onError by
     * dropPendingRequest, not cancelled.
     */
    protected fun flushRequestQueue() {
        synchronized(requestQueue) {
            flushingRequestQueue = true
            for (request in requestQueue)
                request.listener?.onCancel(request)
            requestQueue.clear()
            flushingRequestQueue = false
        }
        dropPendingRequest()
    }

    protected open fun processRequestQueue() {

        var request: MediaRequest? = null

        // Polling only when nothing is pending keeps at most one request in flight.
        if (pendingRequest == null) {
            synchronized(requestQueue) {
                request = requestQueue.poll()
            }
        }

        if (request != null) {
            setBusy(true)
            pendingRequest = request
            pendingRequest!!.request()
        } else if (pendingRequest == null) {
            setBusy(false)
        }
    }

    protected fun updateQueueState() {
        // Busy here reflects queue emptiness alone and ignores pendingRequest.
        val empty = synchronized(requestQueue) {
            requestQueue.isEmpty()
        }
        setBusy(!empty)
    }

    private fun dropPendingRequest() {
        val request = pendingRequest
        if (request != null) {
            // The request is not interrupted; its listener is told it failed, and the queue moves
            // on.
            request.listener?.onError(request)
            pendingRequest = null
            processRequestQueue()
        }
    }

    private var wakeLock: PowerManager.WakeLock? = null
    private var isBusy = false
    private var flushingRequestQueue = false

    /**
     * ArrayDeque is not thread-safe, so every access is guarded by synchronizing on it.
     */
    private val requestQueue: Deque<MediaRequest> = ArrayDeque()
}
