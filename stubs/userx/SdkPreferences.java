/*
 * Stand-in for the analytics SDK's preferences (not served): the API key, the sending method and
 * the settings the config download stores, kept in SharedPreferences so a later read sees them.
 */
package userx;

import android.content.Context;
import android.content.SharedPreferences;

import pro.userx.server.model.response.SendingMethod;

public final class SdkPreferences {
    private static SharedPreferences prefs;

    private SdkPreferences() {
    }

    public static void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("userx_sdk", Context.MODE_PRIVATE);
    }

    public static String getApiKey() {
        return prefs.getString("apiKey", null);
    }

    public static void setApiKey(String apiKey) {
        prefs.edit().putString("apiKey", apiKey).apply();
    }

    public static SendingMethod getSendingMethod() {
        return SendingMethod.valueOf(prefs.getString("sendingMethod", SendingMethod.ANY.name()));
    }

    public static void setSendingMethod(SendingMethod sendingMethod) {
        prefs.edit().putString("sendingMethod", sendingMethod.name()).apply();
    }

    public static void setAllowSaveVideo(boolean value) {
        prefs.edit().putBoolean("allowSaveVideo", value).apply();
    }

    public static void setFps(int value) {
        prefs.edit().putInt("fps", value).apply();
    }

    public static void setCrashlyticsEnabled(boolean value) {
        prefs.edit().putBoolean("crashlyticsEnabled", value).apply();
    }

    public static void setGoogleAnalyticsEnabled(boolean value) {
        prefs.edit().putBoolean("googleAnalyticsEnabled", value).apply();
    }

    public static void setNeedToUploadAppIcon(boolean value) {
        prefs.edit().putBoolean("needToUploadAppIcon", value).apply();
    }

    public static void setAllowRecordSession(boolean value) {
        prefs.edit().putBoolean("allowRecordSession", value).apply();
    }

    public static void setManualVideoRecordEnabled(boolean value) {
        prefs.edit().putBoolean("manualVideoRecordEnabled", value).apply();
    }

    public static void setDebug(boolean value) {
        prefs.edit().putBoolean("debug", value).apply();
    }

    public static void setScreensCompareDisabled(boolean value) {
        prefs.edit().putBoolean("screensCompareDisabled", value).apply();
    }

    public static void setInactiveMillis(long value) {
        prefs.edit().putLong("inactiveMillis", value).apply();
    }

    public static void setInactiveSince(long value) {
        prefs.edit().putLong("inactiveSince", value).apply();
    }

    public static void setInactiveNetworkType(String value) {
        prefs.edit().putString("inactiveNetworkType", value).apply();
    }

    public static void setActive(boolean value) {
        prefs.edit().putBoolean("active", value).apply();
    }

    public static void setLastConfigsDownloadTime(long value) {
        prefs.edit().putLong("lastConfigsDownloadTime", value).apply();
    }
}
