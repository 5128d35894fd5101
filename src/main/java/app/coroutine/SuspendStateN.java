package app.coroutine;

import flow.MutableFlow;

public final class SuspendStateN extends j2.c_2 {
    public Object result;
    public int state;
    public MutableFlow flow;
    public Object value;
    public final MutableFlow block;

    public SuspendStateN(MutableFlow block, h2.c_2 completion) {
        super(completion);
        this.block = block;
    }

    @Override
    public final Object m(Object result) {
        // Unlike the sibling states, the resumed result goes into value and result is left
        // untouched.
        this.value = result;
        state |= Integer.MIN_VALUE;
        return block.emit(null, this);
    }
}
