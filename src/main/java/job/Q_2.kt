package job

import kotlinx.coroutines.ensureActive
import kotlin.coroutines.CoroutineContext

/** The job of a collecting coroutine, so a collector that never returns stops when it is cancelled. */
class Q_2(private val job: kotlinx.coroutines.Job?) {
    fun ensureActive() {
        job?.ensureActive()
    }

    companion object {
        @JvmStatic
        fun of(context: CoroutineContext) = Q_2(context[kotlinx.coroutines.Job])
    }
}
