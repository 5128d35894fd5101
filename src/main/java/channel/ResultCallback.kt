/*
 * Wraps a method result so that success and error replies made from any thread are delivered on
 * the main looper.
 */
package channel

import android.os.Handler
import android.os.Looper
import messaging.MethodResult

/** Answers a method result on the main thread, through delegate. */
class ResultCallback(val delegate: Any) {
    private val main = Handler(Looper.getMainLooper())

    fun success(value: Any?) {
        main.post { (delegate as MethodResult).success(value) }
    }

    /**
     * delegate must be a MethodResult. The cast happens only when the posted block runs on the
     * main thread.
     */
    fun reply(code: String, message: String?, details: Any?) {
        main.post { (delegate as MethodResult).error(code, message, details) }
    }
}
