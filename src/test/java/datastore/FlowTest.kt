/*
 * Exercises the data store's flow, the job's handler list and the launcher. Store tests collect
 * into the shared values list and poll with until, so each step waits for the collector before the
 * next emit; job tests install Node handlers that record their cause.
 */
package datastore

import app.coroutine.SuspendCollector
import coroutinecore.Launcher
import coroutinecore.Scope
import functions.BinaryFunction
import java.io.File
import java.io.FileNotFoundException
import job.JobNode
import job.JobState
import job.JobUtils
import job.NodeList
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class FlowTest {
    private val values = mutableListOf<Any?>()
    private val collector = SuspendCollector<Any?> { value -> values += value }

    /**
     * Polls every 10 ms and fails with a timeout after five seconds.
     */
    private suspend fun until(check: () -> Boolean) = withTimeout(5000) { while (!check()) delay(10) }

    @Test
    fun storeEmitsItsValueThenEachDistinctUpdateUntilFinal() = runBlocking {
        val file = File.createTempFile("store", ".txt").apply { writeText("one") }
        val store = StoreImpl(ValueSource(file))
        val collecting = launch { store.data.collect(collector) }
        // Waiting for a registered collector makes sure later emits reach it.
        until { values == listOf("one") && store.collectors == 1 }
        store.cache.states.emit(DataState("two"))
        until { values == listOf("one", "two") }
        store.cache.states.emit(DataState("two"))
        // An equal value is not passed on again; the pause gives it time to show up if it were.
        delay(100)
        store.cache.states.emit(DataState("three"))
        until { values == listOf("one", "two", "three") }
        store.cache.states.emit(FinalState)
        withTimeout(5000) { collecting.join() }
        // FinalState ends collection and unregisters the collector.
        assertEquals(0, store.collectors)
    }

    @Test(expected = FileNotFoundException::class)
    fun readFailureReachesTheCollector() = runBlocking {
        // A missing file's read failure surfaces as FileNotFoundException from collect.
        StoreImpl(ValueSource(File("/missing/store.txt"))).data.collect(collector)
    }

    class Node(val calls: MutableList<Any?>) : JobNode() {
        override val handlesCancelling = false

        override fun handle(cause: Throwable?) {
            calls += cause
        }
    }

    @Test
    fun jobRunsEachInstalledHandlerOnce() {
        val calls = mutableListOf<Any?>()
        val job = JobState()
        job.invokeOnCompletion(Node(calls)).dispose()
        assertSame(JobUtils.EMPTY, job._state)
        val kept = Node(calls)
        job.invokeOnCompletion(kept)
        val removed = Node(calls)
        job.invokeOnCompletion(removed)
        job.invokeOnCompletion(Node(calls))
        removed.dispose()
        val list = job._state as NodeList
        // After the middle node's removal, the list holds kept and the last node, and three steps
        // return to the head.
        assertSame(list.nextNode.nextNode.nextNode, list)
        val cause = RuntimeException()
        job.complete(cause)
        // Only kept and the last node ran, each once, with the cause.
        assertEquals(listOf(cause, cause), calls)
    }

    @Test
    fun launchReturnsTheCoroutinesJob() = runBlocking {
        val calls = mutableListOf<Any?>()
        val job = Launcher.launch(Scope(), null, BinaryFunction { _, _ -> Unit }, 3)
        job.invokeOnCompletion(Node(calls))
        // The block returns at once, so the handler sees a null cause and the job goes inactive.
        until { calls == listOf(null) && !job.isActive }
    }
}
