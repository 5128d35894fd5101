/*
 * Predicate that is true only for the start-state object itself. create stores the state to test,
 * and execute compares it by reference.
 */
package datastore;

import common.CommonUtils;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/** dropWhile's predicate: the state is the start state, so the start value is not emitted twice. */
public final class StartStateCheckBlock extends suspending.SuspendBlock implements functions.BinaryFunction {
    public final Object startState;
    public Object state;

    public StartStateCheckBlock(Object startState, Continuation continuation) {
        super(2, continuation);
        this.startState = startState;
    }

    @Override
    public Object invoke(Object state, Object continuation) {
        return ((StartStateCheckBlock) create((Continuation) continuation, state)).execute(Unit.INSTANCE);
    }

    @Override
    public Continuation create(Continuation continuation, Object value) {
        StartStateCheckBlock block = new StartStateCheckBlock(startState, continuation);
        block.state = value;
        return block;
    }

    @Override
    public Object execute(Object result) {
        CommonUtils.throwOnFailure(result);
        // The comparison is by identity, not equals, so a state that is equal but distinct still
        // passes. Example: with start state S, the states S, S, T drop both S and keep T.
        return Boolean.valueOf(state == startState);
    }
}
