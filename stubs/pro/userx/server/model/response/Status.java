/*
 * Stand-in for the analytics SDK's response status (not served).
 */
package pro.userx.server.model.response;

public enum Status {
    OK(0),
    ERROR(1);

    private final int value;

    Status(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
