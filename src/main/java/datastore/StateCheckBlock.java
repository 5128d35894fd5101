/*
 * Predicate that is true for every state except the FinalState object. create stores the state to
 * test, and execute checks it.
 */
package datastore;

import common.CommonUtils;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/** takeWhile's predicate: the state is not FinalState. */
public final class StateCheckBlock extends suspending.SuspendBlock implements functions.BinaryFunction {
    public Object state;

    public StateCheckBlock(int arity, Continuation continuation) {
        super(arity, continuation);
    }

    @Override
    public Object invoke(Object state, Object continuation) {
        return ((StateCheckBlock) create((Continuation) continuation, state)).execute(Unit.INSTANCE);
    }

    @Override
    public Continuation create(Continuation continuation, Object value) {
        StateCheckBlock block = new StateCheckBlock(arity, continuation);
        block.state = value;
        return block;
    }

    @Override
    public Object execute(Object result) {
        CommonUtils.throwOnFailure(result);
        // With takeWhile, a FinalState ends the collection and is not itself passed on.
        return Boolean.valueOf(!(state instanceof FinalState));
    }
}
