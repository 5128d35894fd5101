/*
 * Shared job helpers: the EMPTY state, which is active and has no handler list, a value's identity
 * hash as hex, and a bridge that runs a BinaryFunction as a suspending block in another context.
 */
package job

import coroutinecore.Scope
import functions.BinaryFunction
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

object JobUtils {
    /** The state of a job that has no handlers yet. */
    @JvmField
    val EMPTY: Incomplete = object : Incomplete {
        override val isActive get() = true
        override val list: NodeList? get() = null
    }

    @JvmStatic
    fun hexAddress(value: Any): String = Integer.toHexString(System.identityHashCode(value))

    /** Runs block.invoke(scope, continuation) in context and returns its result. */
    @Suppress("UNCHECKED_CAST")
    suspend fun runWithContext(context: CoroutineContext, block: BinaryFunction): Any? = withContext(context) {
        // block gets the raw continuation and may return its result or suspend.
        suspendCoroutineUninterceptedOrReturn<Any?> { c -> block.invoke(Scope(coroutineContext), c) }
    }
}
