/*
 * Declares a suspendable block invoked with a collector and a continuation.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;

public interface SuspendBlock<T> {
    Object invoke(SuspendCollector collector, Continuation completion);
}
