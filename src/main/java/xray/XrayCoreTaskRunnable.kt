/*
 * Runs one of three background jobs chosen by kind, casting the four constructor slots to whatever
 * that job needs. Kind 0 writes a config for a temporary Xray process on a free local port and
 * times a HEAD request through its SOCKS port. It stops the process and deletes the config on
 * every path, then posts the delay, or -1 on failure, to the UI thread. Kind 1 cancels a work id
 * on every given scheduler and then dispatches the work to them. Any other kind hands a client
 * string and ISO code to the callback's delegate.
 */
package xray

import android.app.Activity
import android.util.Log
import androidx.work.impl.WorkDatabase
import channel.ResultCallback
import proxyconfig.ProxyConfig
import workcore.Result
import workcore.WorkConfig
import workimpl.SchedulerDispatch
import workimpl.WorkScheduler
import workmodel.WorkId
import xrayruntime.XrayRuntime
import java.io.File
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ServerSocket
import java.net.URL

class XrayCoreTaskRunnable(
    val payload: Any?,
    val config: Any?,
    val url: Any?,
    val callback: Any?,
    val kind: Int,
) : Runnable {
    override fun run() {
        // Each branch casts the slots without checks, so callers must pass exactly the types that
        // branch expects.
        when (kind) {
            0 -> {
                val activity = payload as Activity
                val vlessConfig = config as String
                val url = url as String
                val callback = callback as ResultCallback

                Log.d("XrayCoreManager", "getServerDelay: Starting temporary Xray instance")

                // Ask the system for a free port, falling back to a fixed one
                val localPort = try {
                    // Binding port 0 makes the system pick an unused port, and the socket is
                    // closed at once so the Xray process can bind it afterwards.
                    val socket = ServerSocket(0)
                    val port = socket.localPort
                    socket.close()
                    port
                } catch (e: Exception) {
                    // This fallback is used only when opening the probe socket throws.
                    10806
                }

                var tempConfigFile: File? = null
                var xrayProcess: Process? = null

                val delay = try {
                    val workingDir = activity.filesDir
                    // The HTTP and API ports sit just above the SOCKS port: a SOCKS port of 40000
                    // gives 40001 and 40002.
                    val http = localPort + 1
                    val api = localPort + 2

                    val v2rayConfig = ProxyConfig(
                        localPort,
                        http,
                        api,
                        261859,
                        vlessConfig,
                    )

                    val config = Result.buildConfig(v2rayConfig, workingDir)

                    // The port is read back from the built ProxyConfig, and the proxied request
                    // below targets it.
                    val actualSocksPort = v2rayConfig.socksPort
                    Log.d("XrayCoreManager", "getServerDelay: Using SOCKS port $actualSocksPort")

                    // Write temporary config
                    tempConfigFile = File.createTempFile("examplevpn_delay_", ".json", activity.cacheDir)
                    tempConfigFile.writeText(config.toString())

                    XrayRuntime.prepare(activity)

                    // Start temporary xray instance
                    val executable = File(activity.applicationInfo.nativeLibraryDir, "libxray.so")
                    // A missing binary yields -1 without starting a process, and the finally block
                    // still deletes the temp file.
                    if (!executable.exists()) {
                        Log.e("XrayCoreManager", "getServerDelay: Xray executable not found")
                        -1L
                    } else {
                        val cmd = listOf(executable.absolutePath, "-config", tempConfigFile.absolutePath)
                        val processBuilder = ProcessBuilder(cmd)
                        processBuilder.directory(activity.filesDir)

                        val assetPath = XrayRuntime.assetLocation(activity)
                        // The child process learns where its asset files live through this
                        // environment variable.
                        processBuilder.environment()["XRAY_LOCATION_ASSET"] = assetPath
                        xrayProcess = processBuilder.start()

                        // Wait for xray to initialize
                        Thread.sleep(1000)

                        // Get delay through the temporary proxy
                        try {
                            val startTime = System.currentTimeMillis()
                            // The request goes to the local SOCKS listener, so it leaves through
                            // the temporary Xray instance.
                            val proxy = Proxy(Proxy.Type.SOCKS, InetSocketAddress("127.0.0.1", actualSocksPort))
                            val connection = URL(url).openConnection(proxy) as HttpURLConnection
                            connection.connectTimeout = 5000
                            connection.readTimeout = 5000
                            connection.requestMethod = "HEAD"

                            // Reading responseCode sends the request and waits for the reply. The
                            // timed span therefore covers connect, send and response, each capped
                            // by the 5-second timeouts.
                            val responseCode = connection.responseCode
                            val endTime = System.currentTimeMillis()
                            connection.disconnect()

                            // For example, a start of 1000 ms and an end of 1240 ms gives a delay
                            // of 240.
                            val delay = endTime - startTime
                            Log.d("XrayCoreManager", "getServerDelay: Success! Response code: $responseCode, Delay: ${delay}ms")
                            delay
                        } catch (e: Exception) {
                            Log.e("XrayCoreManager", "getServerDelay: Failed to measure delay", e)
                            -1L
                        }
                    }
                } catch (e: Exception) {
                    Log.e("XrayCoreManager", "getServerDelay: Error starting temp Xray", e)
                    -1L
                } finally {
                    // Stop temporary xray
                    xrayProcess?.destroy()
                    // Together with destroy, this runs on every path, including the -1 ones.
                    // xrayProcess is not set when the executable is missing, so destroy does
                    // nothing then.
                    tempConfigFile?.delete()
                }

                // Return delay on UI thread
                activity.runOnUiThread(DelayCallbackRunnable(callback, delay, 0))
            }
            1 -> {
                val candidates = payload as List<WorkScheduler>
                val tag = config as WorkId
                val enqueue = url as WorkConfig
                val workManagerImpl = callback as WorkDatabase

                for (candidate in candidates) {
                    // Every candidate is told to cancel the spec id before the same list is passed
                    // to the schedule call below.
                    candidate.cancel(tag.specId)
                }

                SchedulerDispatch.schedule(enqueue, workManagerImpl, candidates)
            }
            else -> {
                val callback = payload as ResultCallback
                val client = config as String
                val isoCode = url as String
                // The callback's delegate must itself be a ResultCallback, and that inner callback
                // is the one that receives the reply.
                val detailedCallback = callback.delegate as ResultCallback

                // this.callback is the fourth constructor slot, because the local callback shadows
                // it. It is passed through unchanged as the reply's third argument.
                detailedCallback.reply(client, isoCode, this.callback)
            }
        }
    }
}
