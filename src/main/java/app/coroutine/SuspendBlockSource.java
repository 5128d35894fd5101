/*
 * invoke opens a producer channel in the caller's context for this source and drains it into the
 * collector through collectFlow. consume is set, so the channel is cancelled once collection ends
 * or fails. collectInto is the resumable step that runs block with the producer scope.
 */
package app.coroutine;

import coroutinecore.Channels;

import functions.BinaryFunction;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.channels.ProducerScope;

/**
 * A channel-backed flow: block runs in a producer coroutine, sending into its producer scope, and
 * the collector gets every element that it sends.
 */
public final class SuspendBlockSource implements SuspendBlock {
    public final BinaryFunction block;

    public SuspendBlockSource(BinaryFunction block) {
        this.block = block;
    }

    @Override
    public Object invoke(SuspendCollector collector, Continuation completion) {
        return SuspendHelpers.collectFlow(collector, Channels.produce(completion.getContext(), this), true, completion);
    }

    public Object collectInto(ProducerScope producer, Continuation completion) {
        CollectIntoFrame frame;
        if (completion instanceof CollectIntoFrame && (((CollectIntoFrame) completion).state & Integer.MIN_VALUE) != 0) {
            frame = (CollectIntoFrame) completion;
            frame.state -= Integer.MIN_VALUE;
        } else {
            frame = new CollectIntoFrame(this, completion);
        }
        // State 0 starts block. State 1 is a resumption after block suspended, and only its
        // failure remains to be rethrown.
        if (frame.state == 0) {
            frame.producer = producer;
            frame.state = 1;
            Object result = block.invoke(producer, frame);
            if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return result;
            }
        } else {
            ResultKt.throwOnFailure(frame.result);
        }
        return Unit.INSTANCE;
    }
}
