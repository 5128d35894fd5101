package channels

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ObsoleteCoroutinesApi
import kotlinx.coroutines.channels.ActorScope
import kotlinx.coroutines.channels.SendChannel
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.channels.actor as kotlinxActor

@OptIn(ObsoleteCoroutinesApi::class)
fun <E> CoroutineScope.actor(context: CoroutineContext, block: suspend ActorScope<E>.() -> Unit): SendChannel<E> =
    kotlinxActor(context, block = block)
