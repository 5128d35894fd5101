package app.coroutine;

/**
 * Block run against a collector. Implementations may return COROUTINE_SUSPENDED instead of
 * finishing.
 */
public interface SuspendBlock<T> {
    Object invoke(SuspendCollector collector, h2.c_2 completion);
}
