package com.mivelia.infrastructure.utils

import android.os.Process
import java.util.concurrent.ThreadFactory

/**
 * Class used to define a thread factory with a specific thread priority. This class is useful for
 * sharing the same thread priority between all the tasks managed by a pool
 */
class PriorityThreadFactory(private val threadPriority: Int) : ThreadFactory {
    override fun newThread(runnable: Runnable): Thread {
        val wrapperRunnable = Runnable {
            // Set from inside the new thread, because Process.setThreadPriority applies to the
            // calling thread.
            Process.setThreadPriority(threadPriority)
            runnable.run()
        }
        return Thread(wrapperRunnable)
    }

}
