/*
 * Marks a SuspendBlock subtype that adds no members of its own.
 */
package app.coroutine;

public interface SuspendBlockWithCollector<T> extends SuspendBlock<T> {
}
