/*
 * Stand-in for the analytics SDK's clock (not served): the system's wall-clock time in millis.
 */
package userx;

public final class Clock {
    private Clock() {
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
