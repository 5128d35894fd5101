/*
 * A single-waiter signal. wake resumes a suspended await; when no one is waiting, it leaves a
 * pending flag that the next await consumes without suspending. Both fields change only under this
 * object's lock, and continuations are resumed outside the lock.
 */
package app.coroutine;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlinx.coroutines.CancellableContinuationImpl;

/**
 * A state flow collector's slot: the collector suspends in it until the value changes.
 */
public final class SuspendOwner {
    private CancellableContinuationImpl<Object> waiter;
    private boolean pending;

    /** Suspends until wake, unless a wake came since the last await; cancellable. */
    public Object await(Continuation frame) {
        CancellableContinuationImpl<Object> continuation = new CancellableContinuationImpl<>(IntrinsicsKt.intercepted(frame), 1);
        continuation.initCancellability();
        boolean ready;
        synchronized (this) {
            ready = pending;
            pending = false;
            waiter = ready ? null : continuation;
        }
        if (ready) {
            continuation.resumeWith(Unit.INSTANCE);
        }
        // Returns Unit if the continuation was already resumed above; otherwise it returns the
        // suspension marker while it waits.
        return continuation.getResult();
    }

    public void wake() {
        CancellableContinuationImpl<Object> continuation;
        synchronized (this) {
            continuation = waiter;
            waiter = null;
            // Several wakes with no waiter collapse into one pending flag, so only the next await
            // returns at once.
            pending = continuation == null;
        }
        if (continuation != null) {
            continuation.resumeWith(Unit.INSTANCE);
        }
    }
}
