/*
 * onCompletion step of the store's data flow. It lowers StoreImpl.collectors when a collector
 * finishes, matching CollectorBeginBlock's increment.
 */
package datastore;

import common.CommonUtils;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function3;

/** onCompletion: counts an active collector down. */
public final class CollectorEndBlock extends suspending.SuspendBlock implements Function3<Object, Object, Object, Object> {
    public final StoreImpl store;

    public CollectorEndBlock(StoreImpl store, Continuation continuation) {
        super(3, continuation);
        this.store = store;
    }

    @Override
    public Object invoke(Object collector, Object cause, Object continuation) {
        // The cause is not read, so the count drops on normal completion, failure and cancellation
        // alike.
        return ((CollectorEndBlock) create((Continuation) continuation, collector)).execute(Unit.INSTANCE);
    }

    @Override
    public Continuation create(Continuation continuation, Object value) {
        return new CollectorEndBlock(store, continuation);
    }

    @Override
    public Object execute(Object result) {
        CommonUtils.throwOnFailure(result);
        // Uses the same lock as the increment, so a start and an end at the same time lose no
        // update.
        synchronized (store) {
            store.setCollectors(store.getCollectors() - 1);
        }
        return Unit.INSTANCE;
    }
}
