/*
 * Drops leading values while predicate returns true, then forwards every value to downstream.
 * matched is set the first time the predicate returns false and is never reset, so after that the
 * predicate is not called again. invoke is a resumable state machine: state 1 waits on the
 * predicate and 2 on the downstream emit.
 */
package app.coroutine;

import functions.BinaryFunction;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * dropWhile's collector: skips values while the predicate holds, then passes every value.
 */
public final class SuspendStep implements SuspendCollector {
    public final BinaryFunction predicate;
    public final SuspendCollector downstream;
    public boolean matched;

    public SuspendStep(BinaryFunction predicate, SuspendCollector downstream) {
        this.predicate = predicate;
        this.downstream = downstream;
    }

    @Override
    public Object emit(Object value, Continuation completion) {
        return invoke(value, completion);
    }

    public Object invoke(Object value, Continuation completion) {
        SuspendStepFrame frame;
        if (completion instanceof SuspendStepFrame && (((SuspendStepFrame) completion).state & Integer.MIN_VALUE) != 0) {
            frame = (SuspendStepFrame) completion;
            frame.state -= Integer.MIN_VALUE;
        } else {
            frame = new SuspendStepFrame(this, completion);
        }
        Object result = frame.result;
        switch (frame.state) {
            case 0:
                // value and collector are kept in the frame, because after a suspension invoke is
                // re-entered with null.
                frame.value = value;
                frame.collector = downstream;
                // Example with predicate x < 3 and values 1, 2, 3, 1: 1 and 2 are dropped, 3 sets
                // matched and is emitted, and the last 1 is emitted without asking the predicate.
                if (!matched) {
                    frame.state = 1;
                    result = predicate.invoke(value, frame);
                    if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                        return result;
                    }
                    if ((Boolean) result) {
                        return Unit.INSTANCE;
                    }
                    matched = true;
                }
                break;
            case 1:
                ResultKt.throwOnFailure(result);
                if ((Boolean) result) {
                    return Unit.INSTANCE;
                }
                matched = true;
                break;
            // State 2: the downstream emit resumed, and only its failure is left.
            default:
                ResultKt.throwOnFailure(result);
                return Unit.INSTANCE;
        }
        frame.state = 2;
        result = frame.collector.emit(frame.value, frame);
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }
}
