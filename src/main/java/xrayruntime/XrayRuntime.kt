/*
 * Process-wide xray state: the running service's config, published through a volatile field, and
 * the app-private xray-assets directory, which prepare creates with any missing parents.
 */
package xrayruntime

import android.content.Context
import java.io.File
import proxyconfig.ProxyConfig

object XrayRuntime {
    /** The running VPN service's config, or null. */
    @Volatile
    @JvmStatic
    var activeConfig: ProxyConfig? = null

    /** Makes the directory that xray takes its assets from. */
    fun prepare(context: Context) {
        File(assetLocation(context)).mkdirs()
    }

    fun assetLocation(context: Context): String = File(context.filesDir, "xray-assets").absolutePath
}
