package datastore;

import common.CommonUtils;

import continuations.ContinuationHandle;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/** onCompletion: counts an active collector down. */
public final class CollectorEndBlock extends suspending.SuspendBlock implements Function3<Object, Object, Object, Object> {
    public final StoreImpl store;

    public CollectorEndBlock(StoreImpl store, ContinuationHandle continuation) {
        super(3, continuation);
        this.store = store;
    }

    @Override
    public Object invoke(Object collector, Object cause, Object continuation) {
        return ((CollectorEndBlock) create((ContinuationHandle) continuation, collector)).execute(Unit.INSTANCE);
    }

    @Override
    public ContinuationHandle create(ContinuationHandle continuation, Object value) {
        return new CollectorEndBlock(store, continuation);
    }

    @Override
    public Object execute(Object result) {
        CommonUtils.throwOnFailure(result);
        synchronized (store) {
            store.setCollectors(store.getCollectors() - 1);
        }
        return Unit.INSTANCE;
    }
}
