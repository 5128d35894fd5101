package suspending;

import continuations.ContinuationHandle;

/**
 * A suspend lambda in decompiled form: create makes the instance that runs, execute its body,
 * re-entered with the result when it resumes.
 */
public abstract class SuspendBlock extends j2.c_2 {
    public final int arity;

    public SuspendBlock(int arity, ContinuationHandle completion) {
        super(completion);
        this.arity = arity;
    }

    public abstract ContinuationHandle create(ContinuationHandle completion, Object value);

    public abstract Object execute(Object result);

    @Override
    public final Object m(Object result) {
        return execute(result);
    }
}
