/*
 * Stand-in for the analytics SDK's server configuration (the SDK's own classes are not served):
 * the base URL of its config server. The system property "userx.server.url" points it at a
 * server on this machine.
 */
package pro.userx;

import android.content.Context;

public final class ServerConfig {
    private static final String DEFAULT_BASE_URL = "https://sdk-config.example/";
    private static String baseUrl = DEFAULT_BASE_URL;

    private ServerConfig() {
    }

    public static void init(Context context) {
        baseUrl = System.getProperty("userx.server.url", DEFAULT_BASE_URL);
    }

    /** The base URL for the key's account, ending in "/". */
    public static String getBaseUrl(String apiKey) {
        return baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }
}
