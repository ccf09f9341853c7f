package com.mivelia.infrastructure.utils

import android.os.Handler
import android.os.Looper

/* Looper for the main thread */
private val mainLooper = Looper.getMainLooper()
/* Used to execute on main thread actions */
val mainHandler = Handler(mainLooper)
/* UI thread */
val mainThread = mainLooper.thread!!

/**
 * Runs action at once on the main thread; from other threads it is queued.
 */
inline fun runOnUiThread(crossinline action:() -> Unit) {
    if(mainThread == Thread.currentThread()) {
        action()
    } else {
        mainHandler.post {action()}
    }
}
