/*
 * Holds the current value in a volatile field and one slot for each active collector. invoke
 * registers a slot and then loops forever: it checks the job, emits the value if it differs from
 * the last one sent, then waits in the slot until the slot is woken. A collection ends only
 * through an exception, which also removes its slot.
 */
package app.coroutine;

import java.util.ArrayList;
import java.util.List;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

/**
 * A state flow's value and its collection: a collector gets the current value, then each new
 * value that differs, and never returns; it stops when its job is cancelled.
 */
public abstract class SuspendDelegate implements SuspendBlock {
    protected volatile Object value;
    /**
     * Each live collection has one SuspendOwner here. The list is guarded by synchronizing on the
     * list itself.
     */
    protected final List<SuspendOwner> slots = new ArrayList<>();

    protected SuspendDelegate(Object value) {
        this.value = value;
    }

    @Override
    public final Object invoke(SuspendCollector collector, Continuation completion) {
        SuspendDelegateFrame frame;
        if (completion instanceof SuspendDelegateFrame && (((SuspendDelegateFrame) completion).state & Integer.MIN_VALUE) != 0) {
            frame = (SuspendDelegateFrame) completion;
            frame.state -= Integer.MIN_VALUE;
        } else {
            frame = new SuspendDelegateFrame(this, completion);
        }
        try {
            if (frame.state == 0) {
                frame.source = this;
                frame.collector = collector;
                frame.job = (Job) frame.getContext().get(Job.Key);
                // NO_VALUE, not null, starts the comparison, so the first value is always emitted,
                // even when it is null.
                frame.value = SuspendHelpers.NO_VALUE;
                frame.flowHolder = new SuspendOwner();
                synchronized (slots) {
                    slots.add(frame.flowHolder);
                }
            } else {
                ResultKt.throwOnFailure(frame.result);
            }
            while (true) {
                // State 1 is a resumption after emit, so it goes straight to waiting without
                // reading the value again.
                if (frame.state != 1) {
                    if (frame.job != null) {
                        JobKt.ensureActive(frame.job);
                    }
                    Object current = value;
                    // Example: with values 1, then 1 again, then 2, the collector gets only 1 and
                    // 2. A wake that finds the value unchanged just waits again.
                    if (frame.value == SuspendHelpers.NO_VALUE || !Intrinsics.areEqual(frame.value, current)) {
                        frame.value = current;
                        frame.state = 1;
                        if (frame.collector.emit(current, frame) == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                            return IntrinsicsKt.getCOROUTINE_SUSPENDED();
                        }
                    }
                }
                frame.state = 2;
                // The slot holds a wake that arrived during emit, so this await then returns at
                // once and the loop reads the value again.
                if (frame.flowHolder.await(frame) == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return IntrinsicsKt.getCOROUTINE_SUSPENDED();
                }
            }
        } catch (Throwable t) {
            synchronized (slots) {
                slots.remove(frame.flowHolder);
            }
            throw t;
        }
    }
}
