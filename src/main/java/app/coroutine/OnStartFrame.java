/*
 * Continuation for the onStart path of SuspendBlockProvider. flow is the SafeCollector given to
 * the start action, collector is the original one the upstream is collected into afterwards, and
 * holder is the provider that owns that upstream. state 1 waits on the action and 2 on the
 * upstream.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class OnStartFrame extends ContinuationImpl {
    public SafeCollector flow;
    public SuspendCollector collector;
    public SuspendBlockProvider holder;
    public Object result;
    public int state;
    public final SuspendBlockProvider block;

    public OnStartFrame(SuspendBlockProvider block, Continuation completion) {
        super(completion);
        this.block = block;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks a resumption. The flow, collector and holder fields keep progress
        // between suspensions.
        state |= Integer.MIN_VALUE;
        return block.invoke(null, this);
    }
}
