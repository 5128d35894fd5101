/*
 * Bridges methods that take an explicit continuation into Kotlin suspend calls.
 */
package datastore

import app.coroutine.SuspendBlock
import app.coroutine.SuspendCollector
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/** Calls a decompiled-form method with this coroutine's continuation. */
@Suppress("UNCHECKED_CAST")
suspend fun <T> call(method: (Continuation<Any?>) -> Any?): T =
    suspendCoroutineUninterceptedOrReturn<Any?> { c -> method(c) } as T

/**
 * Collects by invoking the block directly with the collector.
 */
suspend fun SuspendBlock<*>.collect(collector: SuspendCollector<*>) {
    invoke(collector)
}
