package datastore;

import common.CommonUtils;

import continuations.ContinuationHandle;

import kotlin.Unit;

/** takeWhile's predicate: the state is not FinalState. */
public final class StateCheckBlock extends suspending.SuspendBlock implements functions.BinaryFunction {
    public Object state;

    public StateCheckBlock(int arity, ContinuationHandle continuation) {
        super(arity, continuation);
    }

    @Override
    public Object invoke(Object state, Object continuation) {
        return ((StateCheckBlock) create((ContinuationHandle) continuation, state)).execute(Unit.INSTANCE);
    }

    @Override
    public ContinuationHandle create(ContinuationHandle continuation, Object value) {
        StateCheckBlock block = new StateCheckBlock(arity, continuation);
        block.state = value;
        return block;
    }

    @Override
    public Object execute(Object result) {
        CommonUtils.throwOnFailure(result);
        return Boolean.valueOf(!(state instanceof FinalState));
    }
}
