package androidx.work.impl

import app.model.Prerequisite
import java.util.concurrent.Callable

/**
 * The work specs, in memory: each spec's work (answering whether it wants a reschedule), the
 * finished ones, and the prerequisites between them.
 */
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
