package job

import lockfree.LockFreeNode
import lockfree.NodeRef

/**
 * A list node that belongs to a single [job] and is always active.
 */
public abstract class JobNode : LockFreeNode(), Incomplete, DisposableHandle {
    /**
     * all nodes are active!
     */
    public override val isActive: Boolean get() = true

    public lateinit var job: JobState

    /**
     * A single node has no list of its own.
     */
    public override val list: NodeList?
        get() = null

    /**
     * A job holding only this node stores it directly as its state, which is reset to EMPTY; a job
     * with a list instead has this node marked removed.
     */
    public override fun dispose() {
        val job = job
        while (true) { // lock-free loop on the job's state
            val state = JobState.stateUpdater.get(job)
            if (state !is JobNode) {
                if (state is Incomplete && state.list != null) {
                    // unhappy path, unlink this node from the list
                    while (true) {
                        val next = LockFreeNode.nextUpdater.get(this)
                        // A NodeRef here means this node is already marked removed; a self-link
                        // leaves no successor.
                        if (next is NodeRef) return
                        if (next === this) return
                        next as LockFreeNode
                        // The wrapper is stored on the successor so later removals can reuse it.
                        var removed = LockFreeNode.removedRefUpdater.get(next) as NodeRef?
                        if (removed == null) {
                            removed = NodeRef(next)
                            LockFreeNode.removedRefUpdater.set(next, removed)
                        }
                        do {
                            if (LockFreeNode.nextUpdater.compareAndSet(this, next, removed)) {
                                next.repairPrev()
                                return
                            }
                        } while (LockFreeNode.nextUpdater.get(this) === next)
                    }
                }
                return // nothing more to do
            }
            if (state !== this) return // already removed -- nothing to do
            do {
                // If the state changed, the outer loop examines it again.
                if (JobState.stateUpdater.compareAndSet(job, state, JobUtils.EMPTY)) return
            } while (JobState.stateUpdater.get(job) === state)
        }
    }

    public open val parent: Job?
        get() = job

    override fun toString(): String =
        "${this.javaClass.simpleName}@${JobUtils.hexAddress(this)}[job@${JobUtils.hexAddress(job)}]"

    public abstract val handlesCancelling: Boolean

    public abstract fun handle(cause: Throwable?)
}
