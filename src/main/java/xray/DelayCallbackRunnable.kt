/*
 * Sends delay as the callback's success value, on whichever thread runs it.
 */
package xray

import channel.ResultCallback

/** Answers the callback with a measured delay (kind 0 a server's, kind 1 the connected one's). */
class DelayCallbackRunnable(val callback: ResultCallback, val delay: Long, val kind: Int) : Runnable {
    override fun run() {
        callback.success(delay)
    }
}
