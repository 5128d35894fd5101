/*
 * Continuation for SuspendStep.invoke. It keeps the value under test and the downstream collector,
 * since a resumed invoke receives null; state 1 waits on the predicate, 2 on the downstream emit,
 * and result carries the resumed outcome.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendStepFrame extends ContinuationImpl {
    public Object result;
    public int state;
    public Object value;
    public SuspendCollector collector;
    public final SuspendStep block;

    public SuspendStepFrame(SuspendStep block, Continuation completion) {
        super(completion);
        this.block = block;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks a resumption. block.invoke receives null and this continuation.
        this.state |= Integer.MIN_VALUE;
        return block.invoke(null, this);
    }
}
