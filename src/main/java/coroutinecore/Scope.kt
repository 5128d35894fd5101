/*
 * Coroutine scope used by the plugin, the VPN service and stores. Its SupervisorJob keeps one
 * failing child from cancelling the others.
 */
package coroutinecore

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

/** The plugin's scope: a background dispatcher with a SupervisorJob. */
class Scope(override val coroutineContext: CoroutineContext = Dispatchers.Default + SupervisorJob()) : CoroutineScope {
    fun context(): CoroutineContext = coroutineContext
}
