package unnamed

import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.FlowCollector

/**
 * The channel is cancelled once emission ends, normally or by failure, so it cannot be received
 * from again.
 */
public suspend fun <T> FlowCollector<T>.emitAllAndClose(channel: ReceiveChannel<T>) = emitAllImpl(channel, true)

/**
 * Emits every element received from [channel] until it is closed; when [consume] is set
 * the channel is cancelled afterwards, with the failure as cause if there was one.
 */
private suspend fun <T> FlowCollector<T>.emitAllImpl(channel: ReceiveChannel<T>, consume: Boolean) {
    ensureActive()
    var cause: Throwable? = null
    try {
        while (true) {
            val result = channel.receiveCatching()
            if (result.isClosed) {
                // A close with a cause rethrows it; a plain close just ends emission.
                result.exceptionOrNull()?.let { throw it }
                break
            }
            emit(result.getOrThrow())
        }
    } catch (e: Throwable) {
        cause = e
        throw e
    } finally {
        if (consume) channel.cancelConsumed(cause)
    }
}
