/*
 * Continuation for SuspendHelpers.emitFailure. failure keeps onCompletion's cause across the
 * action's suspension, so a later failure of the action can still get the cause as suppressed.
 * state 1 means the action is running.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class EmitFailureFrame extends ContinuationImpl {
    public Throwable failure;
    public Object result;
    public int state;

    public EmitFailureFrame(Continuation completion) {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit flags a resumption, so emitFailure continues from the saved state.
        this.state |= Integer.MIN_VALUE;
        return SuspendHelpers.emitFailure(null, null, null, this);
    }
}
