package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.CoroutineStackFrame

/**
 * Runs the block with [receiver] at once, without dispatching, and resumes [completion]
 * with its result unless it suspends.
 */
public fun <R, T> (suspend R.() -> T).startCoroutine(
    receiver: R,
    completion: Continuation<T>
) {
    // This completion, not the original, is resumed on every path below.
    val actualCompletion = probeCoroutineCreated(completion)
    val value = try {
        val context = completion.context
        // The thread context applies only while the block runs synchronously and is restored even
        // if it throws.
        val oldValue = updateThreadContext(context, null)
        try {
            startCoroutineUninterceptedOrReturn(receiver, actualCompletion)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        // A throw before the first suspension reaches completion as a failure instead of the
        // caller.
        actualCompletion.resumeWith(Result.failure(e))
        return
    }
    // After a suspension the block resumes completion itself later.
    if (value !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        actualCompletion.resumeWith(Result.success(value as T))
    }
}

/**
 * Undispatched coroutine start in a given scope.
 * The code in the [block] is executed immediately until its first suspension point as if it was called directly.
 *
 * This function returns the final result of the coroutine, if it has completed without suspension,
 * or [COROUTINE_SUSPENDED] if it has suspended.
 */
public fun <T, R> ScopedCoroutine<in T>.startUndispatched(
    receiver: R,
    block: suspend R.() -> T
): Any? {
    val result = try {
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (e: Throwable) {
        // A synchronous throw is wrapped so it completes the coroutine like any other result.
        ExceptionalCompletion(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = makeCompletingOnce(result)
    // Children are still running, so the result arrives later, as after a suspension.
    if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
    if (state is ExceptionalCompletion) {
        val exception = state.cause
        val continuation = innerContinuation
        // A failure is thrown to the caller. When stack recovery is on, the trace is rebuilt from
        // the inner continuation.
        throw if (RECOVER_STACK_TRACES && continuation is CoroutineStackFrame) {
            recoverFromStackFrame(exception, continuation)
        } else {
            exception
        }
    }
    return state.unboxState()
}
