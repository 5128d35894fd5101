/*
 * Unwraps the states that an upstream block emits: each data state's value goes on to the
 * downstream collector, while a read failure stops collection by rethrowing its error.
 */
package datastore

import app.coroutine.SuspendBlock
import app.coroutine.SuspendCollector

/** map (kind 0): a DataState gives its value, a ReadFailureState throws its error. */
class ValueFlow(val kind: Int, val upstream: SuspendBlock<*>) : SuspendBlock<Any?> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(collector: SuspendCollector<*>): Any? =
        upstream.invoke(SuspendCollector<Any?> { state ->
            when (state) {
                is ReadFailureState -> throw state.error
                else -> (collector as SuspendCollector<Any?>).emit((state as DataState).value)
            }
        })
}
