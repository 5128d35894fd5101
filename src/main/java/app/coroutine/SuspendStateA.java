package app.coroutine;

import datastore.FlowBlock;

import z2.q_2;

public final class SuspendStateA extends j2.c_2 {
    public Object result;
    public q_2 collector;
    public int state;
    public final FlowBlock block;

    public SuspendStateA(FlowBlock block, h2.c_2 completion) {
        super(completion);
        this.block = block;
    }

    @Override
    public final Object m(Object result) {
        this.result = result;
        // The sign bit marks a resumption before block.invoke is re-entered with this
        // continuation.
        state |= Integer.MIN_VALUE;
        return block.invoke(null, this);
    }
}
