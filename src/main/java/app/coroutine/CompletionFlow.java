/*
 * Wraps an upstream block so that action runs once after it: on success with a releasable wrapper
 * of the collector, and on failure with a ThrowingCollector. invoke is a resumable state machine
 * over Frame: state 1 waits on the upstream, 2 on the failure action and 3 on the success action.
 * Frame keeps the failure and the wrapper so that later steps can still rethrow or release them
 * after a suspension.
 */
package app.coroutine;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function3;

/**
 * onCompletion: after the upstream ends, runs the action with a wrapper of the collector; after it
 * fails, runs the action with a ThrowingCollector and rethrows.
 */
public final class CompletionFlow implements SuspendBlock {
    public final SuspendBlock upstream;
    public final Function3 action;

    public CompletionFlow(SuspendBlock upstream, Function3 action) {
        this.upstream = upstream;
        this.action = action;
    }

    static final class Frame extends ContinuationImpl {
        Object result;
        int state;
        Throwable failure;
        SafeCollector wrapper;
        SuspendCollector collector;
        final CompletionFlow block;

        Frame(CompletionFlow block, Continuation completion) {
            super(completion);
            this.block = block;
        }

        @Override
        public Object invokeSuspend(Object result) {
            this.result = result;
            state |= Integer.MIN_VALUE;
            return block.invoke(null, this);
        }
    }

    @Override
    public Object invoke(SuspendCollector collector, Continuation completion) {
        Frame frame;
        // A Frame with the sign bit set is this call's own resumption. Any other continuation
        // belongs to the caller, so a fresh Frame wraps it and starts at state 0.
        if (completion instanceof Frame && (((Frame) completion).state & Integer.MIN_VALUE) != 0) {
            frame = (Frame) completion;
            frame.state -= Integer.MIN_VALUE;
        } else {
            frame = new Frame(this, completion);
        }
        switch (frame.state) {
            case 0:
            case 1:
                try {
                    if (frame.state == 0) {
                        frame.collector = collector;
                        frame.state = 1;
                        if (upstream.invoke(collector, frame) == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                            return IntrinsicsKt.getCOROUTINE_SUSPENDED();
                        }
                    } else {
                        // Resumed after the upstream suspended: a failure is thrown here so that
                        // the catch treats it like a synchronous one.
                        ResultKt.throwOnFailure(frame.result);
                    }
                } catch (Throwable t) {
                    // Saved so that state 2 can rethrow it after the action suspends and resumes.
                    frame.failure = t;
                    frame.state = 2;
                    if (SuspendHelpers.emitFailure(new ThrowingCollector(t), action, t, frame) == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
                    }
                    // The action returned without suspending, so the upstream failure reaches the
                    // caller unchanged.
                    throw t;
                }
                // The upstream ended normally. Once released, this wrapper throws on any emission.
                frame.wrapper = new SafeCollector(frame.collector);
                frame.state = 3;
                Object result;
                try {
                    result = SuspendHelpers.emitFailure(frame.wrapper, action, null, frame);
                } catch (Throwable t) {
                    frame.wrapper.release();
                    throw t;
                }
                if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return result;
                }
                frame.wrapper.release();
                return Unit.INSTANCE;
            // State 2: a failure of the action is thrown first; otherwise the saved upstream
            // failure is rethrown.
            case 2:
                ResultKt.throwOnFailure(frame.result);
                ResultKt.throwOnFailure(ResultKt.createFailure(frame.failure));
                return Unit.INSTANCE;
            // State 3: the success action resumed. The wrapper is released before the action's
            // result is checked.
            default:
                frame.wrapper.release();
                ResultKt.throwOnFailure(frame.result);
                return Unit.INSTANCE;
        }
    }
}
