package app.coroutine;

import z2.q_2;

public final class SuspendStateL extends j2.c_2 {
    public q_2 flow;
    public SuspendCollector collector;
    public SuspendBlockProvider holder;
    public Object result;
    public int state;
    public final SuspendBlockProvider block;

    public SuspendStateL(SuspendBlockProvider block, h2.c_2 completion) {
        super(completion);
        this.block = block;
    }

    @Override
    public final Object m(Object result) {
        this.result = result;
        // The sign bit marks a resumption. The flow, collector and holder fields keep progress
        // between suspensions.
        state |= Integer.MIN_VALUE;
        return block.invoke(null, this);
    }
}
