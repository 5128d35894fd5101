package app.coroutine;

import datastore.Flow;

public final class SuspendStateQ extends j2.c_2 {
    public q2.o holder;
    public Flow flow;
    public Object result;
    public int state;

    public SuspendStateQ(h2.c_2 completion) {
        super(completion);
    }

    @Override
    public final Object m(Object result) {
        Object r = result;
        this.result = r;
        // The sign bit flags a resumption, so runSuspend continues with the saved holder and flow.
        this.state = this.state | Integer.MIN_VALUE;
        return SuspendHelpers.runSuspend(null, this);
    }
}
