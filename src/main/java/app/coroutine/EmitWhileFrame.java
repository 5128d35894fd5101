/*
 * Continuation for a SuspendFlowBlock.emit. Unlike EmitDistinctFrame, it also carries a second
 * SuspendFlowBlock and a value, and resumption always goes through block, the instance whose emit
 * created it.
 */
package app.coroutine;

import collect.SuspendFlowBlock;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class EmitWhileFrame extends ContinuationImpl {
    public Object result;
    public int state;
    public SuspendFlowBlock safeFlow;
    public Object value;
    public final SuspendFlowBlock block;

    public EmitWhileFrame(SuspendFlowBlock block, Continuation completion) {
        super(completion);
        this.block = block;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks a resumption. safeFlow and value are held here between suspensions.
        state |= Integer.MIN_VALUE;
        return block.emit(null, this);
    }
}
