package app.coroutine;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendStateH extends ContinuationImpl {
    public Object result;
    public int state;
    public x2.y flow;
    public SuspendCollector collector;
    public boolean cancelled;
    public x2.d job;

    public SuspendStateH(Continuation completion) {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Object r = result;
        this.result = r;
        // The sign bit flags a resumption. The saved fields carry flow, collector and job across
        // suspensions.
        this.state = this.state | Integer.MIN_VALUE;
        return SuspendHelpers.collectFlow(null, null, false, this);
    }
}
