package proxyconfig

/** The local ports of an xray instance, a fourth number as the caller gives it, and the VLESS link. */
class ProxyConfig(
    val socksPort: Int,
    val httpPort: Int,
    val apiPort: Int,
    val number: Int,
    val link: String,
)
