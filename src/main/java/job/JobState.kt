/*
 * Keeps a job's completion handlers and runs them once it completes. Under the job's monitor the
 * state grows from EMPTY to a single JobNode, then to a NodeList when a second handler arrives;
 * complete swaps in Final, and any handler added after that runs at once with the stored cause.
 */
package job

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
import lockfree.LockFreeNode

/** A job: its state is EMPTY, one JobNode, a NodeList of them, or Final; completing runs the handlers. */
class JobState : Job {
    @Volatile @JvmField var _state: Any? = JobUtils.EMPTY

    /** The launched coroutine that this job stands for. */
    var coroutine: kotlinx.coroutines.Job? = null

    private class Final(val cause: Throwable?)

    override val isActive: Boolean get() = (_state as? Incomplete)?.isActive == true

    fun cancel() {
        coroutine?.cancel()
    }

    fun invokeOnCompletion(node: JobNode): DisposableHandle {
        node.job = this
        synchronized(this) {
            while (true) {
                when (val state = _state) {
                    is Final -> {
                        node.handle(state.cause)
                        return node
                    }
                    is JobNode -> {
                        val list = NodeList()
                        list.addLast(state)
                        // The lone node moves into a fresh list and the loop retries, appending
                        // the new node on the next pass.
                        stateUpdater.compareAndSet(this, state, list)
                    }
                    is NodeList -> {
                        state.addLast(node)
                        return node
                    }
                    else -> if (stateUpdater.compareAndSet(this, state, node)) return node
                }
            }
        }
    }

    fun complete(cause: Throwable?) {
        // The swap holds the monitor, so a concurrent install either lands in the old state or
        // sees Final.
        val state = synchronized(this) { stateUpdater.getAndSet(this, Final(cause)) }
        when (state) {
            is JobNode -> state.handle(cause)
            is NodeList -> {
                var node: LockFreeNode = state.nextNode
                while (node !== state) {
                    // Removed nodes are skipped; each live node runs once with cause.
                    if (!node.isRemoved) (node as JobNode).handle(cause)
                    node = node.nextNode
                }
            }
        }
    }

    companion object {
        @JvmField
        val stateUpdater: AtomicReferenceFieldUpdater<JobState, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(JobState::class.java, Any::class.java, "_state")
    }
}
