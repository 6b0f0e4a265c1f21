/*
 * Stand-in for the analytics SDK's client-config request body (not served): which app, version
 * and device ask for their settings.
 */
package pro.userx.server.model.request;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

public class ClientConfigsRequest {
    public final String packageName;
    public final String appVersion;
    public final int osVersion;
    public final String device;

    public ClientConfigsRequest(Context context) {
        packageName = context.getPackageName();
        String version;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            version = info.versionName;
        } catch (Exception e) {
            version = null;
        }
        appVersion = version;
        osVersion = Build.VERSION.SDK_INT;
        device = Build.MANUFACTURER + " " + Build.MODEL;
    }
}
