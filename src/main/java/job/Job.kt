/*
 * Minimal job contracts: an active flag, an incomplete state with an optional handler list, and a
 * disposable handle.
 */
package job

import lockfree.LockFreeNode

interface Job {
    val isActive: Boolean
}

interface Incomplete {
    val isActive: Boolean
    val list: NodeList?
}

interface DisposableHandle {
    fun dispose()
}

/** The head of a job's list of handlers. */
class NodeList : LockFreeNode(), Incomplete {
    override val isActive: Boolean get() = true
    override val list: NodeList get() = this
}
