/*
 * Tests the work runner with a processor, database and cached thread pool made afresh for each
 * test. One test has a job fail once with a second job held behind it. Another checks that a later
 * task under a busy id leaves its worker registered. A third loads the emoji font, first without a
 * provider and then with one faked through Robolectric shadows.
 */
package workimpl

import android.content.ComponentName
import android.content.IntentFilter
import android.content.pm.ProviderInfo
import android.net.Uri
import androidx.work.impl.WorkDatabase
import app.model.Prerequisite
import emoji.FontLoader
import java.io.ByteArrayInputStream
import java.util.Collections
import java.util.concurrent.*
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import workcore.Result
import workcore.WorkConfig
import xray.XrayMultiTaskRunnable

@RunWith(RobolectricTestRunner::class)
class WorkTest {
    private val config = WorkConfig(Executors.newCachedThreadPool())
    private val database = WorkDatabase()
    private val processor = WorkProcessor(config, database)

    @Test
    fun failedWorkIsRescheduledAndHeldBackWorkRunsAfterIt() {
        val schedulers = listOf(WorkScheduler(processor))
        processor.listeners += ReschedulingCallback(schedulers, config, database)
        val ran = Collections.synchronizedList(mutableListOf<String>())
        // check throws on the first run, when ran holds only this entry, so a fails once and
        // passes on its retry with two entries.
        database.specs["a"] = Callable { ran += "a"; check(ran.size > 1); false }
        database.specs["b"] = Callable { ran += "b"; false }
        // b must wait for a: the expected order a, a, b has it run only after a's retry.
        database.prerequisites += Prerequisite("b", "a")
        SchedulerDispatch.schedule(config, database, schedulers)
        // Polls for up to about five seconds (501 passes of 10 ms) until three runs are in and b's
        // worker is gone; later passes skip the sleep.
        for (i in 0..500) if (ran.size < 3 || processor.lookupWorker("b") != null) Thread.sleep(10)
        assertEquals(listOf("a", "a", "b"), ran)
        assertEquals(setOf("a", "b"), database.finished)
    }

    @Test
    fun aNewerWorkerUnderTheSameIdStays() {
        val release = CountDownLatch(1)
        database.specs["a"] = Callable { release.await(); false }
        processor.startWork("a")
        val newer = processor.lookupWorker("a")
        XrayMultiTaskRunnable(processor, CompletableFuture.completedFuture(false), WorkerTask("a"), 2).run()
        assertSame(newer, processor.lookupWorker("a"))
        // Lets a's callable return so no pool thread stays blocked.
        release.countDown()
    }

    private fun loadFont(): Result {
        val result = Result()
        val executor = ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, LinkedBlockingQueue())
        XrayMultiTaskRunnable(FontLoader(RuntimeEnvironment.getApplication()), result, executor, 1).run()
        executor.awaitTermination(5, TimeUnit.SECONDS)
        return result
    }

    @Test
    fun emojiFontComesFromTheProviderOrFails() {
        assertEquals("EmojiCompat font provider not available on this device.", loadFont().error!!.message)
        val context = RuntimeEnvironment.getApplication()
        val provider = ProviderInfo().apply { authority = "fonts.example"; packageName = "org.example.fonts"; name = "org.example.fonts.Fonts" }
        shadowOf(context.packageManager).addOrUpdateProvider(provider)
        shadowOf(context.packageManager).addIntentFilterForProvider(
            ComponentName(provider.packageName, provider.name), IntentFilter("androidx.content.action.LOAD_EMOJI_FONT"))
        // Serves three bytes at the provider's font URI, so a result equal to them shows the font
        // was read from there.
        shadowOf(context.contentResolver).registerInputStream(
            Uri.parse("content://fonts.example/emojicompat-emoji-font"), ByteArrayInputStream(byteArrayOf(1, 2, 3)))
        assertArrayEquals(byteArrayOf(1, 2, 3), loadFont().value as ByteArray)
    }
}
