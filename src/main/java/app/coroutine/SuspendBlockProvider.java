/*
 * Dispatches one flow operator on kind. onStart runs the action over a SafeCollector before
 * collecting the upstream, dropWhile wraps the collector in a SuspendStep, and takeWhile collects
 * the upstream through a SuspendFlowBlock and ends normally when that block aborts. onStart and
 * takeWhile are resumable state machines whose frames re-enter invoke, and invoke routes them back
 * by kind.
 */
package app.coroutine;

import collect.SuspendFlowBlock;

import functions.BinaryFunction;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * An operator on a flow: kind 0 onStart(action a, upstream b), kind 1 dropWhile(upstream a,
 * predicate b), kind 2 takeWhile(upstream a, predicate b).
 */
public class SuspendBlockProvider implements SuspendBlock {
    public final int kind;
    public final Object a;
    public final Object b;

    public SuspendBlockProvider(int kind, Object a, Object b) {
        this.kind = kind;
        this.a = a;
        this.b = b;
    }

    @Override
    public final Object invoke(SuspendCollector collector, Continuation completion) {
        // Any kind other than 0 or 1 takes the takeWhile path.
        switch (kind) {
            case 0:
                return onStart(collector, completion);
            case 1:
                // A new SuspendStep is made for each collection, so its matched flag starts false
                // every time.
                return ((SuspendBlock) a).invoke(new SuspendStep((BinaryFunction) b, collector), completion);
            default:
                return takeWhile(collector, completion);
        }
    }

    private Object onStart(SuspendCollector collector, Continuation completion) {
        OnStartFrame frame;
        if (completion instanceof OnStartFrame && (((OnStartFrame) completion).state & Integer.MIN_VALUE) != 0) {
            frame = (OnStartFrame) completion;
            frame.state -= Integer.MIN_VALUE;
        } else {
            frame = new OnStartFrame(this, completion);
        }
        Object result = frame.result;
        switch (frame.state) {
            case 0:
                // The action gets a wrapper, not the collector itself, so its emissions can be cut
                // off once it ends.
                frame.flow = new SafeCollector(collector);
                frame.collector = collector;
                // The frame keeps the provider so that its upstream can still be reached after the
                // action suspends.
                frame.holder = this;
                frame.state = 1;
                try {
                    result = ((BinaryFunction) a).invoke(frame.flow, frame);
                } catch (Throwable t) {
                    frame.flow.release();
                    throw t;
                }
                if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return result;
                }
                break;
            // Resumed after the action suspended. A failure still releases the wrapper before it
            // propagates.
            case 1:
                try {
                    ResultKt.throwOnFailure(result);
                } catch (Throwable t) {
                    frame.flow.release();
                    throw t;
                }
                break;
            // State 2: collection of the upstream resumed, and only its failure is left to report.
            default:
                ResultKt.throwOnFailure(result);
                return Unit.INSTANCE;
        }
        // From here on the wrapper rejects emissions, and the upstream is collected into the
        // original collector in state 2.
        frame.flow.release();
        frame.state = 2;
        result = ((SuspendBlock) frame.holder.b).invoke(frame.collector, frame);
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }

    private Object takeWhile(SuspendCollector collector, Continuation completion) {
        TakeWhileFrame frame;
        if (completion instanceof TakeWhileFrame && (((TakeWhileFrame) completion).state & Integer.MIN_VALUE) != 0) {
            frame = (TakeWhileFrame) completion;
            frame.state -= Integer.MIN_VALUE;
        } else {
            frame = new TakeWhileFrame(this, completion);
        }
        try {
            if (frame.state == 0) {
                frame.safeFlow = new SuspendFlowBlock((BinaryFunction) b, collector);
                frame.state = 1;
                Object result = ((SuspendBlock) a).invoke(frame.safeFlow, frame);
                if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return result;
                }
            } else {
                ResultKt.throwOnFailure(frame.result);
            }
        } catch (SuspendFlowBlock.Abort abort) {
            // Only the abort raised by this collection's own SuspendFlowBlock is swallowed, which
            // ends the flow normally. An abort owned by any other instance is rethrown.
            if (abort.owner != frame.safeFlow) {
                throw abort;
            }
        }
        return Unit.INSTANCE;
    }
}
