/*
 * Continuation for MutableFlow.emit. flow keeps the instance being emitted into across the
 * suspension, and block is the MutableFlow whose emit is re-entered, with its state number and
 * sign bit, on resumption.
 */
package app.coroutine;

import flow.MutableFlow;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class MutableFlowEmitFrame extends ContinuationImpl {
    public Object result;
    public int state;
    public MutableFlow flow;
    public Object value;
    public final MutableFlow block;

    public MutableFlowEmitFrame(MutableFlow block, Continuation completion) {
        super(completion);
        this.block = block;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Unlike the sibling states, the resumed result goes into value and result is left
        // untouched.
        this.value = result;
        state |= Integer.MIN_VALUE;
        return block.emit(null, this);
    }
}
