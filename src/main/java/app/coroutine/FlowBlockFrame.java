/*
 * Continuation for FlowBlock.invoke. collector keeps a SafeCollector across the suspension, so the
 * resumed call, which gets no collector argument, can still reach it, and result holds the resumed
 * outcome.
 */
package app.coroutine;

import datastore.FlowBlock;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FlowBlockFrame extends ContinuationImpl {
    public Object result;
    public SafeCollector collector;
    public int state;
    public final FlowBlock block;

    public FlowBlockFrame(FlowBlock block, Continuation completion) {
        super(completion);
        this.block = block;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks a resumption before block.invoke is re-entered with this
        // continuation.
        state |= Integer.MIN_VALUE;
        return block.invoke(null, this);
    }
}
