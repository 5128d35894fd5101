/*
 * Collector step shared by two flow operators. Built with owner and last, it forwards a value only
 * when it differs from the previous one. Built with a predicate, it forwards values while the
 * predicate holds and throws Abort at the first value that fails it. Both emit paths are
 * hand-written suspend state machines: a frame keeps the state across a suspension, and the
 * resumed call continues from that state.
 */
package collect;

import app.coroutine.EmitDistinctFrame;
import app.coroutine.EmitWhileFrame;
import app.coroutine.SafeFlowBuilder;
import app.coroutine.SuspendCollector;
import app.coroutine.SuspendHelpers;

import functions.BinaryFunction;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/**
 * From SafeFlowBuilder: passes a value that differs from the one before. With a predicate
 * (takeWhile): passes values while it holds, then aborts the collection.
 */
public final class SuspendFlowBlock implements SuspendCollector {
    public final SafeFlowBuilder owner;
    /**
     * Shared holder of the last forwarded value. It holds NO_VALUE until the first emit, so the
     * first value always passes.
     */
    public final Ref.ObjectRef last;
    public final BinaryFunction predicate;
    public final SuspendCollector downstream;

    public SuspendFlowBlock(SafeFlowBuilder owner, Ref.ObjectRef last, SuspendCollector downstream) {
        this.owner = owner;
        this.last = last;
        this.predicate = null;
        this.downstream = downstream;
    }

    public SuspendFlowBlock(BinaryFunction predicate, SuspendCollector downstream) {
        this.owner = null;
        this.last = null;
        this.predicate = predicate;
        this.downstream = downstream;
    }

    /** Ends a takeWhile collection; owner tells whose. */
    public static final class Abort extends RuntimeException {
        public final Object owner;

        public Abort(Object owner) {
            super("Flow was aborted, no more elements needed");
            this.owner = owner;
        }
    }

    @Override
    public Object emit(Object value, Continuation completion) {
        return predicate == null ? emitDistinct(value, completion) : emitWhile(value, completion);
    }

    private Object emitDistinct(Object value, Continuation completion) {
        EmitDistinctFrame frame;
        // A set sign bit marks this frame as being resumed, and removing the bit restores the
        // stored state. Any other continuation gets a fresh frame.
        if (completion instanceof EmitDistinctFrame && (((EmitDistinctFrame) completion).state & Integer.MIN_VALUE) != 0) {
            frame = (EmitDistinctFrame) completion;
            frame.state -= Integer.MIN_VALUE;
        } else {
            frame = new EmitDistinctFrame(this, completion);
        }
        if (frame.state == 0) {
            // Only equal neighbours are dropped, compared by equals, so null matches null.
            // Example: 1, 1, 2, 1 forwards 1, 2, 1.
            if (last.element != SuspendHelpers.NO_VALUE && Intrinsics.areEqual(last.element, value)) {
                return Unit.INSTANCE;
            }
            // Stored before downstream emits, so the value is remembered even when downstream
            // suspends.
            last.element = value;
            frame.state = 1;
            Object result = downstream.emit(value, frame);
            if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return result;
            }
        } else {
            // State 1 means downstream suspended and has now resumed. A failure is rethrown;
            // otherwise the emit completes.
            ResultKt.throwOnFailure(frame.result);
        }
        return Unit.INSTANCE;
    }

    private Object emitWhile(Object value, Continuation completion) {
        EmitWhileFrame frame;
        if (completion instanceof EmitWhileFrame && (((EmitWhileFrame) completion).state & Integer.MIN_VALUE) != 0) {
            frame = (EmitWhileFrame) completion;
            frame.state -= Integer.MIN_VALUE;
        } else {
            frame = new EmitWhileFrame(this, completion);
        }
        Object result = frame.result;
        switch (frame.state) {
            case 0:
                // The value is saved in the frame because only the frame survives when the
                // predicate suspends.
                frame.safeFlow = this;
                frame.value = value;
                frame.state = 1;
                result = predicate.invoke(value, frame);
                if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return result;
                }
                break;
            // State 1: the predicate resumed, and its result is the Boolean checked below.
            case 1:
                ResultKt.throwOnFailure(result);
                break;
            // State 2: downstream resumed after suspending, so only a failure needs handling.
            default:
                ResultKt.throwOnFailure(result);
                return Unit.INSTANCE;
        }
        if (!((Boolean) result)) {
            // Example: takeWhile with x < 3 on 1, 2, 5 passes 1 and 2. At 5 it throws Abort, and
            // downstream never sees 5.
            throw new Abort(frame.safeFlow);
        }
        // The state is set before the downstream emit, so a resume skips the predicate.
        frame.state = 2;
        result = downstream.emit(frame.value, frame);
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }
}
