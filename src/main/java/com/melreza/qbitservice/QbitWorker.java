package com.melreza.qbitservice;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * The background work that FirebaseMsgService.scheduleJob queues.
 */
public class QbitWorker extends Worker
{
    private static final String TAG = "QbitWorker";

    public QbitWorker(@NonNull Context context, @NonNull WorkerParameters workerParams)
    {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork()
    {
        QbitLogging.logMsg(TAG, "Performing scheduled work");
        return Result.success();
    }
}
