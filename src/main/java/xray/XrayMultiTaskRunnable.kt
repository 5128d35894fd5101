/*
 * Runs one of three background jobs chosen by kind. Kind 0 times a HEAD request through the SOCKS
 * port of the currently active Xray config and posts the delay, or -1 on failure, to the UI
 * thread. Kind 1 creates an emoji font provider, installs the executor on its helper and starts
 * loading; if anything throws, it fails the request and shuts the executor down. Any other kind
 * waits for a worker's future, drops the worker from the processor if it is still registered, and
 * tells every listener whether to reschedule.
 */
package xray

import android.app.Activity
import android.util.Log
import channel.ResultCallback
import emoji.DefaultEmojiCompatConfig
import emoji.FontLoader
import emoji.LoadCallback
import workcore.Result
import workcore.WorkLogger
import workimpl.WorkProcessor
import workimpl.WorkerTask
import workmodel.WorkId
import xrayruntime.XrayRuntime
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.URL
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.ThreadPoolExecutor

class XrayMultiTaskRunnable(
    val context: Any?,
    val url: Any?,
    val callback: Any?,
    val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val activity = context as Activity
                val url = url as String
                val executeForServerDelay = callback as ResultCallback

                // Without an active config, port 10807 is assumed. If nothing listens there, the
                // request fails and -1 is reported.
                val socksPort = XrayRuntime.activeConfig?.socksPort ?: 10807
                Log.d("XrayCoreManager", "getConnectedV2rayServerDelay: Testing delay to $url via SOCKS port $socksPort")

                val delay = try {
                    val startTime = System.currentTimeMillis()
                    val proxy = Proxy(Proxy.Type.SOCKS, InetSocketAddress("127.0.0.1", socksPort))
                    val connection = URL(url).openConnection(proxy) as HttpURLConnection
                    connection.connectTimeout = 5000
                    connection.readTimeout = 5000
                    connection.requestMethod = "HEAD"

                    val responseCode = connection.responseCode
                    val endTime = System.currentTimeMillis()
                    connection.disconnect()

                    // This is elapsed wall time in milliseconds around the HEAD request, including
                    // connection setup.
                    val delay = endTime - startTime
                    Log.d("XrayCoreManager", "getConnectedV2rayServerDelay: Success! Response code: $responseCode, Delay: ${delay}ms")
                    delay
                } catch (e: Exception) {
                    Log.e("XrayCoreManager", "getConnectedV2rayServerDelay: Failed to measure delay (VPN may not be running)", e)
                    -1L
                }

                // Return delay on UI thread
                activity.runOnUiThread(DelayCallbackRunnable(executeForServerDelay, delay, 1))
            }
            1 -> {
                val emojiCompat = context as FontLoader
                val openRequest = url as Result
                val executor = callback as ThreadPoolExecutor

                try {
                    // A null provider is turned into an exception so that it lands in the same
                    // catch as load failures.
                    val provider = DefaultEmojiCompatConfig.create(emojiCompat.source)
                        ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
                    val helper = provider.helper
                    // The executor is assigned under helper.lock before load is called.
                    synchronized(helper.lock) {
                        helper.executor = executor
                    }
                    provider.helper.load(LoadCallback(openRequest, executor))
                } catch (t: Throwable) {
                    // On any failure the request is failed and the executor is shut down, so the
                    // executor accepts no new tasks.
                    openRequest.fail(t)
                    executor.shutdown()
                }
            }
            else -> {
                val scheduler = context as WorkProcessor
                val future = url as Future<*>
                val pending = callback as WorkerTask

                val shouldReschedule = try {
                    // get blocks until the worker finishes, and its Boolean result becomes the
                    // reschedule flag.
                    future.get() as Boolean
                } catch (e: InterruptedException) {
                    // Both interruption and a failed worker ask for a reschedule.
                    true
                } catch (e: ExecutionException) {
                    true
                }

                synchronized(scheduler.lock) {
                    val input = WorkId(pending.spec)
                    val runnableId = input.specId
                    // The identity check removes the entry only if it is still this same task, so
                    // a newer worker registered under the same id stays in place.
                    if (scheduler.lookupWorker(runnableId) === pending) {
                        scheduler.removeWorker(runnableId)
                    }
                    WorkLogger.instance().log(
                        WorkProcessor.TAG,
                        "${WorkProcessor::class.java.simpleName} $runnableId executed; reschedule = $shouldReschedule",
                    )
                    // Listeners are called while scheduler.lock is still held.
                    for (listener in scheduler.listeners) {
                        listener.onExecuted(input, shouldReschedule)
                    }
                }
            }
        }
    }
}
