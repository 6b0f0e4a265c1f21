/*
 * Stand-in for the analytics SDK's response error codes (not served).
 */
package pro.userx.server.model.response;

public enum ErrorCode {
    ACCOUNT_INACTIVE,
    INVALID_API_KEY,
    OTHER_ERROR
}
