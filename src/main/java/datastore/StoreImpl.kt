/*
 * Store over a file's value. cache.states holds the latest state and starts at UninitializedState.
 * data is the flow built from the store's lambda through FlowBlock and SafeFlowBuilder.
 */
package datastore

import app.coroutine.SafeFlowBuilder
import app.coroutine.SuspendBlock
import coroutinecore.Scope
import flow.MutableFlow
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** A store over one value source: data emits the stored value, then each new value put into the cache. */
class StoreImpl(val source: ValueSource, val scope: Scope = Scope()) {
    class Cache {
        val states = MutableFlow(UninitializedState)
    }

    val cache = Cache()

    /** How many collectors are active. */
    @Volatile
    var collectors = 0

    val data: SuspendBlock<Any?> = SafeFlowBuilder(FlowBlock(DataStoreSuspendLambda(this)))
}

/** The store's value source: a UTF-8 file. */
class ValueSource(val file: File) {
    /**
     * Reads the whole file as UTF-8 text on the IO dispatcher. readText throws when the file is
     * missing.
     */
    suspend fun fetch(): Any? = withContext(Dispatchers.IO) { file.readText() }
}

class DataState(val value: Any?)

object FinalState

object UninitializedState

class ReadFailureState(val error: Throwable)
