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
        SuspendStateI frame;
        if (completion instanceof SuspendStateI && (((SuspendStateI) completion).state & Integer.MIN_VALUE) != 0) {
            frame = (SuspendStateI) completion;
            frame.state -= Integer.MIN_VALUE;
        } else {
            frame = new SuspendStateI(completion);
        }
        try {
            if (frame.state == 0) {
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
            if (frame.failure != null && frame.failure != t) {
                t.addSuppressed(frame.failure);
            }
            throw t;
        }
        return Unit.INSTANCE;
    }

    /** Emits every element received from channel; cancels it at the end when consume. */
    public static Object collectFlow(SuspendCollector collector, ReceiveChannel channel, boolean consume, Continuation completion) {
        SuspendStateH frame;
        if (completion instanceof SuspendStateH && (((SuspendStateH) completion).state & Integer.MIN_VALUE) != 0) {
            frame = (SuspendStateH) completion;
            frame.state -= Integer.MIN_VALUE;
        } else {
            frame = new SuspendStateH(completion);
        }
        Object result = frame.result;
        try {
            if (frame.state == 0) {
                frame.flow = channel;
                frame.collector = collector;
                frame.cancelled = consume;
                frame.job = channel.iterator();
            } else {
                ResultKt.throwOnFailure(result);
            }
            while (true) {
                if (frame.state != 1) {
                    frame.state = 1;
                    result = frame.job.hasNext(frame);
                    if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                        return result;
                    }
                }
                if (!((Boolean) result)) {
                    break;
                }
                frame.state = 2;
                result = frame.collector.emit(frame.job.next(), frame);
                if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return result;
                }
            }
        } catch (Throwable t) {
            if (frame.cancelled) {
                frame.flow.cancel((CancellationException) null);
            }
            throw t;
        }
        if (frame.cancelled) {
            frame.flow.cancel((CancellationException) null);
        }
        return Unit.INSTANCE;
    }

    /**
     * catch: collects flow into its collector and returns the upstream's exception, or null; an
     * exception from downstream, or a cancellation, is rethrown.
     */
    public static Object runSuspend(Flow flow, Continuation completion) {
        SuspendStateQ frame;
        if (completion instanceof SuspendStateQ && (((SuspendStateQ) completion).state & Integer.MIN_VALUE) != 0) {
            frame = (SuspendStateQ) completion;
            frame.state -= Integer.MIN_VALUE;
        } else {
            frame = new SuspendStateQ(completion);
        }
        try {
            if (frame.state == 0) {
                Ref.ObjectRef holder = new Ref.ObjectRef();
                frame.holder = holder;
                frame.flow = flow;
                frame.state = 1;
                SuspendCollector downstream = (value, caller) -> {
                    try {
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
            if (t == frame.holder.element || t instanceof CancellationException) {
                throw t;
            }
            return t;
        }
        return null;
    }
}
