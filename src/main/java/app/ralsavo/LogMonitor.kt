/*
 * Tails xray's log file while the VPN service runs and forwards each complete line to the plugin.
 * start launches monitor on the plugin's scope, and stop cancels that job. monitor builds a flow
 * from follow's polling loop and collects it: each line is added to logBuffer and posted to
 * logSink on the main thread. The plugin calls start and stop as statusState changes.
 */
package app.ralsavo

import android.os.Handler
import android.os.Looper
import android.util.Log
import app.coroutine.SuspendBlockSource
import app.coroutine.SuspendCollector
import app.coroutine.SuspendHelpers
import coroutinecore.Launcher
import datastore.Flow
import datastore.call
import functions.BinaryFunction
import java.io.File
import java.io.RandomAccessFile
import job.JobState
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.delay

/** Follows the running xray's log file: each new line goes to the plugin's log buffer and log sink. */
class LogMonitor(private val plugin: FlutterRalsavoPlugin) {
    /** The reader's job; a finished one until the first start. */
    @JvmField
    var job = JobState().also { it.complete(null) }

    /**
     * Byte position in the file up to which complete lines have been sent. Only follow reads and
     * moves it.
     */
    private var offset = 0L
    private val main = Handler(Looper.getMainLooper())

    fun start() {
        // Replaces job, so the plugin's isActive check sees the new reader.
        job = Launcher.launch(plugin.scope, null, suspendBlock { monitor() }, 3)
    }

    fun stop() = job.cancel()

    private suspend fun monitor() {
        val file = File(plugin.context.filesDir, workcore.Result.LOG_NAME)
        val lines = SuspendCollector<Any?> { line ->
            plugin.logBuffer.add(line as String)
            main.post { plugin.logSink?.success(line) }
            Unit
        }
        val source = SuspendBlockSource(suspendBlock { producer -> follow(file, producer as ProducerScope<Any?>) })
        // runSuspend's result, typed as a Throwable or null, is logged as the read failure when it
        // is non-null.
        val failure = call<Throwable?> { SuspendHelpers.runSuspend(Flow(source, lines), it) }
        if (failure != null) Log.e("FlutterRalsavoPlugin", "Log read failed", failure)
    }

    /** Sends each complete line added to file, from offset on; a file that shrank is read anew. */
    private suspend fun follow(file: File, producer: ProducerScope<Any?>) {
        while (true) {
            // The service deletes the log before it starts xray, so a file shorter than offset is
            // a new log, and reading restarts at byte 0.
            if (file.length() < offset) offset = 0
            if (file.length() > offset) {
                val bytes = RandomAccessFile(file, "r").use { it.seek(offset); ByteArray((it.length() - offset).toInt()).also(it::readFully) }
                // Only bytes up to the last newline are consumed, and a partial last line waits
                // for the next poll. Example: bytes "a\nb\nc" give end 4, offset grows by 4, lines
                // a and b are sent, and c waits. With no newline, end is 0 and nothing moves.
                val end = bytes.lastIndexOf('\n'.code.toByte()) + 1
                offset += end
                // lines() on text that ends in a newline yields a trailing empty string, which
                // dropLast removes.
                for (line in String(bytes, 0, end, Charsets.UTF_8).lines().dropLast(1)) producer.send(line)
            }
            // Polls every 300 ms. The loop never exits on its own, so it ends when stop cancels
            // the job.
            delay(300)
        }
    }

    /**
     * Adapts a suspend lambda to the BinaryFunction form: the first argument goes to the body, and
     * the second is the continuation it starts on.
     */
    @Suppress("UNCHECKED_CAST")
    private fun suspendBlock(body: suspend (Any?) -> Unit) = BinaryFunction { first, c ->
        (suspend { body(first) }).startCoroutineUninterceptedOrReturn(c as Continuation<Any?>)
    }
}
