/*
 * Queue contract: offer adds an element, and poll removes one and may throw.
 */
package unnamed;

public interface ObjectQueue<T> {
    void clear();

    boolean isEmpty();

    boolean offer(T t);

    T poll() throws Exception;
}
