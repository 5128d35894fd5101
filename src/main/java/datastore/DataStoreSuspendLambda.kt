/*
 * Reads the store's current state once on the store scope's context, then does one of three
 * things: it emits that state's value and streams later updates from the cache's state flow into
 * the same collector, returns without emitting, or throws. The update stream is built from the
 * inside out, with each TransformedFlow wrapping the stage before it and CompletionFlow with the
 * end block attached last.
 */
package datastore

import app.coroutine.CompletionFlow
import app.coroutine.SuspendCollector
import app.coroutine.ThrowingCollector
import app.coroutine.TransformedFlow
import job.JobUtils

class DataStoreSuspendLambda(val store: StoreImpl) {
    suspend fun invoke(scope: SuspendCollector<Any?>) {
        val startState = JobUtils.runWithContext(
            store.scope.context(),
            ReadStateBlock(store, null),
        )

        when (startState) {
            is DataState -> scope.emit(startState.value)
            is FinalState -> return
            is UninitializedState -> throw IllegalStateException(
                "This is a bug in DataStore. Please file a bug at: " +
                    "https://issuetracker.google.com/issues/new?component=907884&template=1466542",
            )
            is ReadFailureState -> throw startState.error
        }

        val states = store.cache.states
        val beginBlock = CollectorBeginBlock(store, null)
        val started = TransformedFlow(0, beginBlock, states)
        val checkBlock = StateCheckBlock(2, null)
        val checked = TransformedFlow(2, started, checkBlock)
        val startCheckBlock = StartStateCheckBlock(startState, null)
        val filtered = TransformedFlow(1, checked, startCheckBlock)
        val values = ValueFlow(0, filtered)
        val endBlock = CollectorEndBlock(store, null)
        val completed = CompletionFlow(values, endBlock)

        // A ThrowingCollector gets its stored failure rethrown before collection starts, so it
        // receives nothing from the chain.
        if (scope is ThrowingCollector) {
            throw scope.failure
        }

        completed.collect(scope)
    }
}
