/*
 * Continuation for SuspendHelpers.collectFlow. Each resumption re-enters collectFlow with null
 * arguments, and collectFlow then reads the channel, collector, consume flag and iterator from
 * these fields. state is 1 while waiting on the iterator's hasNext and 2 while waiting on the
 * collector's emit.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlinx.coroutines.channels.ChannelIterator;
import kotlinx.coroutines.channels.ReceiveChannel;

public final class CollectFlowFrame extends ContinuationImpl {
    public Object result;
    public int state;
    public ReceiveChannel channel;
    public SuspendCollector collector;
    public boolean consume;
    public ChannelIterator iterator;

    public CollectFlowFrame(Continuation completion) {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit flags a resumption. The saved fields carry channel, collector and iterator across
        // suspensions.
        this.state = this.state | Integer.MIN_VALUE;
        return SuspendHelpers.collectFlow(null, null, false, this);
    }
}
