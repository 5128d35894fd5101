package app.coroutine;

import collect.SuspendFlowBlock;

public final class SuspendStateP extends j2.c_2 {
    public Object result;
    public int state;
    public SuspendFlowBlock safeFlow;
    public Object value;
    public final SuspendFlowBlock block;

    public SuspendStateP(SuspendFlowBlock block, h2.c_2 completion) {
        super(completion);
        this.block = block;
    }

    @Override
    public final Object m(Object result) {
        this.result = result;
        // The sign bit marks a resumption. safeFlow and value are held here between suspensions.
        state |= Integer.MIN_VALUE;
        return block.emit(null, this);
    }
}
