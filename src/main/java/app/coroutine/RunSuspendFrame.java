/*
 * Continuation for SuspendHelpers.runSuspend. holder is the shared cell where downstream
 * exceptions are recorded, and the catch compares against it by identity after a resumption; flow
 * is the flow being collected. state 1 means the upstream is collecting.
 */
package app.coroutine;

import datastore.Flow;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.internal.Ref;

public final class RunSuspendFrame extends ContinuationImpl {
    public Ref.ObjectRef holder;
    public Flow flow;
    public Object result;
    public int state;

    public RunSuspendFrame(Continuation completion) {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit flags a resumption, so runSuspend continues with the saved holder and flow.
        this.state = this.state | Integer.MIN_VALUE;
        return SuspendHelpers.runSuspend(null, this);
    }
}
