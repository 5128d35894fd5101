package continuations;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;

/**
 * Hands a Kotlin continuation to the decompiled-form code: a frame that passes its result on.
 */
public final class ContinuationBridge extends j2.c_2 {
    public ContinuationBridge(Continuation<Object> completion) {
        super(completion);
    }

    @Override
    public Object m(Object result) {
        ResultKt.throwOnFailure(result);
        return result;
    }
}
