/*
 * Computes a value lazily, once, under a lock, using double-checked reads of a volatile field.
 * UninitializedMarker is the sentinel for a value not yet computed. Serializing an instance writes
 * out the computed value, which forces initialization.
 */
package unnamed;

import java.io.Serializable;

public final class SynchronizedLazy<T> implements Lazy<T>, Serializable {
    public final Object lock;
    public InitializerFunction<? extends T> initializer;
    public volatile Object value;

    public SynchronizedLazy(InitializerFunction<? extends T> initializer, Object lock) {
        core.checkNotNullParameter(initializer, "initializer");
        this.initializer = initializer;
        this.value = UninitializedMarker.INSTANCE;
        // When no lock is given, the instance itself is the monitor.
        this.lock = lock == null ? this : lock;
    }

    public boolean isInitialized() {
        return this.value != UninitializedMarker.INSTANCE;
    }

    @Override
    public T getValue() {
        Object object;
        Object obj = this.value;
        // Fast path without locking once the value is set; because the field is volatile, the
        // initializing thread's write is visible here.
        if (obj != UninitializedMarker.INSTANCE) {
            return (T) obj;
        }
        UninitializedMarker uninitializedMarker = UninitializedMarker.INSTANCE;
        synchronized (this.lock) {
            object = this.value;
            // Checked again inside the lock, so two threads that both miss the fast path run the
            // initializer only once.
            if (object == uninitializedMarker) {
                InitializerFunction<? extends T> initializerFunction = this.initializer;
                core.checkNotNull(initializerFunction);
                object = initializerFunction.invoke();
                this.value = object;
                // Dropped after use so the initializer and what it captures can be collected. If
                // invoke throws, value stays the marker and the initializer is kept, so a later
                // call tries again.
                this.initializer = null;
            }
        }
        return (T) object;
    }

    public String toString() {
        // Checks isInitialized first, so toString never triggers the computation.
        return isInitialized() ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }

    private final Object writeReplace() {
        // Calls getValue, so serializing an uninitialized instance runs the initializer.
        return new SerializedLazy(getValue());
    }

    public SynchronizedLazy(InitializerFunction initializerFunction, Object obj, int i, DefaultConstructorMarker defaultConstructorMarker) {
        // Bit 2 of the mask means the lock argument was omitted; it becomes null, and the instance
        // then locks on itself.
        this(initializerFunction, (i & 2) != 0 ? null : obj);
    }
}
