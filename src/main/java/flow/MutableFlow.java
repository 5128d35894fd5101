/*
 * Keeps one current value that collectors wait on; emit replaces it and wakes every waiting slot,
 * but only when the new value differs by equals, and the value and slot list are guarded by the
 * slots monitor.
 */
package flow;

import app.coroutine.MutableFlowEmitFrame;
import app.coroutine.SuspendBlockWithCollector;
import app.coroutine.SuspendDelegate;
import app.coroutine.SuspendOwner;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

/**
 * A state flow: holds one value; emit sets it and resumes the suspended collectors when it differs.
 */
public final class MutableFlow extends SuspendDelegate implements SuspendBlockWithCollector {
    public MutableFlow(Object value) {
        super(value);
    }

    public Object current() {
        return value;
    }

    public Object emit(Object value, Continuation completion) {
        MutableFlowEmitFrame frame;
        // A re-entered frame, flagged by its sign bit, clears the flag and finishes.
        if (completion instanceof MutableFlowEmitFrame && (((MutableFlowEmitFrame) completion).state & Integer.MIN_VALUE) != 0) {
            frame = (MutableFlowEmitFrame) completion;
            frame.state -= Integer.MIN_VALUE;
            return Unit.INSTANCE;
        }
        frame = new MutableFlowEmitFrame(this, completion);
        frame.flow = this;
        frame.value = value;
        List<SuspendOwner> waiting;
        synchronized (slots) {
            // Emitting an equal value, such as "two" after "two", changes nothing and wakes
            // nobody.
            if (Intrinsics.areEqual(this.value, value)) {
                return Unit.INSTANCE;
            }
            this.value = value;
            // The slots are copied under the lock so that wake runs outside it.
            waiting = new ArrayList<>(slots);
        }
        for (SuspendOwner slot : waiting) {
            slot.wake();
        }
        return Unit.INSTANCE;
    }
}
