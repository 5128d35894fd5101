/*
 * Continuation for the takeWhile path of SuspendBlockProvider; its block.invoke call reaches that
 * path because the provider dispatches on kind. state 1 means the upstream is being collected, and
 * result carries its outcome when it resumes.
 */
package app.coroutine;

import collect.SuspendFlowBlock;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class TakeWhileFrame extends ContinuationImpl {
    public Object result;
    public int state;
    public SuspendFlowBlock safeFlow;
    public final SuspendBlockProvider block;

    public TakeWhileFrame(SuspendBlockProvider block, Continuation completion) {
        super(completion);
        this.block = block;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks a resumption. safeFlow keeps the wrapper alive across the suspension.
        state |= Integer.MIN_VALUE;
        return block.invoke(null, this);
    }
}
