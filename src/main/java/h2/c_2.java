package h2;

import continuations.ContinuationHandle;

/**
 * The continuation type that the frames and flows take (same thing as ContinuationHandle).
 */
public interface c_2 extends ContinuationHandle {
}
