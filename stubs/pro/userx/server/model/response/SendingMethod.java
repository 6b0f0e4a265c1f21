/*
 * Stand-in for the analytics SDK's sending methods (not served): upload on any network, or on
 * Wi-Fi only.
 */
package pro.userx.server.model.response;

public enum SendingMethod {
    ANY,
    WIFI
}
