package datastore

import app.coroutine.SuspendBlock
import app.coroutine.SuspendCollector
import continuations.ContinuationBridge
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/** Calls a decompiled-form method with this coroutine's continuation. */
@Suppress("UNCHECKED_CAST")
suspend fun <T> call(method: (j2.c_2) -> Any?): T =
    suspendCoroutineUninterceptedOrReturn<Any?> { c -> method(ContinuationBridge(c as Continuation<Any?>)) } as T

suspend fun <T> SuspendCollector<T>.emit(value: T) {
    call<Any?> { emit(value, it) }
}

suspend fun SuspendBlock<*>.collect(collector: SuspendCollector<*>) {
    call<Any?> { invoke(collector, it) }
}

suspend fun flow.MutableFlow.emit(value: Any?) {
    call<Any?> { emit(value, it) }
}
