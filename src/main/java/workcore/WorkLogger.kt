package workcore

import android.util.Log

class WorkLogger {
    fun log(tag: String, message: String) {
        Log.d(tag, message)
    }

    companion object {
        private val logger = WorkLogger()

        @JvmStatic
        fun instance() = logger
    }
}
