/*
 * Runs BinaryFunction blocks written in continuation-passing form as coroutines on a Scope, and
 * exposes each run as a JobState.
 */
package coroutinecore

import functions.BinaryFunction
import job.JobState
import kotlinx.coroutines.launch
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

object Launcher {
    /** Launches block.invoke(scope, continuation) on the scope; mask is the decompiled default mask. */
    @JvmStatic
    @Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")
    fun launch(scope: Scope, context: CoroutineContext?, block: BinaryFunction, mask: Int): JobState {
        val state = JobState()
        val job = scope.launch(context ?: EmptyCoroutineContext) {
            // The block receives the coroutine's continuation. When it returns a value instead of
            // the suspension marker, the coroutine finishes at once.
            suspendCoroutineUninterceptedOrReturn<Any?> { c -> block.invoke(scope, c) }
        }
        state.coroutine = job
        // The JobState completes with the job's cause: null on normal completion, otherwise the
        // failure or the cancellation.
        job.invokeOnCompletion { state.complete(it) }
        return state
    }
}
