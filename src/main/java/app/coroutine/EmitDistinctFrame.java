/*
 * Continuation that saves the progress of a suspended SuspendFlowBlock.emit. state records where
 * emit stopped, result receives the outcome it is resumed with, and block is the instance to
 * re-enter.
 */
package app.coroutine;

import collect.SuspendFlowBlock;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class EmitDistinctFrame extends ContinuationImpl {
    public Object result;
    public int state;
    public final SuspendFlowBlock block;

    public EmitDistinctFrame(SuspendFlowBlock block, Continuation completion) {
        super(completion);
        this.block = block;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks a resumption. emit is re-entered with null and this continuation.
        state |= Integer.MIN_VALUE;
        return block.emit(null, this);
    }
}
