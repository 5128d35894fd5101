/*
 * A pending slot through which a waiting caller receives the resolved Network.
 */
package network

import android.net.Network
import kotlinx.coroutines.CompletableDeferred

/** One question for the default network; the actor completes response. */
class NetworkQuery {
    val response = CompletableDeferred<Network>()
}
