/*
 * A circular doubly linked list whose head links to itself when empty. Next links change by
 * compare-and-set, and a removed node is marked by wrapping its successor in a NodeRef; addLast
 * appends before the head under the head's monitor, and repairPrev walks back over removed nodes
 * to fix a stale prev link.
 */
package lockfree

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

/** A node of a circular doubly linked list; a removed node's next is a [NodeRef]. */
open class LockFreeNode {
    @Volatile @JvmField var _next: Any = this
    @Volatile @JvmField var _prev: LockFreeNode = this
    @Volatile @JvmField var _removedRef: Any? = null

    val isRemoved: Boolean get() = _next is NodeRef

    /** The next node, past the marker of a removed one. */
    val nextNode: LockFreeNode get() = (_next as? NodeRef)?.ref ?: _next as LockFreeNode

    /** Adds node before this one, at the end of the list that this node heads. */
    fun addLast(node: LockFreeNode) {
        synchronized(this) {
            while (true) {
                val last = _prev
                // A removed last node can't take the new link, so prev is fixed before retrying.
                if (last.isRemoved) {
                    repairPrev()
                    continue
                }
                node._prev = last
                node._next = this
                // Succeeds only while last still points at the head; otherwise prev is repaired
                // and the append retried.
                if (nextUpdater.compareAndSet(last, this, node)) {
                    _prev = node
                    return
                }
                repairPrev()
            }
        }
    }

    /** Links the first live node before this one to it, past the removed ones between. */
    fun repairPrev() {
        while (true) {
            var prev = _prev
            while (prev.isRemoved) prev = prev._prev
            val next = prev._next
            if (next === this) {
                _prev = prev
                return
            }
            // A removed successor of prev is unlinked and the walk repeats; a live node other than
            // this ends it without changing prev.
            if (next is LockFreeNode && next.isRemoved) nextUpdater.compareAndSet(prev, next, next.nextNode)
            else if (next !is NodeRef) return
        }
    }

    companion object {
        @JvmField
        val nextUpdater: AtomicReferenceFieldUpdater<LockFreeNode, Any> =
            AtomicReferenceFieldUpdater.newUpdater(LockFreeNode::class.java, Any::class.java, "_next")

        @JvmField
        val removedRefUpdater: AtomicReferenceFieldUpdater<LockFreeNode, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(LockFreeNode::class.java, Any::class.java, "_removedRef")
    }
}
