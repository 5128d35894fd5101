package continuations;

import kotlin.coroutines.Continuation;

/**
 * A continuation as the decompiled-form code passes it around.
 */
public interface ContinuationHandle extends Continuation<Object> {
}
