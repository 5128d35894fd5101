package app.coroutine;

import collect.SuspendFlowBlock;

public final class SuspendStateD extends j2.c_2 {
    public Object result;
    public int state;
    public final SuspendFlowBlock block;

    public SuspendStateD(SuspendFlowBlock block, h2.c_2 completion) {
        super(completion);
        this.block = block;
    }

    @Override
    public final Object m(Object result) {
        this.result = result;
        // The sign bit marks a resumption. emit is re-entered with null and this continuation.
        state |= Integer.MIN_VALUE;
        return block.emit(null, this);
    }
}
