/*
 * Runs the store's suspend lambda as a flow. Each collection wraps the collector in a
 * SafeCollector and runs the lambda with it. The wrapper is released whether the lambda completes,
 * throws, or resumes with a failure. The frame keeps the wrapper across a suspension, so the
 * resumed call releases that same wrapper.
 */
package datastore;

import app.coroutine.FlowBlockFrame;
import app.coroutine.SafeCollector;
import app.coroutine.SuspendBlock;
import app.coroutine.SuspendCollector;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * The flow built from a suspend block: the block emits into a wrapper of the collector.
 */
public final class FlowBlock implements SuspendBlock {
    public final DataStoreSuspendLambda lambda;

    public FlowBlock(DataStoreSuspendLambda lambda) {
        this.lambda = lambda;
    }

    @Override
    public Object invoke(SuspendCollector collector, Continuation completion) {
        FlowBlockFrame frame;
        // A set sign bit marks a resume of this frame. Any other continuation gets a new frame.
        if (completion instanceof FlowBlockFrame && (((FlowBlockFrame) completion).state & Integer.MIN_VALUE) != 0) {
            frame = (FlowBlockFrame) completion;
            frame.state -= Integer.MIN_VALUE;
        } else {
            frame = new FlowBlockFrame(this, completion);
        }
        SafeCollector wrapper;
        if (frame.state == 0) {
            wrapper = new SafeCollector(collector);
            frame.collector = wrapper;
            frame.state = 1;
            Object result;
            try {
                result = lambda.invoke(wrapper, frame);
            } catch (Throwable t) {
                // Released before the rethrow, so a failed collection does not leave the wrapper
                // held.
                wrapper.release();
                throw t;
            }
            if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return result;
            }
        } else {
            // This branch runs after the lambda suspended and resumed. A failed result is rethrown
            // only after the wrapper is released.
            wrapper = frame.collector;
            try {
                ResultKt.throwOnFailure(frame.result);
            } catch (Throwable t) {
                wrapper.release();
                throw t;
            }
        }
        wrapper.release();
        return Unit.INSTANCE;
    }
}
