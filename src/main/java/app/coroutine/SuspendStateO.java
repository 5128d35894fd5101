package app.coroutine;

import collect.SuspendFlowBlock;

public final class SuspendStateO extends j2.c_2 {
    public Object result;
    public int state;
    public SuspendFlowBlock safeFlow;
    public final SuspendBlockProvider block;

    public SuspendStateO(SuspendBlockProvider block, h2.c_2 completion) {
        super(completion);
        this.block = block;
    }

    @Override
    public final Object m(Object result) {
        this.result = result;
        // The sign bit marks a resumption. safeFlow keeps the wrapper alive across the suspension.
        state |= Integer.MIN_VALUE;
        return block.invoke(null, this);
    }
}
