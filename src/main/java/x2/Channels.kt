package x2

import app.coroutine.SuspendBlockSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.ChannelIterator
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.produce
import kotlin.coroutines.CoroutineContext

/** A channel that a flow receives from. */
class y(private val channel: ReceiveChannel<Any?>) {
    fun iterator() = d(channel.iterator())

    fun cancel() = channel.cancel()
}

/** A channel's iterator. */
class d(private val iterator: ChannelIterator<Any?>) {
    suspend fun hasNext(): Boolean = iterator.hasNext()

    fun next(): Any? = iterator.next()
}

/** The scope that a channel-backed flow's producer sends into. */
class w_2(private val scope: ProducerScope<Any?>) {
    suspend fun send(value: Any?) = scope.send(value)

    companion object {
        @JvmStatic
        @OptIn(ExperimentalCoroutinesApi::class)
        fun produce(context: CoroutineContext, source: SuspendBlockSource) =
            y(CoroutineScope(context).produce(Dispatchers.IO) { source.collectInto(w_2(this)) })
    }
}
