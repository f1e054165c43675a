/*
 * Converts between the Failure wrapper and Result-style values. When stack-trace recovery is on
 * and the continuation is a CoroutineStackFrame, a failure's stack trace is recovered against that
 * continuation. withOnCancellation can also attach a cancellation callback to a successful value.
 */
package unnamed;

public final class ContinuationResultKt {
    public static final <T> Object recoverResult(Object value, Continuation<? super T> uCont) {
        if (value instanceof Failure) {
            Result.Companion companion = Result.Companion;
            Throwable th = ((Failure) value).exception;
            if (DebugKt.isStackTraceRecoveryEnabled() && (uCont instanceof CoroutineStackFrame)) {
                th = StackTraceRecoveryKt.recoverStackTrace(th, (CoroutineStackFrame) uCont);
            }
            // The throwable, recovered where enabled, is turned back into a failure value and
            // wrapped in a Result, so callers receive it as a value rather than as a thrown
            // exception.
            return Result.success(FailureKt.createFailure(th));
        }
        Result.Companion companion2 = Result.Companion;
        return Result.success(value);
    }

    public static final <T> Object recoverFailure(Object value, ContinuationCompat<?> uContImpl) {
        Throwable exceptionOrNull = Result.exceptionOrNull(value);
        // A failed Result becomes a Failure carrying the exception, recovered where enabled; a
        // successful value passes through unchanged.
        return exceptionOrNull != null ? new Failure(DebugKt.isStackTraceRecoveryEnabled() && (uContImpl instanceof CoroutineStackFrame) ? StackTraceRecoveryKt.recoverStackTrace(exceptionOrNull, (CoroutineStackFrame) uContImpl) : exceptionOrNull, false, 2, null) : value;
    }

    public static Object withOnCancellation$default(Object obj, ThrowableCallback throwableCallback, int i, Object obj2) {
        // Bit 1 of the mask means the caller omitted the callback, so it defaults to null.
        if ((i & 1) != 0) {
            throwableCallback = null;
        }
        return withOnCancellation(obj, throwableCallback);
    }

    public static final <T> Object withOnCancellation(Object value, ThrowableCallback<? super Throwable, Unit> onCancellation) {
        Throwable exceptionOrNull = Result.exceptionOrNull(value);
        // There are three outcomes. A failure becomes a Failure; a success with a callback becomes
        // a CompletedWithCancel holding both; a success without a callback is returned as is.
        return exceptionOrNull == null ? onCancellation != null ? new CompletedWithCancel(value, onCancellation) : value : new Failure(exceptionOrNull, false, 2, null);
    }
}
