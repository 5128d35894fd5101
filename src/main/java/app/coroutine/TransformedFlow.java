/*
 * Subclass of SuspendBlockProvider that passes its three constructor arguments on unchanged.
 */
package app.coroutine;

/** Same thing as SuspendBlockProvider. */
public final class TransformedFlow extends SuspendBlockProvider {
    public TransformedFlow(int kind, Object a, Object b) {
        super(kind, a, b);
    }
}
