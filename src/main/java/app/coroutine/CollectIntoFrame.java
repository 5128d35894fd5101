/*
 * Continuation for SuspendBlockSource.collectInto, created on the first call and reused when block
 * suspends. state 1 means block is running, so on resumption collectInto only rethrows a failure
 * held in result and then returns Unit.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlinx.coroutines.channels.ProducerScope;

public final class CollectIntoFrame extends ContinuationImpl {
    public Object result;
    public ProducerScope producer;
    public int state;
    public final SuspendBlockSource block;

    public CollectIntoFrame(SuspendBlockSource block, Continuation completion) {
        super(completion);
        this.block = block;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit flags a resumption. collectInto gets null and reads its state from here.
        state |= Integer.MIN_VALUE;
        return block.collectInto(null, this);
    }
}
