package app.coroutine;

/**
 * Receives each value in turn. emit may suspend through its completion argument.
 */
public interface SuspendCollector<T> {
    Object emit(T value, h2.c_2 completion);
}
