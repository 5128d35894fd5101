/*
 * Runs xray as a child process and opens the VPN tunnel. onStartCommand enters the foreground at
 * once. On an IO coroutine it then reads the saved config link, writes config.json, starts the
 * xray binary, emits Started and establishes the tunnel. Any failure is logged and stops the
 * service. onDestroy stops the process, closes the tunnel and emits Stopped, which the plugin's
 * watcher uses to stop the log monitor.
 */
package app.ralsavo

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.content.SharedPreferences
import android.net.VpnService
import android.os.Build
import android.os.ParcelFileDescriptor
import android.util.Log
import app.proxy.AppProxySettings
import java.io.File
import java.net.InetAddress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import network.NetworkHolder
import proxyconfig.ProxyConfig
import status.ServiceState
import workcore.Result
import xrayruntime.XrayRuntime

/** The VPN service: runs xray with the saved config and routes the per-app list through it. */
class RalsavoVPNService : VpnService() {
    private val scope = coroutinecore.Scope()
    private var xray: Process? = null
    private var tunnel: ParcelFileDescriptor? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Keeps a context that is already set, and fills the field when the service starts without
        // the plugin attached.
        FlutterRalsavoPlugin.applicationContext = FlutterRalsavoPlugin.applicationContext ?: applicationContext
        // startForeground comes before the background work, so it runs as soon as the service
        // starts.
        startForeground(1, notification())
        scope.launch(Dispatchers.IO) {
            try {
                // Reads the link stored by saveConfig. When there is none, error throws and the
                // catch below stops the service.
                val link = (AppProxySettings.preferenceStore.value as SharedPreferences).getString("config", null)
                    ?: error("No config is saved")
                val config = ProxyConfig(10807, 10808, 10809, 261859, link)
                // Deletes the previous run's log, so that LogMonitor, which resets on a shrunk
                // file, reads only this run's lines.
                File(filesDir, Result.LOG_NAME).delete()
                val configFile = File(filesDir, "config.json")
                configFile.writeText(Result.buildConfig(config, filesDir).toString())
                XrayRuntime.prepare(this@RalsavoVPNService)
                // xray is shipped as a file in the native library directory and runs as its own
                // process, with filesDir as its working directory and the written config.
                val executable = File(applicationInfo.nativeLibraryDir, "libxray.so")
                xray = ProcessBuilder(executable.absolutePath, "-config", configFile.absolutePath)
                    .directory(filesDir).apply { environment()["XRAY_LOCATION_ASSET"] = XrayRuntime.assetLocation(this@RalsavoVPNService) }
                    .start()
                XrayRuntime.activeConfig = config
                // Started is emitted before the tunnel exists. A null tunnel from establishTunnel
                // does not stop the service.
                FlutterRalsavoPlugin.statusState.emit(ServiceState.Started)
                tunnel = establishTunnel()
            } catch (e: Exception) {
                Log.e("RalsavoVPNService", "Start failed", e)
                stopSelf()
            }
        }
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY
    }

    /** The tunnel for the per-app list, on the default network; null where the device gives none. */
    private suspend fun establishTunnel(): ParcelFileDescriptor? = try {
        val builder = Builder().setSession("ralsavo")
            .addAddress(InetAddress.getByName("10.10.10.1"), 24).addRoute(InetAddress.getByName("0.0.0.0"), 0)
        for (app in AppProxySettings.getPerAppProxyList()) {
            try {
                builder.addAllowedApplication(app)
            } catch (e: Exception) {
                Log.e("RalsavoVPNService", "App $app not added", e)
            }
        }
        // From API 22 on, this waits for the default network and declares it as the one the tunnel
        // runs over.
        if (Build.VERSION.SDK_INT >= 22) builder.setUnderlyingNetworks(arrayOf(NetworkHolder.awaitDefaultNetwork()))
        builder.establish()
    } catch (e: Exception) {
        Log.e("RalsavoVPNService", "No tunnel", e)
        null
    }

    private fun notification(): Notification {
        // Notification channels exist from API 26. Earlier versions use the deprecated constructor
        // without a channel.
        val builder = if (Build.VERSION.SDK_INT >= 26) {
            getSystemService(NotificationManager::class.java)!!
                .createNotificationChannel(NotificationChannel("vpn", AppProxySettings.vpnLabel, NotificationManager.IMPORTANCE_LOW))
            Notification.Builder(this, "vpn")
        } else {
            @Suppress("DEPRECATION") Notification.Builder(this)
        }
        return builder.setContentTitle(AppProxySettings.vpnLabel).setSmallIcon(android.R.drawable.ic_dialog_info).build()
    }

    override fun onDestroy() {
        // Cleanup runs in order: stop xray, close the tunnel, clear activeConfig, cancel the start
        // coroutine. Then Stopped is emitted with runBlocking, so the emit completes before the
        // service finishes destroying.
        xray?.destroy()
        tunnel?.close()
        XrayRuntime.activeConfig = null
        scope.coroutineContext[kotlinx.coroutines.Job]?.cancel()
        runBlocking { FlutterRalsavoPlugin.statusState.emit(ServiceState.Stopped) }
        super.onDestroy()
    }
}
