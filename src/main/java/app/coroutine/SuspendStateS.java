package app.coroutine;

import job.Q_2;

public final class SuspendStateS extends j2.c_2 {
    public SuspendDelegate source;
    public Object result;
    public int state;
    public Q_2 failure;
    public SuspendCollector collector;
    public Object value;
    public SuspendOwner flowHolder;
    public final SuspendDelegate block;

    public SuspendStateS(SuspendDelegate block, h2.c_2 completion) {
        super(completion);
        this.block = block;
    }

    @Override
    public final Object m(Object result) {
        this.result = result;
        state |= Integer.MIN_VALUE;
        block.invoke(null, this);
        // Always reports suspension. Whatever block.invoke returns is discarded.
        return i2.a_2.COROUTINE_SUSPENDED;
    }
}
