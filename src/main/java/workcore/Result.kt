/*
 * Holds the outcome of an asynchronous load and builds the JSON config that an xray process runs
 * with. loaded and fail only record the value or error in volatile fields for another thread to
 * read. buildConfig turns a VLESS link into user, stream and server settings, opens SOCKS, HTTP
 * and API listeners on loopback at the config's ports, and sends the API inbound to the API
 * handler.
 */
package workcore

import java.io.File
import java.net.URI
import java.net.URLDecoder
import org.json.JSONArray
import org.json.JSONObject
import proxyconfig.ProxyConfig

/** The outcome of a load: its value, or the error that it failed with. */
class Result {
    @Volatile
    var value: Any? = null

    @Volatile
    var error: Throwable? = null

    fun loaded(value: Any?) {
        this.value = value
    }

    fun fail(t: Throwable) {
        error = t
    }

    companion object {
        /** The log file that xray writes in its working directory. */
        const val LOG_NAME = "xray.log"

        /** The xray config: local SOCKS, HTTP and API inbounds and a VLESS outbound from the link. */
        @JvmStatic
        fun buildConfig(config: ProxyConfig, workingDir: File): JSONObject {
            val link = URI(config.link)
            // Pairs without '=' are dropped, values are URL-decoded and a repeated key keeps its
            // last value; "type=ws&sni=a.b&x" gives type ws and sni a.b.
            val query = (link.rawQuery ?: "").split('&').filter { '=' in it }.associate {
                it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8")
            }
            val user = JSONObject().put("id", URLDecoder.decode(link.rawUserInfo, "UTF-8"))
                .put("encryption", query["encryption"] ?: "none")
            query["flow"]?.let { user.put("flow", it) }
            // Missing type and security default to tcp and none.
            val stream = JSONObject().put("network", query["type"] ?: "tcp").put("security", query["security"] ?: "none")
            // TLS settings appear only when the link has an sni.
            query["sni"]?.let { stream.put("tlsSettings", JSONObject().put("serverName", it)) }
            // Access and error logs share one file.
            val log = File(workingDir, LOG_NAME).absolutePath
            fun inbound(tag: String, port: Int, protocol: String) =
                JSONObject().put("tag", tag).put("listen", "127.0.0.1").put("port", port).put("protocol", protocol)
            return JSONObject()
                .put("log", JSONObject().put("loglevel", "info").put("access", log).put("error", log))
                .put("api", JSONObject().put("tag", "api").put("services", JSONArray().put("HandlerService")))
                .put("inbounds", JSONArray()
                    .put(inbound("socks", config.socksPort, "socks").put("settings", JSONObject().put("udp", true)))
                    .put(inbound("http", config.httpPort, "http"))
                    .put(inbound("api", config.apiPort, "dokodemo-door").put("settings", JSONObject().put("address", "127.0.0.1"))))
                .put("outbounds", JSONArray().put(JSONObject().put("tag", "proxy").put("protocol", "vless")
                    .put("settings", JSONObject().put("vnext", JSONArray().put(JSONObject()
                        .put("address", link.host).put("port", link.port).put("users", JSONArray().put(user)))))
                    .put("streamSettings", stream)))
                .put("routing", JSONObject().put("rules", JSONArray().put(JSONObject()
                    .put("type", "field").put("inboundTag", JSONArray().put("api")).put("outboundTag", "api"))))
        }
    }
}
