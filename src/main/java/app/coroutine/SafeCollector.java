/*
 * Passes each emit straight to the wrapped collector until release clears it; after that, every
 * emit throws IllegalStateException. CompletionFlow and onStart release it when their action ends,
 * so an emission after the action ends fails.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;

/**
 * Wraps a collector for a block that emits into it; once released it takes no more values.
 */
public final class SafeCollector implements SuspendCollector {
    public SuspendCollector collector;

    public SafeCollector(SuspendCollector collector) {
        this.collector = collector;
    }

    @Override
    public Object emit(Object value, Continuation completion) {
        if (collector == null) {
            throw new IllegalStateException("Flow invariant is violated: emission after the block completed");
        }
        return collector.emit(value, completion);
    }

    public void release() {
        collector = null;
    }
}
