/*
 * Runs stored work specs on the configured executor. WorkScheduler.schedule calls startWork for
 * each spec id; the processor keeps one WorkerTask per id under its lock, wraps the spec's
 * callable in a FutureTask, and once that ends posts a follow-up runnable to the same executor.
 * SchedulerDispatch hands the database's runnable specs to every scheduler.
 */
package workimpl

import androidx.work.impl.WorkDatabase
import java.util.concurrent.Future
import java.util.concurrent.FutureTask
import workcore.WorkConfig
import workmodel.WorkId
import xray.XrayCoreTaskRunnable
import xray.XrayMultiTaskRunnable

/** A spec's running work. */
class WorkerTask(val spec: String) {
    var future: Future<Boolean>? = null
}

fun interface ExecutionCallback {
    fun onExecuted(id: WorkId, reschedule: Boolean)
}

/** Runs work specs on the config's executor, one worker per spec id. */
class WorkProcessor(private val config: WorkConfig, private val database: WorkDatabase) {
    val lock = Any()
    val listeners = ArrayList<ExecutionCallback>()
    private val workers = HashMap<String, WorkerTask>()

    fun lookupWorker(specId: String) = workers[specId]

    fun removeWorker(specId: String) = workers.remove(specId)

    /** Starts the spec's work unless it runs; XrayMultiTaskRunnable kind 2 follows its end. */
    fun startWork(specId: String): Boolean {
        val task = WorkerTask(specId)
        val future = object : FutureTask<Boolean>({
            // The callable is fetched under the database monitor but called outside it, so a long
            // run holds no lock.
            val reschedule = synchronized(database) { database.specs.getValue(specId) }.call()
            // A false result marks the spec finished; true leaves it for rescheduling.
            if (!reschedule) synchronized(database) { database.finished += specId }
            reschedule
        }) {
            // done runs after success, failure or cancellation alike, so the follow-up is always
            // posted.
            override fun done() = config.executor.execute(XrayMultiTaskRunnable(this@WorkProcessor, this, task, 2))
        }
        // Check and register share the lock, so two starts of one id yield one worker; the loser's
        // unsubmitted future is dropped.
        synchronized(lock) {
            if (specId in workers) return false
            task.future = future
            workers[specId] = task
        }
        config.executor.execute(future)
        return true
    }

    companion object {
        const val TAG = "WorkProcessor"
    }
}

/** The program's scheduler: starts work on the processor at once. */
class WorkScheduler(private val processor: WorkProcessor) {
    fun cancel(specId: String) {
        // cancel(true) interrupts a running worker; an id without one is ignored.
        synchronized(processor.lock) { processor.lookupWorker(specId) }?.future?.cancel(true)
    }

    fun schedule(specIds: List<String>) {
        specIds.forEach { processor.startWork(it) }
    }
}

/** After each execution: XrayCoreTaskRunnable kind 1, which cancels the spec and schedules again. */
class ReschedulingCallback(
    private val schedulers: List<WorkScheduler>,
    private val config: WorkConfig,
    private val database: WorkDatabase,
) : ExecutionCallback {
    override fun onExecuted(id: WorkId, reschedule: Boolean) =
        config.executor.execute(XrayCoreTaskRunnable(schedulers, id, config, database, 1))
}

object SchedulerDispatch {
    fun schedule(config: WorkConfig, database: WorkDatabase, schedulers: List<WorkScheduler>) {
        val runnable = database.runnableWork()
        if (runnable.isNotEmpty()) schedulers.forEach { it.schedule(runnable) }
    }
}
