/*
 * onStart step of the store's data flow. Each starting collector raises StoreImpl.collectors by
 * one, and CollectorEndBlock pairs with it.
 */
package datastore;

import common.CommonUtils;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/** onStart: counts an active collector up. */
public final class CollectorBeginBlock extends suspending.SuspendBlock implements functions.BinaryFunction {
    public final StoreImpl store;

    public CollectorBeginBlock(StoreImpl store, Continuation continuation) {
        super(2, continuation);
        this.store = store;
    }

    @Override
    public Object invoke(Object collector, Object continuation) {
        // Each call runs a fresh copy made by create, so separate calls share no block state.
        return ((CollectorBeginBlock) create((Continuation) continuation, collector)).execute(Unit.INSTANCE);
    }

    @Override
    public Continuation create(Continuation continuation, Object value) {
        return new CollectorBeginBlock(store, continuation);
    }

    @Override
    public Object execute(Object result) {
        CommonUtils.throwOnFailure(result);
        // Read and written under the store's lock, because @Volatile alone does not make the
        // increment atomic. Two collectors that start together both count.
        synchronized (store) {
            store.setCollectors(store.getCollectors() + 1);
        }
        return Unit.INSTANCE;
    }
}
