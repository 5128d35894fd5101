package app.coroutine;

import collect.SuspendFlowBlock;

import datastore.FlowBlock;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.internal.Ref;

public final class SafeFlowBuilder<T> implements SuspendBlock<T> {
    public final FlowBlock block;

    public SafeFlowBuilder(FlowBlock block) {
        this.block = block;
    }

    @Override
    public final Object invoke(SuspendCollector collector, Continuation completion) {
        // caughtRef starts at SuspendHelpers.NO_VALUE and is shared with the SuspendFlowBlock wrapping the
        // collector.
        Ref.ObjectRef caughtRef = new Ref.ObjectRef();
        caughtRef.element = SuspendHelpers.NO_VALUE;

        SuspendFlowBlock safeFlow = new SuspendFlowBlock(this, caughtRef, collector);
        Object result = block.invoke(safeFlow, completion);
        // Suspension passes through unchanged. Any completed result is replaced by Unit.
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }
}
