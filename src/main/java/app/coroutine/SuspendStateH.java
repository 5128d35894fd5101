package app.coroutine;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlinx.coroutines.channels.ChannelIterator;
import kotlinx.coroutines.channels.ReceiveChannel;

public final class SuspendStateH extends ContinuationImpl {
    public Object result;
    public int state;
    public ReceiveChannel flow;
    public SuspendCollector collector;
    public boolean cancelled;
    public ChannelIterator job;

    public SuspendStateH(Continuation completion) {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit flags a resumption. The saved fields carry flow, collector and job across
        // suspensions.
        this.state = this.state | Integer.MIN_VALUE;
        return SuspendHelpers.collectFlow(null, null, false, this);
    }
}
