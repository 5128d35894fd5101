/*
 * Resumable helpers shared by the flow operators. Each method follows the same scheme: if
 * completion is its own frame with the sign bit set, it strips the bit and resumes from the saved
 * state; otherwise it makes a new frame around the caller's continuation. emitFailure runs
 * onCompletion's action, collectFlow drains a channel into a collector, and runSuspend collects a
 * flow while telling upstream failures apart from downstream ones.
 */
package app.coroutine;

import datastore.Flow;

import java.util.concurrent.CancellationException;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Ref;

import kotlinx.coroutines.channels.ReceiveChannel;

public final class SuspendHelpers {
    /** The marker for "no value yet". */
    public static final Object NO_VALUE = new Object();

    /** onCompletion's action runner: a failing action gets cause added as suppressed. */
    public static Object emitFailure(SuspendCollector collector, Function3 action, Throwable cause, Continuation completion) {
        EmitFailureFrame frame;
        if (completion instanceof EmitFailureFrame && (((EmitFailureFrame) completion).state & Integer.MIN_VALUE) != 0) {
            frame = (EmitFailureFrame) completion;
            frame.state -= Integer.MIN_VALUE;
        } else {
            frame = new EmitFailureFrame(completion);
        }
        try {
            if (frame.state == 0) {
                // cause is stored so that it can still be attached as suppressed if the action
                // suspends and then fails.
                frame.failure = cause;
                frame.state = 1;
                Object result = action.invoke(collector, cause, frame);
                if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return result;
                }
            } else {
                ResultKt.throwOnFailure(frame.result);
            }
        } catch (Throwable t) {
            // Example: cause is an IOException and the action throws IllegalStateException, so the
            // IllegalStateException propagates with the IOException suppressed. If the action
            // rethrows cause itself, nothing is added, since a throwable cannot suppress itself. A
            // null cause adds nothing.
            if (frame.failure != null && frame.failure != t) {
                t.addSuppressed(frame.failure);
            }
            throw t;
        }
        return Unit.INSTANCE;
    }

    /** Emits every element received from channel; cancels it at the end when consume. */
    public static Object collectFlow(SuspendCollector collector, ReceiveChannel channel, boolean consume, Continuation completion) {
        CollectFlowFrame frame;
        if (completion instanceof CollectFlowFrame && (((CollectFlowFrame) completion).state & Integer.MIN_VALUE) != 0) {
            frame = (CollectFlowFrame) completion;
            frame.state -= Integer.MIN_VALUE;
        } else {
            frame = new CollectFlowFrame(completion);
        }
        // On resumption, this is the value the suspended call produced: a Boolean from hasNext in
        // state 1, or the emit result in state 2.
        Object result = frame.result;
        try {
            if (frame.state == 0) {
                frame.channel = channel;
                frame.collector = collector;
                frame.consume = consume;
                frame.iterator = channel.iterator();
            } else {
                ResultKt.throwOnFailure(result);
            }
            while (true) {
                // State 1 after a resumption means hasNext has already answered, so result holds
                // its Boolean and the call is skipped.
                if (frame.state != 1) {
                    frame.state = 1;
                    result = frame.iterator.hasNext(frame);
                    if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                        return result;
                    }
                }
                if (!((Boolean) result)) {
                    break;
                }
                // Example with two elements: hasNext true, emit, hasNext true, emit, hasNext
                // false. Then the channel is cancelled if consume is set, and Unit is returned.
                frame.state = 2;
                result = frame.collector.emit(frame.iterator.next(), frame);
                if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return result;
                }
            }
        } catch (Throwable t) {
            if (frame.consume) {
                frame.channel.cancel((CancellationException) null);
            }
            throw t;
        }
        if (frame.consume) {
            frame.channel.cancel((CancellationException) null);
        }
        return Unit.INSTANCE;
    }

    /**
     * catch: collects flow into its collector and returns the upstream's exception, or null; an
     * exception from downstream, or a cancellation, is rethrown.
     */
    public static Object runSuspend(Flow flow, Continuation completion) {
        RunSuspendFrame frame;
        if (completion instanceof RunSuspendFrame && (((RunSuspendFrame) completion).state & Integer.MIN_VALUE) != 0) {
            frame = (RunSuspendFrame) completion;
            frame.state -= Integer.MIN_VALUE;
        } else {
            frame = new RunSuspendFrame(completion);
        }
        try {
            if (frame.state == 0) {
                // holder records every exception thrown by the downstream emit, whether thrown at
                // once or on the emit's resumption, so the catch below can recognise it by
                // identity.
                Ref.ObjectRef holder = new Ref.ObjectRef();
                frame.holder = holder;
                frame.flow = flow;
                frame.state = 1;
                SuspendCollector downstream = (value, caller) -> {
                    try {
                        // The wrapping continuation sees the emit's resumption before the caller
                        // does, so a failure delivered there is recorded too.
                        return flow.collector.emit(value, new ContinuationImpl(caller) {
                            @Override
                            public Object invokeSuspend(Object result) {
                                try {
                                    ResultKt.throwOnFailure(result);
                                } catch (Throwable t) {
                                    holder.element = t;
                                    throw t;
                                }
                                return result;
                            }
                        });
                    } catch (Throwable t) {
                        holder.element = t;
                        throw t;
                    }
                };
                Object result = flow.upstream.invoke(downstream, frame);
                if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return result;
                }
            } else {
                ResultKt.throwOnFailure(frame.result);
            }
        } catch (Throwable t) {
            // Example: an IOException from the upstream is returned as the result, but the same
            // exception thrown by the downstream collector is rethrown. A CancellationException is
            // always rethrown, so cancellation is never turned into a return value.
            if (t == frame.holder.element || t instanceof CancellationException) {
                throw t;
            }
            return t;
        }
        // null means the upstream completed without an exception.
        return null;
    }
}
