/*
 * Worker that POSTs a JSON config request to the getConfigs endpoint using the console TLS
 * context, then writes the returned settings into SdkPreferences. A 200 reply with an OK status
 * stores every setting and marks the SDK active. An error status can mark it inactive, with or
 * without an inactive period. doWork maps the boolean result straight to success or failure and
 * never asks for a retry.
 */
package pro.userx.server;

import android.content.Context;

import androidx.work.WorkerParameters;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import pro.userx.ServerConfig;
import pro.userx.server.model.request.ClientConfigsRequest;
import pro.userx.server.model.response.ClientConfigApiResponse;
import pro.userx.server.model.response.ErrorCode;
import pro.userx.server.model.response.Status;

import userx.Clock;
import userx.Logger;
import userx.NetworkUtils;
import userx.SdkPreferences;

public class DownloadService extends BaseService {
    public DownloadService(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Returns true for any HTTP 200 whose body parses, even when the server status is an error;
     * returns false for other codes, any exception and OutOfMemoryError.
     */
    private boolean downloadConfigs() {
        Logger.log("Download configs");

        try {
            URL url = new URL(ServerConfig.getBaseUrl(SdkPreferences.getApiKey()) + "api/getConfigs");
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // The socket factory must be set before connect is called.
            applySsl(urlConnection, consoleSsl);

            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestProperty("Api-Key", SdkPreferences.getApiKey());
            urlConnection.setRequestProperty("Sdk-Version", "194");
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Connection", "Close");
            urlConnection.setDoInput(true);
            urlConnection.connect();

            // The body is the serialized ClientConfigsRequest, encoded as UTF-8 bytes, and the
            // stream is closed before the response is read.
            DataOutputStream dataOutputStream = new DataOutputStream(urlConnection.getOutputStream());
            ClientConfigsRequest clientConfigsRequest = new ClientConfigsRequest(getApplicationContext());
            dataOutputStream.write(jsonSerializer.toJson(clientConfigsRequest).getBytes("UTF-8"));
            dataOutputStream.flush();
            dataOutputStream.close();

            // Reading the response code waits for the server reply to the body sent above.
            int responseCode = urlConnection.getResponseCode();
            switch (responseCode) {
                case HttpURLConnection.HTTP_OK:
                    BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    ClientConfigApiResponse configApiResponse =
                            jsonSerializer.fromJson(in, ClientConfigApiResponse.class);

                    // Statuses are compared by getValue rather than by identity.
                    if (configApiResponse.status.getValue() == Status.OK.getValue()) {
                        SdkPreferences.setAllowSaveVideo(configApiResponse.data.allowSaveVideo);
                        SdkPreferences.setFps(configApiResponse.data.fps);
                        SdkPreferences.setSendingMethod(configApiResponse.data.sendingMethod);
                        SdkPreferences.setCrashlyticsEnabled(configApiResponse.data.crashlyticsEnabled);
                        SdkPreferences.setGoogleAnalyticsEnabled(configApiResponse.data.googleAnalyticsEnabled);
                        SdkPreferences.setNeedToUploadAppIcon(configApiResponse.data.needToUploadAppIcon);
                        SdkPreferences.setAllowRecordSession(configApiResponse.data.allowRecordSession);
                        SdkPreferences.setManualVideoRecordEnabled(configApiResponse.data.manualVideoRecordEnabled);
                        SdkPreferences.setDebug(configApiResponse.data.debug);
                        SdkPreferences.setScreensCompareDisabled(configApiResponse.data.screensCompareDisabled);

                        // An OK status clears any earlier inactive period along with setting
                        // active.
                        SdkPreferences.setInactiveMillis(0L);
                        SdkPreferences.setActive(true);
                        Logger.debug("DownloadService", "Download configs success, status: OK");
                    } else {
                        // An inactive account stores the period from data.millis, the current time
                        // as its start and the current network type, so the period can later be
                        // measured against them.
                        if (configApiResponse.errorCode == ErrorCode.ACCOUNT_INACTIVE) {
                            Logger.info("UserX", jsonSerializer.toJson(configApiResponse));
                            SdkPreferences.setInactiveMillis(configApiResponse.data.millis);
                            SdkPreferences.setInactiveSince(Clock.getCurrentTime());
                            SdkPreferences.setInactiveNetworkType(NetworkUtils.getNetworkType(getApplicationContext()));
                            SdkPreferences.setActive(false);
                            Logger.debug("DownloadService", "Download configs err, code: ACCOUNT_INACTIVE");
                        } else if (configApiResponse.errorCode != ErrorCode.OTHER_ERROR) {
                            Logger.info("UserX", jsonSerializer.toJson(configApiResponse));
                            SdkPreferences.setActive(false);
                            Logger.debug("DownloadService", "Download configs err, code: OTHER_ERROR");
                        }
                    }

                    Logger.log("Download configs success");
                    // The last download time is updated on every 200 reply, whatever the status.
                    SdkPreferences.setLastConfigsDownloadTime(Clock.getCurrentTime());

                    return true;
                default:
                    Logger.debug("DownloadService", "Download configs err, code: " + responseCode);
                    return false;
            }
        } catch (Exception e) {
            Logger.error("DownloadService",
                    "Failed to parse response!", e);
            return false;
        } catch (OutOfMemoryError e) {
            Logger.error("DownloadService",
                    "OutOfMemoryError!", e);
            return false;
        }
    }

    /**
     * Runs on WorkManager's background thread, so the blocking network call is allowed here.
     */
    @Override
    public Result doWork() {
        return downloadConfigs() ? Result.success() : Result.failure();
    }
}
