/*
 * Supplies the device's current default network to suspending callers. awaitDefaultNetwork either
 * reads the active network directly or, with the flag off, sends a NetworkQuery to one actor and
 * suspends on its response, which the actor completes with the network or a failure.
 */
package network

import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.ObsoleteCoroutinesApi
import kotlinx.coroutines.channels.actor
import util.NetworkUtils

object NetworkHolder {

    // Answers default network queries one at a time
    @OptIn(ObsoleteCoroutinesApi::class)
    private val actor = GlobalScope.actor<NetworkQuery>(Dispatchers.Unconfined) {
        // Queries are read one at a time in arrival order, and the loop ends only when the channel
        // closes.
        for (query in channel) {
            val network = NetworkUtils.connectivity().activeNetwork
            // A null active network fails the query with IllegalStateException, which resurfaces
            // from await in the caller.
            if (network != null) query.response.complete(network)
            else query.response.completeExceptionally(IllegalStateException("missing default network"))
        }
    }

    private val networkRequest = NetworkRequest.Builder().apply {
        addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
    }.build()
    private val mainHandler = Handler(Looper.getMainLooper())

    private var useActiveNetwork = false


    suspend fun awaitDefaultNetwork(): Network {
        // This branch bypasses the actor and throws IllegalStateException through error when no
        // network is active.
        return if (useActiveNetwork) NetworkUtils.connectivity().activeNetwork ?: error("missing default network")
        else NetworkQuery().run {
            actor.send(this)
            // Suspends until the actor completes this query's response, rethrowing its exception
            // if it failed.
            response.await()
        }
    }

}
