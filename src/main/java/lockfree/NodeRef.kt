package lockfree

/** Marks a removed node, holding its successor. */
class NodeRef(@JvmField val ref: LockFreeNode)
