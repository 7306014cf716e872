/*
 * Keeps a persisted periodic job that runs update preparation off the main thread whenever any
 * network is up. schedule registers the job and cancel removes it. Each start runs
 * UpdateRepository.prepare on an executor owned by that run, then posts the outcome back to the
 * main thread, which owns the active field and reports completion to the scheduler.
 */
package com.raldatia.app;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Periodic background job that prepares updates when a network is available.
 */
public final class UpdateJobService extends JobService {
    static final int ID = 7041;
    static final long INTERVAL = TimeUnit.MINUTES.toMillis(30);
    static final long FLEX = TimeUnit.MINUTES.toMillis(10);

    private Task active;

    static boolean schedule(Context context) {
        try {
            JobScheduler scheduler = context.getSystemService(JobScheduler.class);
            if (scheduler == null) return false;
            JobInfo existing = scheduler.getPendingJob(ID);
            // An identical pending job is kept as is, since scheduling the same ID replaces the
            // pending job.
            if (existing != null && existing.isPeriodic() && existing.isPersisted()
                    && existing.getIntervalMillis() == INTERVAL
                    && existing.getFlexMillis() == FLEX
                    && existing.getNetworkType() == JobInfo.NETWORK_TYPE_ANY) {
                return true;
            }
            JobInfo job = new JobInfo.Builder(ID, new ComponentName(
                    context, UpdateJobService.class))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setPeriodic(INTERVAL, FLEX)
                    .setPersisted(true)
                    .setBackoffCriteria(TimeUnit.MINUTES.toMillis(5),
                            JobInfo.BACKOFF_POLICY_EXPONENTIAL)
                    .build();
            return scheduler.schedule(job) == JobScheduler.RESULT_SUCCESS;
        } catch (RuntimeException ignored) {
            new UpdateRepository(context).status(
                    UiText.t("后台更新暂未安排，可在设置里手动检查。"));
            return false;
        }
    }

    static void cancel(Context context) {
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        if (scheduler != null) scheduler.cancel(ID);
    }

    @Override public boolean onStartJob(JobParameters parameters) {
        // A run still in progress is flagged stopped and interrupted, so it neither writes a
        // failure status nor calls jobFinished.
        if (active != null) {
            active.stopped = true;
            active.worker.shutdownNow();
        }
        Task task = new Task(parameters);
        active = task;
        task.worker.execute(() -> {
            boolean reschedule = false;
            UpdateRepository repository = new UpdateRepository(this);
            try {
                repository.prepare();
            } catch (Exception error) {
                reschedule = true;
                if (!task.stopped) repository.status(repository.failure(error));
            }
            // A failure asks the scheduler to reschedule, using the five-minute exponential
            // backoff.
            boolean failed = reschedule;
            new Handler(Looper.getMainLooper()).post(() -> {
                // Only the current task may clear active and call jobFinished, so a superseded run
                // cannot finish a newer one.
                if (active == task) {
                    active = null;
                    if (!task.stopped) jobFinished(parameters, failed);
                }
                task.worker.shutdown();
            });
        });
        // True tells the system the work continues on the worker thread.
        return true;
    }

    @Override public boolean onStopJob(JobParameters parameters) {
        if (active != null && active.params.getJobId() == parameters.getJobId()) {
            active.stopped = true;
            active.worker.shutdownNow();
            active = null;
        }
        // True asks the system to run the stopped job again later.
        return true;
    }

    @Override public void onDestroy() {
        if (active != null) {
            active.stopped = true;
            active.worker.shutdownNow();
            active = null;
        }
        super.onDestroy();
    }

    private static final class Task {
        final JobParameters params;
        final ExecutorService worker = Executors.newSingleThreadExecutor();
        /**
         * Volatile because the main thread sets it while the worker thread reads it.
         */
        volatile boolean stopped;

        Task(JobParameters parameters) {
            params = parameters;
        }
    }
}
