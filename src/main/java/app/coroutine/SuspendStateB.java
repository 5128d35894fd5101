package app.coroutine;

import x2.w_2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendStateB extends ContinuationImpl {
    public Object result;
    public w_2 flowCollector;
    public int state;
    public final SuspendBlockSource block;

    public SuspendStateB(SuspendBlockSource block, Continuation completion) {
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
