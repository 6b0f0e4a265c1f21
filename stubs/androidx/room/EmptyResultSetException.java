/*
 * Stand-in for room-rxjava2's exception (not served here): a Single query that found no row fails
 * with it.
 */
package androidx.room;

public class EmptyResultSetException extends RuntimeException {
    public EmptyResultSetException(String message) {
        super(message);
    }
}
