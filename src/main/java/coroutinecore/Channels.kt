/*
 * Builds the channel for a SuspendBlockSource. A produce coroutine runs on the IO dispatcher in a
 * scope over the given context, and the source sends into it. The channel closes when collectInto
 * returns.
 */
package coroutinecore

import app.coroutine.SuspendBlockSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.produce
import kotlin.coroutines.CoroutineContext

object Channels {
    /** The channel that a channel-backed flow receives from: source sends into its producer scope. */
    @JvmStatic
    @OptIn(ExperimentalCoroutinesApi::class)
    fun produce(context: CoroutineContext, source: SuspendBlockSource): ReceiveChannel<Any?> =
        CoroutineScope(context).produce(Dispatchers.IO) { source.collectInto(this) }
}
