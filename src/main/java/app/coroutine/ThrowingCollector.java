/*
 * Collector whose emit rethrows the stored failure every time instead of taking a value.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;

public final class ThrowingCollector<T> implements SuspendCollector<T> {
    public final Throwable failure;

    public ThrowingCollector(Throwable failure) {
        this.failure = failure;
    }

    @Override
    public final Object emit(T value, Continuation completion) {
        // sneakyThrow throws before it can return, so the outer throw only satisfies the compiler,
        // and failure leaves emit as it is, even if checked.
        throw ThrowingCollector.<RuntimeException>sneakyThrow(failure);
    }

    // Rethrows any throwable without wrapping checked exceptions.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
