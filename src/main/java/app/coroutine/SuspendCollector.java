/*
 * Declares a collector that receives values through a suspendable emit call.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;

public interface SuspendCollector<T> {
    Object emit(T value, Continuation completion);
}
