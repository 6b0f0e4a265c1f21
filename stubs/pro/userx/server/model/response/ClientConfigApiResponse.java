/*
 * Stand-in for the analytics SDK's client-config response (not served): the status, the error
 * code and the settings or inactive period in data.
 */
package pro.userx.server.model.response;

public class ClientConfigApiResponse {
    public Status status;
    public ErrorCode errorCode;
    public Data data;

    public static class Data {
        public boolean allowSaveVideo;
        public int fps;
        public SendingMethod sendingMethod;
        public boolean crashlyticsEnabled;
        public boolean googleAnalyticsEnabled;
        public boolean needToUploadAppIcon;
        public boolean allowRecordSession;
        public boolean manualVideoRecordEnabled;
        public boolean debug;
        public boolean screensCompareDisabled;
        public long millis;
    }
}
