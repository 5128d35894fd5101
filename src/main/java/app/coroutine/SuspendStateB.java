package app.coroutine;

import x2.w_2;

public final class SuspendStateB extends j2.c_2 {
    public Object result;
    public w_2 flowCollector;
    public int state;
    public final SuspendBlockSource block;

    public SuspendStateB(SuspendBlockSource block, j2.c_2 completion) {
        super(completion);
        this.block = block;
    }

    @Override
    public final Object m(Object result) {
        this.result = result;
        // The sign bit flags a resumption. collectInto gets null and reads its state from here.
        state |= Integer.MIN_VALUE;
        return block.collectInto(null, this);
    }
}
