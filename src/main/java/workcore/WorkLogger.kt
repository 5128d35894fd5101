/*
 * Writes debug-level messages to Android's log under the given tag.
 */
package workcore

import android.util.Log

object WorkLogger {
    @JvmStatic
    fun instance() = this

    fun log(tag: String, message: String) {
        Log.d(tag, message)
    }
}
