/*
 * Base for suspend lambdas written as classes: create builds the instance that runs, and
 * invokeSuspend forwards every resumption, with the previous step's result, to the execute state
 * machine.
 */
package suspending;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * A suspend lambda in decompiled form: create makes the instance that runs, execute its body,
 * re-entered with the result when it resumes.
 */
public abstract class SuspendBlock extends ContinuationImpl {
    public final int arity;

    public SuspendBlock(int arity, Continuation completion) {
        super(completion);
        this.arity = arity;
    }

    public abstract Continuation create(Continuation completion, Object value);

    public abstract Object execute(Object result);

    @Override
    public final Object invokeSuspend(Object result) {
        return execute(result);
    }
}
