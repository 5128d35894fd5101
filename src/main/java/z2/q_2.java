package z2;

import app.coroutine.SuspendCollector;

import kotlin.coroutines.Continuation;

/**
 * Wraps a collector for a block that emits into it; once released it takes no more values.
 */
public final class q_2 implements SuspendCollector {
    public SuspendCollector collector;

    public q_2(SuspendCollector collector) {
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
