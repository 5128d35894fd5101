/*
 * Keeps work specs in insertion order, the ids of finished specs and prerequisite links.
 * runnableWork also keeps insertion order, and a spec with no prerequisite entries counts as
 * runnable, since all over an empty list is true.
 */
package androidx.work.impl

import app.model.Prerequisite
import java.util.concurrent.Callable

/** The work specs in memory: each one's work (true asks for a reschedule), the finished ones, prerequisites. */
class WorkDatabase {
    val specs = LinkedHashMap<String, Callable<Boolean>>()
    val finished = HashSet<String>()
    val prerequisites = ArrayList<Prerequisite>()

    /** The unfinished specs whose prerequisites have all finished. */
    @Synchronized
    fun runnableWork(): List<String> = specs.keys.filter { id ->
        id !in finished && prerequisites.filter { it.identifier == id }.all { it.prerequisiteId in finished }
    }
}
