/*
 * Turns the flags set on its builder into WorkManager one-time requests and enqueues them. An
 * app-event request is added whenever that flag is set. Crash, icon and data requests need both a
 * sending method that allows the current network and a true shouldContinue. The data upload is
 * queued as unique work and only when no running or enqueued work carries its tag, while the other
 * requests go out together in one enqueue call. shouldContinue is static, so one switch gates
 * uploads for every scheduler instance.
 */
package pro.userx.server;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import pro.userx.server.model.request.ThirdPartyId;
import pro.userx.server.model.response.SendingMethod;
import pro.userx.server.workers.UploadAppEventWorker;
import pro.userx.server.workers.UploadCrashWorker;
import pro.userx.server.workers.UploadDataWorker;
import pro.userx.server.workers.UploadIconWorker;

import userx.JsonSerializer;
import userx.NetworkUtils;
import userx.Logger;
import userx.SdkPreferences;

public class UploadScheduler {

    /**
     * These fields are copied once from the builder; the map is the builder's own reference, not a
     * copy.
     */
    String excludedSessionId;
    private final Context context;
    String googleAid;
    HashMap<ThirdPartyId, String> thirdPartyIds;
    boolean uploadCrash, uploadAppEvents, uploadIcon;
    /**
     * Static and shared by all instances; it starts true and is changed only through
     * setShouldContinue.
     */
    private static final AtomicBoolean shouldContinue = new AtomicBoolean(true);

    private UploadScheduler(UploadSchedulerBuilder uploadSchedulerBuilder) {
        context = uploadSchedulerBuilder.context;
        excludedSessionId = uploadSchedulerBuilder.excludedSessionId;
        googleAid = uploadSchedulerBuilder.googleAid;
        uploadCrash = uploadSchedulerBuilder.uploadCrash;
        uploadIcon = uploadSchedulerBuilder.uploadIcon;
        uploadAppEvents = uploadSchedulerBuilder.uploadAppEvents;
        thirdPartyIds = uploadSchedulerBuilder.thirdPartyIds;
    }

    /**
     * WorkManager Data holds only simple values, so the third-party ID map is passed as one JSON
     * string.
     */
    private Data buildDataInput(String excludedSessionId, String googleAid, HashMap<ThirdPartyId, String> thirdPartyIds) {
        return new Data.Builder()
                .putString("EXCLUDED_SESSION_ID", excludedSessionId)
                .putString("GOOGLE_AID", googleAid)
                .putString("THIRD_PARTY_IDS", new JsonSerializer().toJson(thirdPartyIds))
                .build();
    }

    public static AtomicBoolean getShouldContinue() {
        return shouldContinue;
    }

    public static void setShouldContinue(boolean shouldContinue) {
        UploadScheduler.shouldContinue.set(shouldContinue);
        Logger.debug("UploadService", "setShouldContinue: " + shouldContinue);
    }

    /**
     * Blocks on the future until WorkManager answers. It reports true when any work with the tag
     * is RUNNING or ENQUEUED, and false on an execution or interrupt error.
     */
    private boolean hasActiveWork(String tag) {
        ListenableFuture<List<WorkInfo>> workInfos = WorkManager.getInstance(context).getWorkInfosByTag(tag);
        List<WorkInfo> out;
        boolean find = false;

        try {
            out = workInfos.get();
            for (WorkInfo workInfo : out) {
                find |= workInfo.getState() == WorkInfo.State.RUNNING | workInfo.getState() == WorkInfo.State.ENQUEUED;
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return find;
    }

    /**
     * Carries only the excluded session ID and waits 3 s before running.
     */
    private OneTimeWorkRequest createCrashRequest(String excludedSessionId) {
        Data dataInput = new Data.Builder()
                .putString("EXCLUDED_SESSION_ID", excludedSessionId)
                .build();

        return new OneTimeWorkRequest.Builder(UploadCrashWorker.class)
                .setInitialDelay(3000, TimeUnit.MILLISECONDS)
                .setInputData(dataInput)
                .build();
    }

    /**
     * The tag set here is the same string used as the unique work name and as the tag that
     * hasActiveWork looks up; this request waits 5 s.
     */
    private OneTimeWorkRequest createDataRequest(String excludedSessionId, String googleAid, HashMap<ThirdPartyId, String> thirdPartyIds) {
        return new OneTimeWorkRequest.Builder(UploadDataWorker.class)
                .setInputData(buildDataInput(excludedSessionId, googleAid, thirdPartyIds))
                .setInitialDelay(5000, TimeUnit.MILLISECONDS)
                .addTag("DATA_SERVICE_ID")
                .build();
    }

    private OneTimeWorkRequest createAppEventRequest() {
        return new OneTimeWorkRequest.Builder(UploadAppEventWorker.class)
                .setInitialDelay(3000, TimeUnit.MILLISECONDS)
                .build();
    }

    private OneTimeWorkRequest createIconRequest() {
        return new OneTimeWorkRequest.Builder(UploadIconWorker.class)
                .setInitialDelay(3000, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * Synchronized per instance, so two scheduler objects can still run it at once. Example: app
     * events on, crash and icon off, method ANY, shouldContinue true and no active data work gives
     * app-event and crash requests enqueued together, plus a data request enqueued separately as
     * unique work.
     */
    public synchronized void scheduleUploads() {
        List<OneTimeWorkRequest> requests = new ArrayList<>();

        try {
            if (uploadAppEvents) {
                requests.add(createAppEventRequest());
            }

            // Uploads other than app events go ahead on any network when the method is ANY,
            // otherwise only on Wi-Fi.
            if ((SdkPreferences.getSendingMethod() == SendingMethod.ANY || NetworkUtils.isWifiConnected(context))
                    && UploadScheduler.getShouldContinue().get() ) {
                // Crash wins over icon. With neither set, a crash request is queued after any app
                // events and the data upload is scheduled as well.
                if (uploadCrash) {
                    requests.add(createCrashRequest(excludedSessionId));
                } else if (uploadIcon) {
                    requests.add(createIconRequest());
                } else {
                    requests.add(createCrashRequest(excludedSessionId));

                    // This check comes first because REPLACE would cancel a data upload that is
                    // still pending or running under the same name.
                    if (!hasActiveWork("DATA_SERVICE_ID")) {
                        Logger.debug("UploadService", "enqueueUniqueWork");

                        WorkManager.getInstance(context).enqueueUniqueWork(
                                "DATA_SERVICE_ID",
                                ExistingWorkPolicy.REPLACE,
                                createDataRequest(excludedSessionId, googleAid, thirdPartyIds));
                    } else
                        Logger.debug("UploadService", "skip upload 2");
                }
            } else
                Logger.debug("UploadService", "skip upload 1");

            // The size check means an empty list is never passed to enqueue.
            if (requests.size() != 0)
                WorkManager.getInstance(context).enqueue(requests);
        } catch (Exception | OutOfMemoryError e) {
            Logger.exception("uploadData onHandleIntent", e);
        }
    }

    /**
     * Defaults are a null excluded session, an empty Google AID, all flags false and an empty map.
     * Each setter returns the builder for chaining, and build can be called more than once.
     */
    public static class UploadSchedulerBuilder {
        String excludedSessionId = null;
        String googleAid = "";
        boolean uploadCrash = false, uploadIcon = false, uploadAppEvents = false;
        HashMap<ThirdPartyId, String> thirdPartyIds = new HashMap<>();

        private Context context;

        public UploadSchedulerBuilder(Context context) {
            this.context = context;
        }

        public UploadSchedulerBuilder setExcludedSessionId(String excludedSessionId) {
            this.excludedSessionId = excludedSessionId;
            return this;
        }

        /**
         * The map is kept by reference, so later changes to it by the caller show up in schedulers
         * built from this builder.
         */
        public UploadSchedulerBuilder setThirdPartyIds(HashMap<ThirdPartyId, String> thirdPartyIds) {
            this.thirdPartyIds = thirdPartyIds;
            return this;
        }

        public UploadSchedulerBuilder setUploadCrash(boolean uploadCrash) {
            this.uploadCrash = uploadCrash;
            return this;
        }

        public UploadScheduler build() {
            return new UploadScheduler(this);
        }

        public UploadSchedulerBuilder setGoogleAid(String googleAid) {
            this.googleAid = googleAid;
            return this;
        }

        public UploadSchedulerBuilder setUploadAppEvents(boolean uploadAppEvents) {
            this.uploadAppEvents = uploadAppEvents;
            return this;
        }

        public UploadSchedulerBuilder setUploadIcon(boolean uploadIcon) {
            this.uploadIcon = uploadIcon;
            return this;
        }
    }
}
