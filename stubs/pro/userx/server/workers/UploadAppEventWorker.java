/*
 * Stand-in for the analytics SDK's upload worker for the app events (not served): what it would upload lies
 * outside this code, so it reads the input UploadScheduler gives it, logs it and finishes.
 */
package pro.userx.server.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import userx.Logger;

public class UploadAppEventWorker extends Worker {
    public UploadAppEventWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Logger.debug("UploadAppEventWorker", "input " + getInputData().getKeyValueMap());
        return Result.success();
    }
}
