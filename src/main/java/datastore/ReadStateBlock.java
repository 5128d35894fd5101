/*
 * Loads the store's value, publishes the outcome to the cache's states flow and returns it. label
 * 0 starts the read, label 1 resumes after the read suspended, and label 2 resumes after the emit
 * suspended. Any Exception from the read becomes a ReadFailureState instead of propagating.
 */
package datastore;

import common.CommonUtils;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * Reads the store's source into a state, DataState or ReadFailureState, and caches it in the
 * store's states.
 */
public final class ReadStateBlock extends suspending.SuspendBlock implements functions.BinaryFunction {
    public final StoreImpl store;
    private int label;
    private Object state;

    public ReadStateBlock(StoreImpl store, Continuation continuation) {
        super(2, continuation);
        this.store = store;
    }

    @Override
    public Object invoke(Object scope, Object continuation) {
        return ((ReadStateBlock) create((Continuation) continuation, scope)).execute(Unit.INSTANCE);
    }

    @Override
    public Continuation create(Continuation continuation, Object value) {
        return new ReadStateBlock(store, continuation);
    }

    @Override
    public Object execute(Object result) {
        try {
            if (label == 0) {
                CommonUtils.throwOnFailure(result);
                label = 1;
                // The delegate lambda over the store's source performs the read, and its value is
                // wrapped in a DataState below.
                result = new DataStoreDelegateLambda(store.getSource()).invoke(this);
                if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return result;
                }
            } else if (label == 1) {
                CommonUtils.throwOnFailure(result);
            } else {
                // Label 2: the emit has finished after suspending, so the stored state is
                // returned.
                CommonUtils.throwOnFailure(result);
                return state;
            }
            state = new DataState(result);
        } catch (Exception e) {
            state = new ReadFailureState(e);
        }
        // label is set before emitting, so a resume after suspension returns state instead of
        // reading again.
        label = 2;
        Object emitted = store.getCache().getStates().emit(state, this);
        return emitted == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? emitted : state;
    }
}
