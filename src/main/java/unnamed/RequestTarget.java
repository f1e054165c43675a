/*
 * Holds a request and an integer position through matching getters and setters.
 */
package unnamed;

public interface RequestTarget {
    int getPosition();

    Request2<?> getRequest();

    void setPosition(int i);

    void setRequest(Request2<?> request);
}
