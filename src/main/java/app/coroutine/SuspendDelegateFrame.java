/*
 * Continuation for SuspendDelegate.invoke. It holds the job, the collector, the last emitted value
 * and the slot between suspensions; state 1 waits on emit and 2 on the slot's await. A resumption
 * re-enters invoke with a null collector, so invoke reads the collector back from here.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlinx.coroutines.Job;

public final class SuspendDelegateFrame extends ContinuationImpl {
    public SuspendDelegate source;
    public Object result;
    public int state;
    public Job job;
    public SuspendCollector collector;
    public Object value;
    public SuspendOwner flowHolder;
    public final SuspendDelegate block;

    public SuspendDelegateFrame(SuspendDelegate block, Continuation completion) {
        super(completion);
        this.block = block;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        state |= Integer.MIN_VALUE;
        block.invoke(null, this);
        // Always reports suspension. Whatever block.invoke returns is discarded.
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }
}
